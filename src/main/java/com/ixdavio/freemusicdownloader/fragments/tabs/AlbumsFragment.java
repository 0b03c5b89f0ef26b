/*
 * Shows a two-column grid of albums fetched a page at a time from the Jamendo albums endpoint.
 * Once the view exists it builds the adapter and grid, registers the page listener, then asks
 * GetAlbums for the first page. Each reply appends to albumList and stores the next-page URL,
 * which onMorePage uses for the following request. Album and download taps are passed on to the
 * host activity.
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
import com.ixdavio.freemusicdownloader.adapters.AlbumAdapter;
import com.ixdavio.freemusicdownloader.helpers.Constant;
import com.ixdavio.freemusicdownloader.helpers.RecyclerPageListener;
import com.ixdavio.freemusicdownloader.interfaces.OnAlbumClickListener;
import com.ixdavio.freemusicdownloader.models.ALBUM;
import com.ixdavio.freemusicdownloader.retrofit.calls.GetAlbums;

import java.util.ArrayList;

public class AlbumsFragment extends Fragment implements AlbumAdapter.OnAlbumClickListener, GetAlbums.OnAlbumListener, RecyclerPageListener.OnMorePageListener {

    /**
     * Set in onAttach from the host context; it is null before attach, which the click handlers
     * check for.
     */
    private OnAlbumClickListener onAlbumClickListener;
    private RecyclerPageListener pageListener;
    private RecyclerView recyclerView;
    private AlbumAdapter adapter;
    private GridLayoutManager layoutManager;

    private ArrayList<ALBUM> albumList = new ArrayList<>();
    /**
     * First request: 10 albums with 400-pixel images, most popular first. onAlbumSuccess
     * overwrites it with the next-page URL from each reply.
     */
    private String albumUrl = Constant.JAMENDO_API + "albums/?client_id=" + Constant.JAMENDO_ID + "&format=jsonpretty&limit=10&imagesize=400&order=popularity_total";

    public AlbumsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host activity that does not implement OnAlbumClickListener fails here, with the
            // context's description placed in front of the original message.
            onAlbumClickListener = (OnAlbumClickListener) context;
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
        // initUI must run before set so that recyclerView and layoutManager are not null when they
        // are handed to the page listener.
        pageListener = new RecyclerPageListener(this);
        initUI(view);
        pageListener.set(recyclerView, layoutManager);
        GetAlbums.get(albumUrl, this);
    }

    private void initUI(View view) {
        adapter = new AlbumAdapter(getActivity(), albumList, this);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onAlbumClick(ALBUM album) {
        if (onAlbumClickListener != null) {
            onAlbumClickListener.onAlbumClick(album);
        }
    }

    @Override
    public void onAlbumDownloadClick(ALBUM album) {
        if (onAlbumClickListener != null) {
            onAlbumClickListener.onAlbumDownload(album);
        }
    }

    @Override
    public void onAlbumSuccess(ArrayList<ALBUM> albums, String next) {
        // Storing next first means the following onMorePage fetches the page after this one
        // instead of repeating it.
        albumUrl = next;
        // Example: with 10 albums shown and 10 more arriving, start is 10 and the adapter is told
        // that rows 10 to 19 were inserted. The earlier rows are left untouched.
        int start = adapter.getItemCount();
        albumList.addAll(albums);
        adapter.notifyItemRangeInserted(start, albums.size());
    }

    @Override
    public void onError(String message) {
    }

    @Override
    public void onMorePage(int page) {
        // The page number is ignored; the request goes to whatever URL the last reply supplied.
        GetAlbums.get(albumUrl, this);
    }
}
