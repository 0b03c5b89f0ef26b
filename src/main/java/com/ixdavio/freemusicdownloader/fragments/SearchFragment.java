/*
 * Searches the Jamendo tracks endpoint and shows the results in a single-column list that pages as
 * the user scrolls. getTracks clears the current results, resets the scroll page listener and
 * requests the first page for the encoded text. Each successful response is appended to trackList
 * and stores the URL of the following page. onMorePage, fired by RecyclerPageListener, requests
 * that stored URL. Taps and option presses are forwarded to the host activity with the whole
 * result list and TYPE_LIST_SEARCH.
 */
package com.ixdavio.freemusicdownloader.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdavio.freemusicdownloader.R;
import com.ixdavio.freemusicdownloader.adapters.TrackAdapter;
import com.ixdavio.freemusicdownloader.helpers.Constant;
import com.ixdavio.freemusicdownloader.helpers.RecyclerPageListener;
import com.ixdavio.freemusicdownloader.interfaces.OnTrackClickListener;
import com.ixdavio.freemusicdownloader.models.TRACK;
import com.ixdavio.freemusicdownloader.player.ListType;
import com.ixdavio.freemusicdownloader.retrofit.calls.GetTracks;

import java.util.ArrayList;

public class SearchFragment extends Fragment implements RecyclerPageListener.OnMorePageListener, GetTracks.OnTrackListener, TrackAdapter.OnTrackClickListener {

    /**
     * The fragment arguments. "name" holds the initial search text and "page" is passed along with
     * option clicks.
     */
    private Bundle bundle;

    private OnTrackClickListener trackClickListener;

    private ArrayList<TRACK> trackList = new ArrayList<>();
    private TrackAdapter adapter;

    /**
     * limit=30 sets the page size. The search text is appended, URL-encoded, after "&search=".
     */
    private String searchUrl = Constant.JAMENDO_API + "tracks?client_id=" + Constant.JAMENDO_ID +
            "&format=jsonpretty&limit=30" +
            "&order=popularity_total&audioformat=mp32&audiodlformat=mp32&search=";

    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private RecyclerPageListener pageListener;
    /**
     * URL of the next result page, taken from the most recent successful response. Failed requests
     * leave it unchanged.
     */
    private String next;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            trackClickListener = (OnTrackClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + e.getMessage());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_albums, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Created before initUI but attached afterwards, because recyclerView and layoutManager
        // exist only once initUI has run.
        pageListener = new RecyclerPageListener(this);
        initUI(view);
        pageListener.set(recyclerView, layoutManager);
        bundle = getArguments();
        // Without arguments nothing is loaded until a caller invokes getTracks directly.
        if (bundle != null) {
            getTracks(bundle.getString("name"));
        }
    }

    /**
     * Needs the view to have been created, because the adapter and page listener are assigned in
     * onViewCreated and initUI. Each call replaces the earlier results instead of adding to them.
     */
    public void getTracks(String txt_search) {
        trackList.clear();
        // Notifies the adapter right after clearing, so old rows disappear before the new request
        // completes.
        adapter.notifyDataSetChanged();
        pageListener.reset();
        // Uri.encode escapes the text, so "hip hop" becomes "hip%20hop" at the end of searchUrl.
        GetTracks.getTracks(searchUrl + Uri.encode(txt_search), this);
    }


    private void initUI(View view) {
        adapter = new TrackAdapter(getActivity(), trackList, this);
        // A span count of 1 lays the results out as one column.
        layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onTracksSuccess(ArrayList<TRACK> list, String next) {
        this.next = next;
        // New rows go after the existing ones. With 30 rows shown and 30 received, the insert
        // covers positions 30 to 59.
        int positionStart = trackList.size();
        trackList.addAll(list);
        adapter.notifyItemRangeInserted(positionStart, list.size());
    }

    /**
     * Errors are ignored, so the list and next keep their previous values.
     */
    @Override
    public void onError(String msg) {

    }

    @Override
    public void onMorePage(int currentPage) {
        // The page number is not used; paging relies only on the next URL saved from the last
        // response.
        GetTracks.getTracks(next, this);
    }

    @Override
    public void onTrackClick(TRACK track, int position) {
        // Sends the whole result list plus the tapped position, so the listener can work with the
        // rest of the results.
        trackClickListener.onTrackClick(trackList, position, ListType.TYPE_LIST_SEARCH);
    }

    @Override
    public void onTrackOptionClick(View v, TRACK track, int position) {
        // Reads "page" from the arguments. A Bundle without that key yields 0.
        trackClickListener.onTrackOption(trackList, position, v, R.menu.track_menu, bundle.getInt("page"), ListType.TYPE_LIST_SEARCH);
    }
}
