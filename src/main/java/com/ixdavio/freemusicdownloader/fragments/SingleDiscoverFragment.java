/*
 * Lists tracks tagged with a genre or mood name from the arguments, fetched in pages from the
 * Jamendo tracks endpoint. onViewCreated builds the query URL, sets up the header and list, and
 * requests the first page. Each successful page is appended, the running total is shown, and the
 * next page URL is kept. RecyclerPageListener then calls onMorePage to fetch it. Taps and option
 * presses go to the host activity with TYPE_LIST_DISCOVER.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdavio.freemusicdownloader.R;
import com.ixdavio.freemusicdownloader.adapters.TrackAdapter;
import com.ixdavio.freemusicdownloader.helpers.Constant;
import com.ixdavio.freemusicdownloader.helpers.RecyclerPageListener;
import com.ixdavio.freemusicdownloader.interfaces.OnTrackClickListener;
import com.ixdavio.freemusicdownloader.models.TRACK;
import com.ixdavio.freemusicdownloader.player.ListType;
import com.ixdavio.freemusicdownloader.retrofit.calls.GetTracks;
import com.ixdavio.freemusicdownloader.views.DynamicHeightImageView;

import java.util.ArrayList;

public class SingleDiscoverFragment extends Fragment implements TrackAdapter.OnTrackClickListener, RecyclerPageListener.OnMorePageListener, GetTracks.OnTrackListener {

    private Bundle bundle;

    private OnTrackClickListener listener;

    private ArrayList<TRACK> trackList = new ArrayList<>();
    private TrackAdapter adapter;

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;

    private DynamicHeightImageView expandedImage;
    private TextView tv_album_name, tv_album_track_counts;
    private ProgressBar progressBar;

    /**
     * URL of the following page, updated from each successful response and requested by
     * onMorePage.
     */
    private String next;
    /**
     * Built from the "name" argument in onViewCreated; before that it is null.
     */
    private String trackUrl = null;
    /**
     * Package-private, unlike the other fields, and kept as a field rather than a local.
     */
    RecyclerPageListener pageListener;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_single, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (OnTrackClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + e.getMessage());
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        pageListener = new RecyclerPageListener(this);
        trackList = new ArrayList<>();
        bundle = getArguments();
        if (bundle != null) {
            // Example: a name of "rock" ends the query with "&fuzzytags=rock". The name is
            // appended without Uri.encode. limit=30 fixes the page size and imagesize=600 asks for
            // larger images.
            trackUrl = Constant.JAMENDO_API + "tracks/?client_id=" + Constant.JAMENDO_ID +
                    "&format=jsonpretty&limit=30" +
                    "&include=licenses&imagesize=600&audioformat=mp32&audiodlformat=mp32&fuzzytags=" + bundle.getString("name");
            initUI(view);
            tv_album_name.setText(bundle.getString("name"));
            expandedImage.setImageURI(bundle.getString("image"));
            // Attached after initUI because it needs the list view and layout manager created
            // there.
            pageListener.set(recyclerView, layoutManager);
        }
        // Sent whether or not arguments were present. Later pages come from next, through
        // onMorePage.
        GetTracks.getTracks(trackUrl, this);
    }


    private void initUI(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        adapter = new TrackAdapter(getActivity(), trackList, this);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        expandedImage = view.findViewById(R.id.expandedImage);
        expandedImage.setRatio(1.0f);
        tv_album_track_counts = view.findViewById(R.id.tv_album_track_counts);
        tv_album_name = view.findViewById(R.id.tv_album_name);
    }

    /**
     * A failed request hides the progress bar, as an answer does.
     */
    @Override
    public void onError(String msg) {
        // Skips hiding the progress bar once the fragment is detached.
        if (getActivity() != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMorePage(int currentPage) {
        // The page number is not used; the request goes to the next URL from the last successful
        // page.
        GetTracks.getTracks(next, this);
    }

    @Override
    public void onTrackClick(TRACK track, int position) {
        if (listener != null) {
            listener.onTrackClick(trackList, position, ListType.TYPE_LIST_DISCOVER);
        }
    }

    @Override
    public void onTrackOptionClick(View v, TRACK track, int position) {
        // Option presses use track_menu and the "page" argument, which is 0 when the key is
        // absent.
        listener.onTrackOption(trackList, position, v, R.menu.track_menu, bundle.getInt("page"), ListType.TYPE_LIST_DISCOVER);
    }

    /**
     * The progress bar is hidden once a page arrives, even an empty one. The count text shows the
     * running total: after pages of 30 and 12 it reads 42. The getActivity() check skips the
     * update once the fragment is detached.
     */
    @Override
    public void onTracksSuccess(ArrayList<TRACK> trackList, String next) {
        if (getActivity() != null) {
            progressBar.setVisibility(View.GONE);
            // Stores the new next URL only while attached; a page that arrives after detaching is
            // dropped entirely.
            this.next = next;
            int positionStart = this.trackList.size();
            this.trackList.addAll(trackList);
            tv_album_track_counts.setText(String.format(getString(R.string.artist_total_song), this.trackList.size()));
            // The insert range covers only the new page. With 30 rows already shown and 12
            // received, positions 30 to 41 are added.
            adapter.notifyItemRangeInserted(positionStart, trackList.size());
        }
    }
}
