/*
 * Hosts the music tab: MyMusicFragment is shown first in base_music_container, child-requested
 * fragments replace it and go on the back stack, and an on-screen SearchFragment is reused for new
 * queries. It also registers a back stack listener on the activity's fragment manager. Every push
 * or pop then calls onVisible(null), which passes the event to MyMusicFragment only when it is the
 * current content.
 */
package com.ixdavio.freemusicdownloader.fragments.tabs.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdavio.freemusicdownloader.R;
import com.ixdavio.freemusicdownloader.fragments.SearchFragment;
import com.ixdavio.freemusicdownloader.fragments.tabs.MyMusicFragment;
import com.ixdavio.freemusicdownloader.interfaces.OnFragmentLoadListener;
import com.ixdavio.freemusicdownloader.interfaces.OnFragmentVisibleListener;
import com.ixdavio.freemusicdownloader.interfaces.OnSearchListener;

public class BaseMusicFragment extends Fragment implements OnFragmentLoadListener, OnFragmentVisibleListener, OnSearchListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        loadFragment(new MyMusicFragment(), false);
        if (getActivity() != null) {
            // The listener lives on the activity's manager, so it fires for back stack changes
            // anywhere in the activity, not only in this tab. It is added again each time the view
            // is created.
            getActivity().getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    onVisible(null);
                }
            });
        }
        super.onViewCreated(view, savedInstanceState);
    }

    public void loadFragment(Fragment fragment, boolean isInBackStack) {
        if (getActivity() != null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.base_music_container, fragment);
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
    public void onVisible(Object data) {
        if (getActivity() != null) {
            // After a pop the container may hold MyMusicFragment again; while another fragment is
            // on top, the event is dropped.
            Fragment frag = getActivity().getSupportFragmentManager().findFragmentById(R.id.base_music_container);
            if (frag instanceof MyMusicFragment) {
                ((OnFragmentVisibleListener) frag).onVisible(data);
            }
        }
    }

    @Override
    public void onSearchFragmentLoad(Fragment fragment) {
        if (getActivity() != null) {
            Fragment frag = getActivity().getSupportFragmentManager().findFragmentById(R.id.base_music_container);
            // The query comes from the passed fragment's "name" argument, which must be present.
            if (frag instanceof SearchFragment) {
                ((SearchFragment) frag).getTracks(fragment.getArguments().getString("name"));
            } else {
                loadFragment(fragment, true);
            }
        }
    }
}
