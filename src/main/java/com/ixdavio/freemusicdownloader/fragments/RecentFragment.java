/*
 * Shows the recently played tracks as a horizontal strip of thumbnails with a heading. When the
 * view is created, an asynchronous task reads the last songs from the database into the shared
 * list field. Its post step then builds an adapter over that list. A later onVisible call replaces
 * the list with a copy of the collection it receives and rebuilds the adapter. Row clicks and long
 * presses go to the host activity, which must implement OnTrackClickListener. Each one passes the
 * list type stored in MusicPref at that moment.
 */
package com.ixdavio.freemusicdownloader.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdavio.freemusicdownloader.R;
import com.ixdavio.freemusicdownloader.database.DatabaseHelper;
import com.ixdavio.freemusicdownloader.helpers.AsyncTask;
import com.ixdavio.freemusicdownloader.interfaces.OnFragmentVisibleListener;
import com.ixdavio.freemusicdownloader.interfaces.OnTrackClickListener;
import com.ixdavio.freemusicdownloader.models.TRACK;
import com.ixdavio.freemusicdownloader.player.ListType;
import com.ixdavio.freemusicdownloader.player.MusicPref;
import com.ixdavio.freemusicdownloader.views.DynamicHeightImageView;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Implements OnFragmentVisibleListener so its owner can push a fresh recent list through onVisible
 * without reloading from the database.
 */
public class RecentFragment extends Fragment implements OnFragmentVisibleListener {

    private OnTrackClickListener listener;
    /**
     * Shared by the background task, onVisible and the adapter. Each new RecentAdapter keeps a
     * reference to whichever list object this field holds when the adapter is built.
     */
    private ArrayList<TRACK> list = new ArrayList<>();

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TextView tv_heading;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement OnTrackClickListener. Otherwise the ClassCastException is
            // rethrown with the context's toString() prefixed to the original message.
            listener = (OnTrackClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + e.getMessage());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_horizontal, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Scrolls sideways and is not reversed, so the first track in the list appears at the
        // left.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        tv_heading = view.findViewById(R.id.tv_heading);
        // Only the text is set here. The heading is made visible further down, and only when
        // tracks exist; nothing in this class hides it again.
        tv_heading.setText(getActivity().getResources().getString(R.string.recent_play));

        // Database work runs through the helper's asynchronous task. The adapter is attached only
        // in onPostTask, after the list has been filled.
        AsyncTask.getAsyncTask(new AsyncTask.OnAsyncTaskListener() {
            @Override
            public Object onBackground() {
                DatabaseHelper helper = new DatabaseHelper(getActivity());
                // A null result is skipped, which leaves the list empty and the heading untouched.
                // A non-null result is appended to whatever list holds.
                if (helper.getLastSongs() != null) {
                    list.addAll(helper.getLastSongs());
                }
                return null;
            }

            @Override
            public void onPreTask() {
                // Swaps in a new, empty list object rather than clearing the old one. Any adapter
                // built earlier keeps its own reference to the previous list.
                list = new ArrayList<>();
            }

            @Override
            public void onPostTask(Object object) {
                // An empty result still gets an adapter, so the strip shows zero items.
                if (list.size() > 0) {
                    tv_heading.setVisibility(View.VISIBLE);
                }
                recyclerView.setAdapter(new RecentAdapter(getActivity(), list));
            }
        });
    }

    /**
     * obj must be a Collection of TRACK. The unchecked cast does not fail here, so a wrong element
     * type surfaces only when an element is read. A null obj leaves the list and adapter as they
     * were.
     */
    @Override
    public void onVisible(Object obj) {

        if (obj != null) {
            // Copies into a new list instead of keeping obj, so changes the caller later makes to
            // its collection do not reach the displayed rows.
            list = new ArrayList<>();
            list.addAll((Collection<TRACK>) obj);
            // An empty collection still replaces the adapter but does not hide a heading that is
            // already visible.
            if (list.size() > 0) {
                tv_heading.setVisibility(View.VISIBLE);
            }
            recyclerView.setAdapter(new RecentAdapter(getActivity(), list));
        }
    }


    /**
     * Inner, not static, so its ViewHolder can reach the fragment's listener field. Its list field
     * shadows the fragment's list, and clicks hand over this adapter's own list.
     */
    public class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.ViewHolder> {

        private Context context;
        private ArrayList<TRACK> list;

        public RecentAdapter(Context context, ArrayList<TRACK> list) {
            this.context = context;
            this.list = list;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.horizantal_row, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final TRACK track = list.get(position);
            holder.tv_name.setText(track.getName());
            // The image value from the track is handed straight to the thumbnail view.
            holder.iv_thumb.setImageURI(track.getImage());
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            DynamicHeightImageView iv_thumb;
            TextView tv_name;
            ImageView iv_play;

            /**
             * The name and play icon are forced visible for every row, whatever the layout's
             * default visibility.
             */
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                iv_thumb = itemView.findViewById(R.id.iv_thumb);
                tv_name = itemView.findViewById(R.id.tv_name);
                iv_play = itemView.findViewById(R.id.iv_play);
                tv_name.setVisibility(View.VISIBLE);
                iv_play.setVisibility(View.VISIBLE);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition() is read at click time, so the index matches the
                        // current data even if rows moved. The stored list type name must match a
                        // ListType constant, or Enum.valueOf throws IllegalArgumentException.
                        listener.onTrackClick(list, getAdapterPosition(), ListType.valueOf(MusicPref.getLastSongListType()));
                    }
                });
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Opens track_menu for this row with 0 in the page argument. It uses the
                        // same stored list type as a plain click.
                        listener.onTrackOption(list, getAdapterPosition(), view, R.menu.track_menu, 0, ListType.valueOf(MusicPref.getLastSongListType()));
                        // Returning true consumes the long press, so the click does not also fire.
                        return true;
                    }
                });
            }
        }
    }
}
