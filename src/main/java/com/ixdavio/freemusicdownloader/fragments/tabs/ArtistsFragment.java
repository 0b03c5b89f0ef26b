/*
 * Shows a two-column grid of artists loaded page by page through GetArtists. The list and adapter
 * are built when the view is created, and then the first page is requested. Each success appends
 * the artists and keeps the next-page URL, and onMorePage fetches from that URL. Artist taps go to
 * the host activity.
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

import com.ixdavio.freemusicdownloader.R;
import com.ixdavio.freemusicdownloader.adapters.ArtistsAdapter;
import com.ixdavio.freemusicdownloader.helpers.Constant;
import com.ixdavio.freemusicdownloader.helpers.RecyclerPageListener;
import com.ixdavio.freemusicdownloader.interfaces.OnArtistClickListener;
import com.ixdavio.freemusicdownloader.models.ARTIST;
import com.ixdavio.freemusicdownloader.retrofit.calls.GetArtists;

import java.util.ArrayList;

public class ArtistsFragment extends Fragment implements RecyclerPageListener.OnMorePageListener, ArtistsAdapter.OnArtistClickListener, GetArtists.OnArtistListener {

    /**
     * Host activity, cast in onAttach; it stays null until the fragment is attached.
     */
    private OnArtistClickListener listener;
    private RecyclerPageListener pageListener;

    private RecyclerView recyclerView;
    private ArtistsAdapter adapter;
    private GridLayoutManager layoutManager;

    private ArrayList<ARTIST> artistsList = new ArrayList<>();
    /**
     * Asks for 10 artists per page, ordered by total popularity. After each reply it holds the
     * next-page URL instead.
     */
    private String artistsUrl = Constant.JAMENDO_API + "artists/?client_id=" + Constant.JAMENDO_ID + "&format=jsonpretty&limit=10&order=popularity_total";

    public ArtistsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement OnArtistClickListener, or attaching throws a
            // ClassCastException prefixed with the context's description.
            listener = (OnArtistClickListener) context;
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
        // The page listener is created before initUI and registered after it, once recyclerView
        // and layoutManager exist.
        pageListener = new RecyclerPageListener(this);
        initUI(view);
        pageListener.set(recyclerView, layoutManager);
        GetArtists.get(artistsUrl, this);
    }

    private void initUI(View view) {
        adapter = new ArtistsAdapter(getActivity(), artistsList, this);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onArtistsSuccess(ArrayList<ARTIST> artists, String next) {
        // The URL is replaced before rows are added, so the next onMorePage continues from this
        // page.
        artistsUrl = next;
        // Example: 20 artists shown plus 10 new ones gives start 20 and an insert notice for rows
        // 20 to 29. Only the new rows are bound.
        int start = adapter.getItemCount();
        artistsList.addAll(artists);
        adapter.notifyItemRangeInserted(start, artists.size());
    }

    @Override
    public void onError(String message) {
    }

    @Override
    public void onMorePage(int page) {
        // Uses the stored URL and ignores the page number.
        GetArtists.get(artistsUrl, this);
    }

    @Override
    public void onArtistClick(ARTIST artist) {
        // A tap is dropped when no host is attached.
        if (listener != null) {
            listener.onArtistClick(artist);
        }
    }

    @Override
    public void onArtistWebClick(ARTIST artist) {
    }
}
