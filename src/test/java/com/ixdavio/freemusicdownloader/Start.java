package com.ixdavio.freemusicdownloader;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdavio.freemusicdownloader.activities.MainActivity;
import com.ixdavio.freemusicdownloader.activities.SplashActivity;
import com.ixdavio.freemusicdownloader.helpers.Constant;
import com.ixdavio.freemusicdownloader.player.PlayerService;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as its users do, with Robolectric as the host and the stand-in servers
 * on this machine, and prints what MainActivity shows. Run it with `mvn -B test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        pointAt(server);
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        final String[] screen = {""};
        // The lists fill as the stand-in answers; the screen is printed once it stops changing.
        waitFor(new Callable<Boolean>() {
            int unchanged;

            @Override
            public Boolean call() {
                String now = screen(main);
                unchanged = now.equals(screen[0]) ? unchanged + 1 : 0;
                screen[0] = now;
                return unchanged == 10;
            }
        });
        System.out.println(screen[0]);
        server.stop();
    }

    /**
     * The settings name where the app's own server and the Jamendo API are.
     */
    public static void pointAt(StandInServer server) {
        Constant.API = server.url() + "api/restapi/get_image_list";
        Constant.JAMENDO_API = server.url() + "v3.0/";
    }

    /**
     * Starts SplashActivity with the intent, does what the system does until MainActivity opens,
     * and returns MainActivity.
     */
    public static MainActivity launch(Intent intent) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Settings left by an earlier run in this process are cleared, so these are waited for.
        Constant.JAMENDO_ID = "";
        // Activities an earlier launch started were handled then.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // The system grants the manifest's normal permissions at install.
        shadowOf(app).grantPermissions(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        Robolectric.buildActivity(SplashActivity.class, intent.setClass(app, SplashActivity.class)).setup();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Constant.JAMENDO_ID.isEmpty();
            }
        });
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Constant.SPLASH_TIME));

        Intent next = shadowOf(app).getNextStartedActivity();
        // Permissions granted at an earlier launch are not asked again.
        if (next.getComponent().getClassName().equals(DexterActivity.class.getName())) {
            DexterActivity permissions = Robolectric.buildActivity(DexterActivity.class, next).setup().get();
            ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            shadowOf(getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        while (!next.getComponent().getClassName().equals(MainActivity.class.getName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        // Binding starts the service, as the system would.
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                service.onBind(null));
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /**
     * Runs the main looper while the stand-in answers on its own threads, until done or 20 s (or
     * the time given).
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        waitFor(done, 20000);
    }

    public static void waitFor(Callable<Boolean> done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * The title, the tabs (the selected one starred) and the rows laid out in the lists on screen.
     */
    public static String screen(MainActivity main) {
        StringBuilder out = new StringBuilder("Title: " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle() + "\nTabs:");
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            out.append(" [").append(tab.getText()).append(tab.isSelected() ? "*" : "")
                    .append(tab.getIcon() != null ? " +icon" : "").append("]");
        }
        List<View> lists = new ArrayList<>();
        find(main.getWindow().getDecorView(), RecyclerView.class, lists, true);
        for (View list : lists) {
            out.append("\nList ").append(main.getResources().getResourceEntryName(list.getId()))
                    .append(" (").append(((RecyclerView) list).getAdapter().getItemCount()).append(" items):");
            for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
                List<View> texts = new ArrayList<>();
                find(((ViewGroup) list).getChildAt(i), TextView.class, texts, false);
                StringBuilder row = new StringBuilder();
                for (View text : texts) {
                    row.append(row.length() > 0 ? " | " : "").append(((TextView) text).getText());
                }
                out.append("\n  ").append(row);
            }
        }
        return out.toString();
    }

    public static void find(View view, Class<?> type, List<View> found, boolean onScreen) {
        if (!view.isShown() || onScreen && !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (type.isInstance(view)) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found, onScreen);
            }
        }
    }
}
