package com.ixdavio.freemusicdownloader.helpers;

/**
 * Runs onPreTask on the calling thread, onBackground off the main thread, then onPostTask with its
 * result on the main thread. Tasks run one after another, in the order they were started.
 */
public class AsyncTask {

    public static void getAsyncTask(final OnAsyncTaskListener listener) {
        new android.os.AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                listener.onPreTask();
            }

            @Override
            protected Object doInBackground(Void... voids) {
                return listener.onBackground();
            }

            @Override
            protected void onPostExecute(Object result) {
                listener.onPostTask(result);
            }
        }.execute();
    }

    public interface OnAsyncTaskListener {
        void onPreTask();

        Object onBackground();

        void onPostTask(Object result);
    }
}
