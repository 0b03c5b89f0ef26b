/*
 * Hosts the album tab's screen stack inside its own layout. When the view is created it shows an
 * AlbumsFragment, and afterwards onFragmentLoad and onSearchFragmentLoad swap in whatever fragment
 * the caller passes. Every swap goes through loadFragment, which replaces the content of
 * base_Album_container through the activity's fragment manager. For caller-driven loads it also
 * records the transaction on the back stack, so Back restores the previous screen. Nothing happens
 * while the fragment is detached from an activity.
 */
package com.ixdavio.freemusicdownloader.fragments.tabs.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdavio.freemusicdownloader.R;
import com.ixdavio.freemusicdownloader.fragments.SearchFragment;
import com.ixdavio.freemusicdownloader.fragments.tabs.AlbumsFragment;
import com.ixdavio.freemusicdownloader.interfaces.OnFragmentLoadListener;
import com.ixdavio.freemusicdownloader.interfaces.OnFragmentVisibleListener;
import com.ixdavio.freemusicdownloader.interfaces.OnSearchListener;

public class BaseAlbumFragment extends Fragment implements OnFragmentLoadListener, OnFragmentVisibleListener, OnSearchListener {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_album, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The first screen is kept off the back stack, so Back never pops to an empty container;
        // this runs every time the view is created.
        loadFragment(new AlbumsFragment(), false);
        super.onViewCreated(view, savedInstanceState);
    }

    public void loadFragment(Fragment fragment, boolean isInBackStack) {
        if (getActivity() != null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.base_Album_container, fragment);
            if (isInBackStack) {
                ft.addToBackStack(fragment.getClass().getName());
            }
            ft.commit();
        }
    }

    @Override
    public void onFragmentLoad(Fragment fragment) {
        loadFragment(fragment, true);
    }

    @Override
    public void onSearchFragmentLoad(Fragment fragment) {
        if (getActivity() != null) {
            Fragment frag = getActivity().getSupportFragmentManager().findFragmentById(R.id.base_Album_container);
            // A search already on screen is refreshed with the query from the passed fragment's
            // "name" argument instead of stacking a second SearchFragment, so the passed fragment
            // itself is never shown.
            if (frag instanceof SearchFragment) {
                ((SearchFragment) frag).getTracks(fragment.getArguments().getString("name"));
            } else {
                loadFragment(fragment, true);
            }
        }
    }

    @Override
    public void onVisible(Object data) {
    }
}
