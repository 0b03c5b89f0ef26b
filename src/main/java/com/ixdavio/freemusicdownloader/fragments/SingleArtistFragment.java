/*
 * Shows one artist: a header with the name and image from the arguments, and the artist's tracks
 * fetched from the "url" argument through GetArtistSongs. A successful response hides the progress
 * bar, appends the tracks and shows their count. A failed request changes nothing, so the progress
 * bar stays visible. Scrolling requests no more pages. Taps and option presses go to the host
 * activity with TYPE_LIST_ARTIST and artist_menu.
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
import com.ixdavio.freemusicdownloader.helpers.RecyclerPageListener;
import com.ixdavio.freemusicdownloader.interfaces.OnTrackClickListener;
import com.ixdavio.freemusicdownloader.models.TRACK;
import com.ixdavio.freemusicdownloader.player.ListType;
import com.ixdavio.freemusicdownloader.retrofit.calls.GetArtistSongs;
import com.ixdavio.freemusicdownloader.views.DynamicHeightImageView;

import java.util.ArrayList;

public class SingleArtistFragment extends Fragment implements TrackAdapter.OnTrackClickListener, RecyclerPageListener.OnMorePageListener, GetArtistSongs.OnArtistListener {


    private Bundle bundle;

    private OnTrackClickListener listener;

    private ArrayList<TRACK> trackList = new ArrayList<>();
    private TrackAdapter adapter;

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;

    private DynamicHeightImageView expandedImage;
    private TextView tv_album_name, tv_album_track_counts;
    private ProgressBar progressBar;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (OnTrackClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + e.getMessage());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_single, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Kept local and attached to the list, but onMorePage is empty, so no further pages are
        // fetched.
        RecyclerPageListener pageListener = new RecyclerPageListener(this);
        // Must be replaced before initUI, because the adapter is built over this object.
        trackList = new ArrayList<>();

        bundle = getArguments();

        // Without arguments the views are never looked up and no request is made.
        if (bundle != null) {

            String url = bundle.getString("url");

            initUI(view);

            tv_album_name.setText(bundle.getString("name"));
            expandedImage.setImageURI(bundle.getString("image"));

            pageListener.set(recyclerView, layoutManager);
            GetArtistSongs.get(url,this);
        }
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
     * Errors are ignored: the progress bar stays visible and the list stays empty.
     */
    @Override
    public void onError(String msg) {

    }

    @Override
    public void onMorePage(int currentPage) {

    }

    @Override
    public void onTrackClick(TRACK track, int position) {
        if (listener != null) {
            listener.onTrackClick(trackList, position, ListType.TYPE_LIST_ARTIST);
        }
    }

    @Override
    public void onTrackOptionClick(View v, TRACK track, int position) {
        // Option presses open artist_menu with the "page" argument, which is 0 when the key is
        // absent.
        listener.onTrackOption(trackList, position, v, R.menu.artist_menu, bundle.getInt("page"), ListType.TYPE_LIST_ARTIST);
    }

    @Override
    public void onTrackSuccess(ArrayList<TRACK> trackList) {
        // Skips the update once the fragment is detached, because the views belong to a view that
        // may be gone.
        if (getActivity() != null) {
            progressBar.setVisibility(View.GONE);
            int positionStart = this.trackList.size();
            this.trackList.addAll(trackList);
            // The count is the size of this response, for example 20 for 20 tracks. It equals the
            // list size only because the list starts empty and this is the only place that
            // appends.
            tv_album_track_counts.setText(String.format(getString(R.string.artist_total_song), trackList.size()));
            adapter.notifyItemRangeInserted(positionStart, trackList.size());
        }
    }
}
