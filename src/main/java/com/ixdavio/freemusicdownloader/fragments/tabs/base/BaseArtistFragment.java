/*
 * Runs the same stack pattern for the artist tab. ArtistsFragment is placed in
 * base_artist_container when the view is created. Fragments requested later through onFragmentLoad
 * or onSearchFragmentLoad replace it, each with its own back stack entry, while an existing
 * SearchFragment receives the new query instead of being replaced. Transactions use the activity's
 * fragment manager and are skipped when no activity is attached.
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
import com.ixdavio.freemusicdownloader.fragments.tabs.ArtistsFragment;
import com.ixdavio.freemusicdownloader.interfaces.OnFragmentLoadListener;
import com.ixdavio.freemusicdownloader.interfaces.OnFragmentVisibleListener;
import com.ixdavio.freemusicdownloader.interfaces.OnSearchListener;

public class BaseArtistFragment extends Fragment implements OnFragmentLoadListener, OnFragmentVisibleListener, OnSearchListener {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_artist, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        loadFragment(new ArtistsFragment(), false);
    }

    /**
     * Replaces the container content. Only when isInBackStack is true can Back undo the step, and
     * the entry is named by the fragment's class name. commit schedules the transaction rather
     * than running it at once.
     */
    public void loadFragment(Fragment fragment, boolean isInBackStack) {
        if (getActivity() != null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.base_artist_container, fragment);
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

    /**
     * Visibility notifications are accepted and dropped for this tab.
     */
    @Override
    public void onVisible(Object data) {
    }

    @Override
    public void onSearchFragmentLoad(Fragment fragment) {
        if (getActivity() != null) {
            Fragment frag = getActivity().getSupportFragmentManager().findFragmentById(R.id.base_artist_container);
            // The query is read from the passed fragment's arguments, which must be set or the
            // lookup of "name" throws.
            if (frag instanceof SearchFragment) {
                ((SearchFragment) frag).getTracks(fragment.getArguments().getString("name"));
            } else {
                loadFragment(fragment, true);
            }
        }
    }
}
