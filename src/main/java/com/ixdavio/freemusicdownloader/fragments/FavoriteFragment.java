/*
 * Shows the user's favourite tracks, read from DatabaseHelper, in a horizontal grid two rows high
 * under a heading. onViewCreated loads them through the AsyncTask helper: onPreTask resets the
 * list, onBackground fills it from the database, and onPostTask installs a new adapter. onVisible
 * lets the host swap in a new list and ignores null. A tap hands the list and position to the
 * host's OnTrackClickListener, and a long press asks the host for the track options menu.
 */
package com.ixdavio.freemusicdownloader.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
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
import com.ixdavio.freemusicdownloader.views.DynamicHeightImageView;

import java.util.ArrayList;
import java.util.Collection;

public class FavoriteFragment extends Fragment implements OnFragmentVisibleListener {

    private GridLayoutManager layoutManager;

    private RecyclerView recyclerView;

    private ArrayList<TRACK> list = new ArrayList<>();

    private OnTrackClickListener listener;

    private TextView tv_heading;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement OnTrackClickListener; otherwise a
            // ClassCastException is rethrown with the host's toString prepended to the original
            // message.
            listener = (OnTrackClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + e.getMessage());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_horizontal, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // In a horizontal GridLayoutManager the span count of 2 is the number of rows, so items
        // fill columns of two and scroll sideways.
        layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.HORIZONTAL, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        tv_heading = view.findViewById(R.id.tv_heading);
        tv_heading.setText(getActivity().getResources().getString(R.string.my_favorites));

        AsyncTask.getAsyncTask(new AsyncTask.OnAsyncTaskListener() {

            @Override
            public Object onBackground() {
                // With no activity the database is not opened and the list stays empty.
                if (getActivity() != null) {
                    DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
                    // A null result adds nothing. getFavourites is called a second time to supply
                    // the rows that are added.
                    if (databaseHelper.getFavourites() != null) {
                        list.addAll(databaseHelper.getFavourites());
                    }
                }
                return null;
            }

            @Override
            public void onPreTask() {
                // A fresh list keeps a reload from appending to rows that are already shown.
                list = new ArrayList<>();
            }

            @Override
            public void onPostTask(Object object) {
                // The heading is shown when favourites are found but not hidden when there are
                // none; onVisible does both.
                if (list.size() > 0) {
                    tv_heading.setVisibility(View.VISIBLE);
                }

                recyclerView.setAdapter(new FavoriteAdapter(getActivity(), list));
            }
        });
    }

    @Override
    public void onVisible(Object list) {
        // A null argument leaves the current list and adapter in place; otherwise the argument
        // must be a Collection of TRACK, which is copied into a new list.
        if (list != null) {
            this.list = new ArrayList<>();
            this.list.addAll((Collection<? extends TRACK>) list);

            if (this.list.size() > 0) {
                tv_heading.setVisibility(View.VISIBLE);
            } else {
                tv_heading.setVisibility(View.GONE);
            }

            // The new adapter replaces the old one rather than notifying it of changes.
            recyclerView.setAdapter(new FavoriteAdapter(getActivity(), this.list));
        }
    }

    public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.ViewHolder> {

        private Context context;

        private ArrayList<TRACK> list;

        public FavoriteAdapter(Context context, ArrayList<TRACK> list) {
            this.context = context;
            this.list = list;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.horizantal_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            TRACK track = list.get(position);

            holder.tv_name.setText(track.getName());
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

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                iv_thumb = itemView.findViewById(R.id.iv_thumb);
                tv_name = itemView.findViewById(R.id.tv_name);
                iv_play = itemView.findViewById(R.id.iv_play);

                // The shared row layout's name text and play icon are switched on for favourites.
                tv_name.setVisibility(View.VISIBLE);
                iv_play.setVisibility(View.VISIBLE);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The click passes the adapter's whole list, the position read at tap time
                        // and TYPE_LIST_FAVOURITE.
                        listener.onTrackClick(list, getAdapterPosition(), ListType.TYPE_LIST_FAVOURITE);
                    }
                });

                // Returning true consumes the long press, so releasing the finger does not also
                // fire the click listener above.
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // The long press passes the list, the position, the pressed row as the
                        // view, the R.menu.track_menu resource, the value 3 and
                        // TYPE_LIST_FAVOURITE to the host.
                        listener.onTrackOption(list, getAdapterPosition(), view, R.menu.track_menu, 3, ListType.TYPE_LIST_FAVOURITE);
                        return true;
                    }
                });
            }
        }
    }
}
