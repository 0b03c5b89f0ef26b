/*
 * Feeds a list of ALBUM records into a RecyclerView, one inflated album_row per item, showing
 * title, artist name and thumbnail URI. The adapter stores the list and listener references it is
 * given, and nothing here notifies the RecyclerView of later list changes. The inner ViewHolder
 * reads both to turn a tap on a row, or on its download icon, into a callback carrying the ALBUM
 * at that row's current position.
 */
package com.ixdavio.freemusicdownloader.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdavio.freemusicdownloader.R;
import com.ixdavio.freemusicdownloader.models.ALBUM;
import com.ixdavio.freemusicdownloader.views.DynamicHeightImageView;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {

    private Context context;
    private ArrayList<ALBUM> list;
    private OnAlbumClickListener listener;

    public AlbumAdapter(Context context, ArrayList<ALBUM> list, OnAlbumClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView while leaving the attaching to the RecyclerView itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.album_row, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        // The position indexes straight into the list, so list order is display order.
        ALBUM album = list.get(position);
        viewHolder.tv_album_title.setText(album.getName());
        viewHolder.tv_album_artist.setText(album.getArtist_name());
        viewHolder.iv_album_thumb.setImageURI(album.getImage());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return list == null ? 0 : list.size();
    }

    /**
     * An inner, non-static class, so its click handlers can reach the enclosing adapter's list and
     * listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        DynamicHeightImageView iv_album_thumb;
        TextView tv_album_title;
        TextView tv_album_artist;
        ImageView iv_download_album;

        private RelativeLayout rl_album_bg;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_album_thumb = itemView.findViewById(R.id.iv_album_thumb);
            tv_album_title = itemView.findViewById(R.id.tv_album_name);
            tv_album_artist = itemView.findViewById(R.id.tv_album_artist);
            iv_download_album = itemView.findViewById(R.id.iv_download_album);
            rl_album_bg = itemView.findViewById(R.id.rl_album_bg);

            // The position is read at click time, not at construction, because the same holder is
            // rebound to other rows as the list scrolls.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAlbumClick(list.get(getAdapterPosition()));
                }
            });

            // The download icon has its own listener, so a tap on it goes to onAlbumDownloadClick
            // rather than onAlbumClick.
            iv_download_album.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAlbumDownloadClick(list.get(getAdapterPosition()));
                }
            });
        }
    }

    public interface OnAlbumClickListener {
        void onAlbumClick(ALBUM album);
        void onAlbumDownloadClick(ALBUM album);
    }
}
