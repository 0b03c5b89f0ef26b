package com.ixdavio.freemusicdownloader;

import com.facebook.soloader.SoLoader;
import com.ixdavio.freemusicdownloader.appcontroller.AppController;

/**
 * The host's part: Robolectric gives no native library folder, so SoLoader is put in test mode
 * before the app's own onCreate initialises Fresco.
 */
public class TestAppController extends AppController {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
