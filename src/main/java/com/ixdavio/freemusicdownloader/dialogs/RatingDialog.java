/*
 * Builds an AlertDialog from string resources with two buttons, each closing it after its click
 * handler runs. The positive one records the rating in SessionManager before any store page is
 * opened, so the flag is set whichever page appears. The negative one does nothing beyond closing
 * unless a listener has been set.
 */
package com.ixdavio.freemusicdownloader.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.ixdavio.freemusicdownloader.R;
import com.ixdavio.freemusicdownloader.interfaces.OnRattingDialogListener;
import com.ixdavio.freemusicdownloader.sessions.SessionManager;

/**
 * Asks for a rating. Rating opens the store page and is remembered; the other answer exits the
 * app through the listener.
 */
public class RatingDialog extends DialogFragment {
    /**
     * A plain field, not kept in arguments or saved state, so a fragment the system recreates has
     * none until it is set again.
     */
    private OnRattingDialogListener listener;

    public void setOnRattingDialogListener(OnRattingDialogListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_us, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SessionManager.setRated(true);
                        // As the menu's rate us: the store app first, else the store's web page.
                        try {
                            // The package name comes from getActivity(), so the page is always the
                            // one for the app itself.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +
                                    getActivity().getPackageName())));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                        }
                    }
                })
                .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onExitApp();
                        }
                    }
                })
                .create();
    }
}
