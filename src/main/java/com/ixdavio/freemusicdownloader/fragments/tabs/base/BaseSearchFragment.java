/*
 * Hosts the search tab and only inflates its layout. On attach it requires the hosting context to
 * implement OnTrackClickListener and keeps that context in trackClickListener. Visibility events
 * are ignored.
 */
package com.ixdavio.freemusicdownloader.fragments.tabs.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdavio.freemusicdownloader.R;
import com.ixdavio.freemusicdownloader.interfaces.OnFragmentVisibleListener;
import com.ixdavio.freemusicdownloader.interfaces.OnTrackClickListener;

public class BaseSearchFragment extends Fragment implements OnFragmentVisibleListener {

    private OnTrackClickListener trackClickListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails at attach time with a
        // ClassCastException whose message starts with the context's toString.
        try {
            trackClickListener = (OnTrackClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + e.getMessage());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_search, container, false);
    }

    @Override
    public void onVisible(Object data) {
    }
}
