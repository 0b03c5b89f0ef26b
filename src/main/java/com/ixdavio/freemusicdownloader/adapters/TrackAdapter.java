/*
 * Shows a list of TRACK records in a RecyclerView, mixing normal track rows with ad placeholders.
 * getItemViewType marks a TRACK whose audio field equals "ADS" as type 1; onCreateViewHolder then
 * builds a bare CardView for it instead of inflating track_row. onBindViewHolder fills only type 0
 * rows with title, artist, formatted duration and thumbnail. Taps on a normal row report
 * onTrackClick with the track and its position, and the more icon reports onTrackOptionClick,
 * which also passes the tapped view.
 */
package com.ixdavio.freemusicdownloader.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdavio.freemusicdownloader.R;
import com.ixdavio.freemusicdownloader.models.TRACK;
import com.ixdavio.freemusicdownloader.views.DynamicHeightImageView;

import java.util.ArrayList;

public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.ViewHolder> {

    private Context context;
    private ArrayList<TRACK> list;
    private OnTrackClickListener listener;

    public TrackAdapter(Context context, ArrayList<TRACK> list, OnTrackClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
        // This reads list.size(), so the constructor needs a non-null list even though
        // getItemCount accepts null.
        System.out.println("TRACK ADAPTER" + list.size());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // viewType comes from getItemViewType, so 0 means a normal track row.
        if (viewType == 0) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.track_row, viewGroup, false), 0);
        }
        else {
            // Ad rows get a CardView built in code with compat padding, a minimum size and
            // rounded, raised corners; this adapter adds no children to it.
            CardView cardView = new CardView(context);
            cardView.setUseCompatPadding(true);
            cardView.setMinimumHeight(60);
            cardView.setMinimumWidth(320);
            cardView.setRadius(6F);
            cardView.setCardElevation(4F);

            return new ViewHolder(cardView, viewType);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        // Ad holders look up no child views, so binding runs only for type 0 rows, whose fields
        // are all set.
        if (viewHolder.getItemViewType() == 0) {
            TRACK track = list.get(position);
            viewHolder.tv_track_title.setText(track.getName());
            viewHolder.tv_track_artist.setText(track.getArtist_name());

            // The duration arrives as a string of seconds and is formatted by getDuration.
            viewHolder.tv_track_duration.setText(getDuration(track.getDuration()));
            viewHolder.iv_track_thumb.setImageURI(track.getImage());
        }
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds, leaving out the hour field when
     * it is zero. For example, "245" gives 0 h, 4 min and 5 s, so "04:05", and "3725" gives 1 h, 2
     * min and 5 s, so "01:02:05". A non-numeric string makes parseInt throw NumberFormatException.
     */
    @SuppressLint("DefaultLocale")
    public String getDuration(String t) {
        int time = Integer.parseInt(t);

        int hr = time / 3600;
        int min = (time % 3600) / 60;
        int sec = time % 60;

        if (hr > 0) {
            return String.format("%02d:%02d:%02d", hr, min, sec);
        }
        else {
            return String.format("%02d:%02d", min, sec);
        }

    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();

    }

    @Override
    public int getItemViewType(int position) {
        // The match on the audio value is exact and case-sensitive.
        if (list.get(position).getAudio().equals("ADS")) {
            return 1;
        }
        else {
            return 0;
        }
    }

    /**
     * One holder class serves both row types; views and click listeners are set up only for type
     * 0, so ad cards report no taps.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View view;
        DynamicHeightImageView iv_track_thumb;
        TextView tv_track_title;
        TextView tv_track_artist;
        TextView tv_track_duration;
        ImageView iv_track_more;

        ViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            if (viewType == 0) {
                iv_track_thumb = itemView.findViewById(R.id.iv_track_thumb);
                tv_track_title = itemView.findViewById(R.id.tv_track_title);
                tv_track_artist = itemView.findViewById(R.id.tv_track_artist);
                tv_track_duration = itemView.findViewById(R.id.tv_track_duration);
                iv_track_more = itemView.findViewById(R.id.iv_track_more);

                // The thumbnail, title, artist and duration views each forward to this holder's
                // onClick, so tapping any of them acts the same as tapping the row.
                iv_track_thumb.setOnClickListener(this);
                tv_track_title.setOnClickListener(this);
                tv_track_artist.setOnClickListener(this);
                tv_track_duration.setOnClickListener(this);
                itemView.setOnClickListener(this);
                iv_track_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time and passed both as the list index and
                        // as the reported index.
                        listener.onTrackOptionClick(v, list.get(getAdapterPosition()), getAdapterPosition());
                    }
                });
            }
        }

        @Override
        public void onClick(View view) {
            listener.onTrackClick(list.get(getAdapterPosition()), getAdapterPosition());
        }
    }

    public interface OnTrackClickListener {
        void onTrackClick(TRACK track, int index);
        void onTrackOptionClick(View view, TRACK track, int index);
    }
}
