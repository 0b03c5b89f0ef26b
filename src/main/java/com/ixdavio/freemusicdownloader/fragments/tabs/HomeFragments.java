/*
 * Builds the home tab. Discover and recent sections are placed into their own containers, and a
 * single-column list of top-download tracks sits below them. When the view is created it swaps in
 * the two child fragments, sets up the adapter, and requests the top downloads through GetTracks.
 * Results are appended to trackList, and the next-page value is kept in next. Track taps and
 * option taps go to the host activity with the whole list.
 */
package com.ixdavio.freemusicdownloader.fragments.tabs;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdavio.freemusicdownloader.R;
import com.ixdavio.freemusicdownloader.adapters.TrackAdapter;
import com.ixdavio.freemusicdownloader.fragments.DiscoverFragment;
import com.ixdavio.freemusicdownloader.fragments.RecentFragment;
import com.ixdavio.freemusicdownloader.helpers.RecyclerPageListener;
import com.ixdavio.freemusicdownloader.interfaces.OnTrackClickListener;
import com.ixdavio.freemusicdownloader.models.TRACK;
import com.ixdavio.freemusicdownloader.player.ListType;
import com.ixdavio.freemusicdownloader.retrofit.Api;
import com.ixdavio.freemusicdownloader.retrofit.calls.GetTracks;

import java.util.ArrayList;

public class HomeFragments extends Fragment implements GetTracks.OnTrackListener, TrackAdapter.OnTrackClickListener, RecyclerPageListener.OnMorePageListener {

    /**
     * Host activity that handles playback and track menus; it must implement OnTrackClickListener,
     * or onAttach throws.
     */
    private OnTrackClickListener trackClickListener;
    private RecyclerPageListener pageListener;

    private RecyclerView recyclerView;
    private TrackAdapter adapter;
    private GridLayoutManager layoutManager;

    /**
     * Next-page value from the last top-download reply. onMorePage does not use it.
     */
    private String next;
    private ArrayList<TRACK> trackList = new ArrayList<>();

    public HomeFragments() {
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
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        pageListener = new RecyclerPageListener(this);
        // A view created again, after back, starts from an empty list that its first page fills.
        trackList = new ArrayList<>();
        // Both child fragments are swapped in on every view creation, so returning to this tab
        // gives fresh discover and recent sections.
        loadDiscoverFragment();
        loadRecentFragment();
        adapter = new TrackAdapter(getActivity(), trackList, this);
        layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // With nested scrolling off, the list does not send nested scroll events to a scrolling
        // parent, so it moves along with the surrounding layout.
        recyclerView.setNestedScrollingEnabled(false);

        pageListener.set(recyclerView, layoutManager);
        // Only the first page is requested here; the reply comes back through onTracksSuccess or
        // onError.
        GetTracks.getTracks(Api.GET_TOP_DOWNLOAD, this);
    }

    public void loadDiscoverFragment() {
        if (getActivity() != null) {

            // The activity's fragment manager is used, so these containers must be in the layout
            // the activity is showing. The null check skips the change while the fragment is
            // detached.
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // replace removes whatever fragment is already in the container, so repeated calls do
            // not stack copies.
            transaction.replace(R.id.discover_container, new DiscoverFragment());
            transaction.commit();
        }
    }

    public void loadRecentFragment() {
        if (getActivity() != null) {

            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.recent_container, new RecentFragment());
            transaction.commit();
        }
    }


    @Override
    public void onTracksSuccess(ArrayList<TRACK> tracks, String next) {
        Log.e("TOP DOWNLOAD::", tracks.size() + "--" + next);
        this.next = next;
        this.trackList.addAll(tracks);
        // The whole list is redrawn instead of just the new range; this is simple, but every row
        // is rebound.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(String message) {
        // Failures are only logged, and the list keeps whatever it already had.
        Log.e("TOP DOWNLOAD::", message);
    }

    @Override
    public void onTrackClick(TRACK track, int position) {
        trackClickListener.onTrackClick(trackList, position, ListType.TYPE_LIST_TRACK);
    }

    @Override
    public void onTrackOptionClick(View view, TRACK track, int position) {
        // Passes 0 and the track menu, tagged as a plain track list. The favourites tab passes 3.
        trackClickListener.onTrackOption(trackList, position, view, R.menu.track_menu, 0, ListType.TYPE_LIST_TRACK);
    }

    @Override
    public void onMorePage(int page) {
    }

}
