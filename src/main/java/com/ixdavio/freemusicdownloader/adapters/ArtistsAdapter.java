/*
 * Feeds a list of ARTIST records into a RecyclerView as artist_row items, each showing the artist
 * name and a thumbnail URI. It keeps the list and listener references it is given, and the inner
 * ViewHolder uses both to report a row tap as onArtistClick with the ARTIST at the holder's
 * current position.
 */
package com.ixdavio.freemusicdownloader.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdavio.freemusicdownloader.R;
import com.ixdavio.freemusicdownloader.models.ARTIST;
import com.ixdavio.freemusicdownloader.views.DynamicHeightImageView;

import java.util.ArrayList;

public class ArtistsAdapter extends RecyclerView.Adapter<ArtistsAdapter.ViewHolder> {

    private Context context;
    private ArrayList<ARTIST> list;
    private OnArtistClickListener listener;

    public ArtistsAdapter(Context context, ArrayList<ARTIST> list, OnArtistClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.artist_row, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        // Binding reads only the name and the image of the artist.
        ARTIST artist = list.get(position);
        viewHolder.tv_artist_name.setText(artist.getName());
        viewHolder.iv_artist_thumb.setImageURI(artist.getImage());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        DynamicHeightImageView iv_artist_thumb;
        TextView tv_artist_name;
        LinearLayout rl_artist_bg;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_artist_thumb = itemView.findViewById(R.id.iv_artist_thumb);
            tv_artist_name = itemView.findViewById(R.id.tv_artist_name);
            rl_artist_bg = itemView.findViewById(R.id.rl_artist_bg);

            // The position is looked up when the tap happens, since recycled holders move between
            // rows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onArtistClick(list.get(getAdapterPosition()));
                }
            });
        }
    }

    /**
     * Implemented by the host screen; this adapter calls onArtistClick from each row tap.
     */
    public interface OnArtistClickListener {
        void onArtistClick(ARTIST artist);
        void onArtistWebClick(ARTIST artist);
    }
}
