/*
 * Lists the user's favourite tracks in one column and shows a no-data label when there are none.
 * On every resume the list is rebuilt from the database in the background, and a fresh adapter is
 * set once loading finishes. onVisible can also replace the list directly with data supplied by
 * the caller. Taps and option clicks pass the whole list and the position to the host activity,
 * tagged as the favourites list.
 */
package com.ixdavio.freemusicdownloader.fragments.tabs;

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
import android.widget.TextView;

import com.ixdavio.freemusicdownloader.R;
import com.ixdavio.freemusicdownloader.adapters.TrackAdapter;
import com.ixdavio.freemusicdownloader.database.DatabaseHelper;
import com.ixdavio.freemusicdownloader.helpers.AsyncTask;
import com.ixdavio.freemusicdownloader.interfaces.OnFragmentLoadListener;
import com.ixdavio.freemusicdownloader.interfaces.OnFragmentVisibleListener;
import com.ixdavio.freemusicdownloader.interfaces.OnTrackClickListener;
import com.ixdavio.freemusicdownloader.models.TRACK;
import com.ixdavio.freemusicdownloader.player.ListType;

import java.util.ArrayList;
import java.util.Collection;

public class FavoriteFragments extends Fragment implements TrackAdapter.OnTrackClickListener, OnFragmentVisibleListener, OnFragmentLoadListener {

    /**
     * Cast from the host context in onAttach. The click handlers call it without a null check.
     */
    private OnTrackClickListener trackClickListener;
    private RecyclerView recyclerView;
    private TrackAdapter adapter;
    private GridLayoutManager layoutManager;

    /**
     * The list is replaced rather than cleared in onVisible and onPreTask, so each adapter built
     * in setAdapter holds the list that existed when it was made.
     */
    private ArrayList<TRACK> trackList = new ArrayList<>();
    private TextView tv_no_data;

    public FavoriteFragments() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            trackClickListener = (OnTrackClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + e.getMessage());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_albums, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // A span count of 1 makes the grid a single-column list.
        layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        tv_no_data = view.findViewById(R.id.tv_no_data);
    }

    @Override
    public void onTrackClick(TRACK track, int position) {
        // The host gets the full list, not just the tapped track, so playback can continue through
        // the rest of the favourites.
        trackClickListener.onTrackClick(trackList, position, ListType.TYPE_LIST_FAVOURITE);
    }

    @Override
    public void onTrackOptionClick(View view, TRACK track, int position) {
        // Passes 3 where the home list passes 0, together with the track menu resource.
        trackClickListener.onTrackOption(trackList, position, view, R.menu.track_menu, 3, ListType.TYPE_LIST_FAVOURITE);
    }

    @Override
    public void onFragmentLoad(Fragment fragment) {
    }


    @Override
    public void onVisible(Object data) {
        // data must be a collection of TRACK items; the previous list is discarded, not merged.
        trackList = new ArrayList<>();
        trackList.addAll((Collection<? extends TRACK>) data);
        setAdapter();
    }

    @Override
    public void onResume() {

        // The list is replaced in onPreTask and filled from the database in onBackground, so a
        // resume reloads the list instead of adding duplicates to what was shown before.
        AsyncTask.getAsyncTask(new AsyncTask.OnAsyncTaskListener() {
            @Override
            public Object onBackground() {
                DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
                trackList.addAll(databaseHelper.getFavourites());
                return null;
            }

            @Override
            public void onPreTask() {
                trackList = new ArrayList<>();
            }

            @Override
            public void onPostTask(Object object) {
                setAdapter();
            }
        });
        super.onResume();
    }

    private void setAdapter() {
        // A new adapter is attached on every load instead of notifying the old one, so the list
        // and the adapter always match.
        adapter = new TrackAdapter(getActivity(), trackList, this);
        recyclerView.setAdapter(adapter);

        // An empty favourites table leaves the list empty, and the no-data label is shown instead.
        if (trackList.size() > 0) {
            tv_no_data.setVisibility(View.GONE);
        } else {
            tv_no_data.setVisibility(View.VISIBLE);
        }
    }
}
