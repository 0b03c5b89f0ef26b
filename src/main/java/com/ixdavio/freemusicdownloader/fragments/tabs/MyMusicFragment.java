/*
 * Holds the "my music" tab, which places a downloaded-tracks fragment and a favourites fragment
 * into two containers when its view is created. When the tab becomes visible, onVisible passes the
 * supplied data on to the favourites fragment if one is in its container, so that fragment can
 * refresh its list.
 */
package com.ixdavio.freemusicdownloader.fragments.tabs;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdavio.freemusicdownloader.R;
import com.ixdavio.freemusicdownloader.fragments.DownloadedFragment;
import com.ixdavio.freemusicdownloader.fragments.FavoriteFragment;
import com.ixdavio.freemusicdownloader.interfaces.OnFragmentVisibleListener;

public class MyMusicFragment extends Fragment implements OnFragmentVisibleListener {


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_music,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // Each view creation replaces both child fragments with new instances.
        loadDownFragment();
        loadFavFragment();
     super.onViewCreated(view, savedInstanceState);
    }

    public void loadFavFragment() {
        if (getActivity() != null) {
            // Uses the activity's fragment manager and skips the change when the fragment is not
            // attached, since getActivity is then null.
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fav_container, new FavoriteFragment());
            transaction.commit();
        }
    }

    public void loadDownFragment() {
        if (getActivity() != null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.down_container, new DownloadedFragment());
            transaction.commit();
        }
    }



    @Override
    public void onVisible(Object data) {
        if (getActivity() != null) {
            // The child is found by its container id rather than by a stored reference, so a
            // replaced instance is still reached.
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fav_container);
            // The instanceof check makes this a no-op when the container is empty or holds another
            // fragment type.
            if (fragment instanceof FavoriteFragment) {
                ((OnFragmentVisibleListener) fragment).onVisible(data);
            }
        }
    }
}
