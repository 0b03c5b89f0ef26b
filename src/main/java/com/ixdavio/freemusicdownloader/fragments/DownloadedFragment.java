/*
 * Lists audio files known to the MediaStore whose file path contains the app name, in a
 * three-column vertical grid under a heading. Loading waits until Dexter reports that all four
 * requested permissions are granted. The AsyncTask helper's onPreTask then resets the list and
 * asks the media scanner to scan the download folder, onBackground runs populateQueries and turns
 * each cursor row into a TRACK, and onPostTask sets the heading and a new adapter. onVisible lets
 * the host replace the list directly, and a tapped row hands the whole list and its position to
 * the host's OnTrackClickListener.
 */
package com.ixdavio.freemusicdownloader.fragments;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.ixdavio.freemusicdownloader.R;
import com.ixdavio.freemusicdownloader.helpers.AsyncTask;
import com.ixdavio.freemusicdownloader.interfaces.OnFragmentVisibleListener;
import com.ixdavio.freemusicdownloader.interfaces.OnTrackClickListener;
import com.ixdavio.freemusicdownloader.models.TRACK;
import com.ixdavio.freemusicdownloader.player.ListType;
import com.ixdavio.freemusicdownloader.utils.DownloadUtils;
import com.ixdavio.freemusicdownloader.views.DynamicHeightImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DownloadedFragment extends Fragment implements OnFragmentVisibleListener {

    private GridLayoutManager layoutManager;

    private RecyclerView recyclerView;

    private ArrayList<TRACK> list = new ArrayList<>();

    private OnTrackClickListener listener;

    private TextView tv_heading;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnTrackClickListener; otherwise a new
        // ClassCastException is thrown with the host's toString prepended to the original message.
        try {
            listener = (OnTrackClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + e.getMessage());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_horizontal, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        layoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // With nested scrolling turned off, the grid does not take part in nested scrolling with
        // an enclosing scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);

        tv_heading = view.findViewById(R.id.tv_heading);
        // This is the same layout the discover list uses; its heading text is replaced with the
        // downloads title.
        tv_heading.setText(getActivity().getResources().getString(R.string.my_download));

        // If any of the four permissions is refused, onPermissionsChecked does nothing: no load
        // runs and no adapter is set.
        Dexter.withActivity(getActivity())
                .withPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.MODIFY_AUDIO_SETTINGS,
                        android.Manifest.permission.READ_PHONE_STATE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            AsyncTask.getAsyncTask(new AsyncTask.OnAsyncTaskListener() {

                                @Override
                                public Object onBackground() {
                                    // A null cursor, as populateQueries gives when the fragment
                                    // has no activity, leaves the list empty.
                                    Cursor cursor = populateQueries();
                                    if (cursor != null) {
                                        while (cursor.moveToNext()) {
                                            TRACK track = new TRACK();
                                            // Column indices follow the projection order in
                                            // populateQueries: 0 title, 1 artist, 2 album, 3
                                            // duration, 4 file path, 5 row id, 6 album id.
                                            track.setName(cursor.getString(0));
                                            track.setArtist_name(cursor.getString(1));
                                            track.setAlbum_name(cursor.getString(2));
                                            // MediaStore duration is in milliseconds, and integer
                                            // division turns it into whole seconds. For example,
                                            // 215900 becomes "215" and 999 becomes "0". A null
                                            // duration, as a download still being written has,
                                            // reads as 0.
                                            track.setDuration(String.valueOf(cursor.getLong(3) / 1000));
                                            // The file path from the DATA column is stored as the
                                            // track's audio; PlayerFragment compares tracks by
                                            // this value.
                                            track.setAudio(cursor.getString(4));
                                            track.setId(cursor.getString(5));
                                            track.setImage(String.valueOf(ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), Long.parseLong(cursor.getString(6)))));
                                            Log.e("DOWNLOADED TRACK::", cursor.getString(4));
                                            // Rows go into the field list, which onPreTask has
                                            // just replaced with an empty one.
                                            list.add(track);
                                        }
                                        // The cursor is closed once every row has been read.
                                        cursor.close();
                                    }
                                    return null;
                                }

                                @Override
                                public void onPreTask() {
                                    // Making a new list, rather than clearing the old one, leaves
                                    // any adapter already showing the previous list untouched
                                    // while the reload fills this one.
                                    list = new ArrayList<>();
                                    MediaScannerConnection.scanFile(getActivity(), new String[]{DownloadUtils.getFolder()}, new String[]{"audio/*"}, new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String s, Uri uri) {
                                        }
                                    });
                                }

                                @Override
                                public void onPostTask(Object object) {
                                    // Unlike onVisible, this path also hides the heading when no
                                    // downloads were found.
                                    if (list.size() > 0) {
                                        tv_heading.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_heading.setVisibility(View.GONE);
                                    }

                                    recyclerView.setAdapter(new DownloadedAdapter(getActivity(), list));
                                }
                            });
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                        // No rationale is shown; the request just continues to the system prompt.
                        permissionToken.continuePermissionRequest();
                    }
                }).check();

    }

    /**
     * Queries external audio for files whose DATA path matches the LIKE pattern, sorted by title
     * and limited to the seven projected columns; the caller must close the cursor. It returns
     * null when the fragment has no activity. For example, an app name of Tunes gives the pattern
     * %Tunes%, which matches any path containing Tunes anywhere.
     */
    public Cursor populateQueries() {
        String selection = MediaStore.Audio.Media.DATA + " like ? ";
        String[] projection = new String[]{
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM_ID,
        };

        String sortOrder = MediaStore.Audio.Media.TITLE;

        Cursor cursor = null;

        if (getActivity() != null) {
            // Only files whose path contains the app name, i.e. the app's own downloads
            String[] selectionArgs = new String[]{"%" + getActivity().getResources().getString(R.string.app_name) + "%"};
            cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
        }
        return cursor;
    }

    /**
     * Replaces the shown list with the tracks the host passes in. The argument must be a non-null
     * Collection of TRACK; its elements are copied into a new ArrayList so the adapter does not
     * hold the caller's collection. The heading is shown for a non-empty list but not hidden for
     * an empty one.
     */
    @Override
    public void onVisible(Object list) {
        this.list = new ArrayList<>();
        this.list.addAll((Collection<? extends TRACK>) list);

        if (this.list.size() > 0) {
            tv_heading.setVisibility(View.VISIBLE);
        }

        recyclerView.setAdapter(new DownloadedAdapter(getActivity(), this.list));
    }

    /**
     * Adapter over the list passed in at construction; the fragment builds a new adapter for each
     * reload instead of notifying changes.
     */
    public class DownloadedAdapter extends RecyclerView.Adapter<DownloadedAdapter.ViewHolder> {

        private Context context;

        private ArrayList<TRACK> list;

        public DownloadedAdapter(Context context, ArrayList<TRACK> list) {
            this.context = context;
            this.list = list;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.horizantal_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            TRACK track = list.get(position);

            holder.tv_name.setText(track.getName());
            holder.iv_thumb.setImageURI(track.getImage());
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            DynamicHeightImageView iv_thumb;

            TextView tv_name;

            ImageView iv_play;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                iv_thumb = itemView.findViewById(R.id.iv_thumb);
                tv_name = itemView.findViewById(R.id.tv_name);
                iv_play = itemView.findViewById(R.id.iv_play);

                // The shared row layout's name text and play icon are switched on for downloaded
                // tracks.
                tv_name.setVisibility(View.VISIBLE);
                iv_play.setVisibility(View.VISIBLE);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The adapter's whole list is passed along with the clicked position and
                        // TYPE_LIST_DOWNLOADED, not just the single track.
                        listener.onTrackClick(list, getAdapterPosition(), ListType.TYPE_LIST_DOWNLOADED);
                    }
                });
            }
        }
    }
}
