/*
 * Holds app-wide static settings. The final fields are fixed keys and timings. The rest are
 * mutable statics that start blank, zero, false or empty and must be assigned elsewhere before
 * they carry a value.
 */
package com.ixdavio.freemusicdownloader.helpers;

import java.util.ArrayList;

public class Constant {
    public static final String CATEGORY_ID = "26";
    /**
     * GoTo uses this intent extra key both to store and to read the Bundle, so the writing and
     * reading sides always agree.
     */
    public static final String EXTRA_BUNDLE = "EXTRA _BUNDLE";
    public static final long SPLASH_TIME = 2000;
    public static String API = "http://content.example//api/restapi/get_image_list";
    /**
     * The Jamendo v3.0 API base that every Jamendo request is built on.
     */
    public static String JAMENDO_API = "https://api.jamendo.com/v3.0/";
    public static String APP_ID = "";
    public static String shareText = "";
    public static int SWIPE_RATIO;
    public static int SPLASH_RATIO;
    public static int AUDIO_CLICK_RATIO;
    public static int DOWNLOAD_RATIO;
    public static boolean IS_DOWNLOAD;
    public static boolean IS_BANNER;
    public static String BANNER_ID = "";
    public static String publisher = "";
    public static String INTERS_ID = "";
    public static boolean IS_INTERS;
    public static boolean IS_SPLASH;
    public static String SPLASH_ID = "";
    public static String JAMENDO_ORDER = "";

    public static String EMAIL_1 = "";
    public static String EMAIL_2 = "";
    public static String EMAIL_3 = "";
    public static String JAMENDO_ID = "";
    // test ad unit ids
    public static String INTERS_TEST = "ca-app-pub-3940256099942544/1033173712";
    public static String BANNER_TEST = "ca-app-pub-3940256099942544/6300978111";
    /**
     * Each list is one shared instance, created empty when the class loads; code that adds ids
     * changes them for every reader.
     */
    public static ArrayList<String> intersIDs = new ArrayList<>();
    public static ArrayList<String> bannerIDs  = new ArrayList<>();
    public static boolean IS_EXIT = false;
    public static int RESUME_ADS_RATIO = 0;
    /**
     * Unlike most strings here, this one starts non-empty and holds its own name as text.
     */
    public static String JAMENDO_DOWNOAD_ORDER ="JAMENDO_DOWNOAD_ORDER";
    public static int RATTING_SESSIONS =2;
}
