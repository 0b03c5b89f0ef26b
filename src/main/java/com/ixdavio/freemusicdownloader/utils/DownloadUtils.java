/*
 * Builds paths under the top-level external storage folder named by app_name, looked up on every
 * call; isExist and getAudio join a name to it without creating or checking the folder.
 */
package com.ixdavio.freemusicdownloader.utils;

import android.os.Environment;

import com.ixdavio.freemusicdownloader.R;
import com.ixdavio.freemusicdownloader.appcontroller.AppController;

import java.io.File;

/**
 * The public folder named after app_name, where DownloadManager puts the app's downloads.
 */
public class DownloadUtils {

    public static String getFolder() {
        return Environment.getExternalStoragePublicDirectory(AppController.getInstance().getString(R.string.app_name))
                .getAbsolutePath();
    }

    public static boolean isExist(String name) {
        return new File(getFolder(), name).exists();
    }

    public static String getAudio(String name) {
        return new File(getFolder(), name).getAbsolutePath();
    }
}
