package com.ixdavio.freemusicdownloader.retrofit.calls;

import com.ixdavio.freemusicdownloader.helpers.Constant;
import com.ixdavio.freemusicdownloader.models.IMAGE;
import com.ixdavio.freemusicdownloader.retrofit.Api;

import java.util.ArrayList;

/**
 * The discover image list from the app's own server at Constant.API.
 */
public class GetImages {
    private OnImageListener listener;

    public GetImages(OnImageListener listener) {
        this.listener = listener;
    }

    /**
     * type is handed back as it was given, so one listener can tell its requests apart.
     */
    public void get(final int type) {
        Api.service.getImages(Constant.API).enqueue(new Api.Reply<IMAGE>() {
            @Override
            public void onResults(ArrayList<IMAGE> images, String next) {
                listener.onImageList(images, type);
            }

            @Override
            public void onError(String message) {
                listener.onError(message, type);
            }
        });
    }

    public interface OnImageListener {
        void onImageList(ArrayList<IMAGE> list, int type);

        void onError(String message, int type);
    }
}
