/*
 * Hosts the home tab: it shows HomeFragments in base_home_container on view creation and swaps in
 * fragments requested by children, each with a back stack entry. A SearchFragment already on
 * screen gets the new query instead of being replaced. Unlike the album and artist hosts, it
 * forwards visibility events: onVisible looks up the fragment in recent_container and passes the
 * data on when that fragment is a RecentFragment. All lookups and transactions use the activity's
 * fragment manager and do nothing when detached.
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
import com.ixdavio.freemusicdownloader.fragments.RecentFragment;
import com.ixdavio.freemusicdownloader.fragments.SearchFragment;
import com.ixdavio.freemusicdownloader.fragments.tabs.HomeFragments;
import com.ixdavio.freemusicdownloader.interfaces.OnFragmentLoadListener;
import com.ixdavio.freemusicdownloader.interfaces.OnFragmentVisibleListener;
import com.ixdavio.freemusicdownloader.interfaces.OnSearchListener;

public class BaseHomeFragment extends Fragment implements OnFragmentLoadListener, OnFragmentVisibleListener, OnSearchListener {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        loadFragment(new HomeFragments(), false);
        super.onViewCreated(view, savedInstanceState);
    }

    public void loadFragment(Fragment fragment, boolean isInBackStack) {
        if (getActivity() != null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.base_home_container, fragment);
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
            // recent_container is searched in the activity's fragment manager, so the
            // RecentFragment must have been added there. A missing fragment or a fragment of
            // another type turns this call into a no-op.
            Fragment frag = getActivity().getSupportFragmentManager().findFragmentById(R.id.recent_container);
            if (frag instanceof RecentFragment) {
                ((OnFragmentVisibleListener) frag).onVisible(data);
            }
        }
    }

    @Override
    public void onSearchFragmentLoad(Fragment fragment) {
        if (getActivity() != null) {
            Fragment frag = getActivity().getSupportFragmentManager().findFragmentById(R.id.base_home_container);
            // A repeat search reuses the SearchFragment on screen; any other current fragment is
            // replaced by the new one.
            if (frag instanceof SearchFragment) {
                ((SearchFragment) frag).getTracks(fragment.getArguments().getString("name"));
            } else {
                loadFragment(fragment, true);
            }
        }
    }
}
