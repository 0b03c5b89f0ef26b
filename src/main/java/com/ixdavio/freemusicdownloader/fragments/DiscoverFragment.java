/*
 * Fetches a list of IMAGE items through GetImages and shows them in a horizontal RecyclerView,
 * where each row shows its source text and image and tapping a row hands its IMAGE to the host
 * activity. onAttach keeps the host as an OnDiscoverClickListener, onViewCreated sets up the list
 * and starts the request with this fragment as the callback, and onImageList or onError receive
 * the outcome. The adapter's rows call back into the fragment's discoverClickListener field, so
 * the host must be attached before any row is tapped.
 */
package com.ixdavio.freemusicdownloader.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdavio.freemusicdownloader.R;
import com.ixdavio.freemusicdownloader.interfaces.OnDiscoverClickListener;
import com.ixdavio.freemusicdownloader.models.IMAGE;
import com.ixdavio.freemusicdownloader.retrofit.calls.GetImages;
import com.ixdavio.freemusicdownloader.views.DynamicHeightImageView;

import java.util.ArrayList;

public class DiscoverFragment extends Fragment implements GetImages.OnImageListener {

    private LinearLayoutManager layoutManager;

    private RecyclerView recyclerView;

    private TextView tv_heading;

    private OnDiscoverClickListener discoverClickListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnDiscoverClickListener; otherwise the cast fails and a
        // new ClassCastException is thrown whose message is the host's toString followed directly
        // by the original message.
        try {
            discoverClickListener = (OnDiscoverClickListener) context;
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

        // Results come back through onImageList and onError on this fragment.
        GetImages getImages = new GetImages(this);

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        tv_heading = view.findViewById(R.id.tv_heading);

        // The request is started last, after recyclerView and tv_heading are assigned, because
        // onImageList uses both of them.
        getImages.get(0);
    }

    @Override
    public void onImageList(ArrayList<IMAGE> list, int type) {
        Log.e("DISCOVER:::", String.valueOf(list.size()));

        // The heading is only switched on here, never off, so an empty result leaves it as the
        // layout sets it; an adapter is still installed for the empty list.
        if (list.size() > 0) {
            tv_heading.setVisibility(View.VISIBLE);
        }

        // Each result builds a fresh adapter over the received list rather than updating an
        // existing one.
        recyclerView.setAdapter(new DiscoverAdapter(getActivity(), list));
    }

    @Override
    public void onError(String message, int type) {
        // Failures are only logged; the list and the heading keep whatever state they had.
        Log.e("DISCOVER:::", message);
    }

    public class DiscoverAdapter extends RecyclerView.Adapter<DiscoverAdapter.ViewHolder> {

        private Context context;

        private ArrayList<IMAGE> list;

        public DiscoverAdapter(Context context, ArrayList<IMAGE> list) {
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
            IMAGE image = list.get(position);

            holder.tv_tag.setText(image.getSource());
            holder.iv_thumb.setImageURI(image.getImage());
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            DynamicHeightImageView iv_thumb;

            TextView tv_tag;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                iv_thumb = itemView.findViewById(R.id.iv_thumb);
                tv_tag = itemView.findViewById(R.id.tv_tag);

                // horizantal_row is shared with the other lists in this package, which turn on
                // tv_name instead; here the source tag is the visible text.
                tv_tag.setVisibility(View.VISIBLE);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at tap time, so the IMAGE passed is whichever item
                        // the row is bound to at that moment.
                        discoverClickListener.onDiscoverClick(list.get(getAdapterPosition()));
                    }
                });
            }
        }
    }
}
