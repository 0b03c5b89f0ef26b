/*
 * Checks where a launch leads. A launcher intent reaches MainActivity with its tabs. A failed
 * settings fetch holds the splash. A track link plays in a single MainActivity. Each test starts
 * its own test server, points the app at it before launching, and stops it.
 */
package com.ixdavio.freemusicdownloader.activities;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.ixdavio.freemusicdownloader.R;
import com.ixdavio.freemusicdownloader.Start;
import com.ixdavio.freemusicdownloader.helpers.Constant;
import com.ixdavio.freemusicdownloader.player.ListType;
import com.ixdavio.freemusicdownloader.player.MediaController;
import com.ixdavio.freemusicdownloader.player.MusicPref;
import com.ixdavio.freemusicdownloader.player.PlaybackTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The intent a home-screen launch sends, used by the first two tests.
     */
    private final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    @Test
    public void launchOpensMainWithFourTabsAndNoMiniPlayer() throws Exception {
        StandInServer server = StandInServer.start();
        Start.pointAt(server);
        MainActivity main = Start.launch(launcher);
        server.stop();

        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // Four tabs, in this order, each with its text and an icon. The mini player stays hidden
        // because nothing has played yet.
        assertEquals(4, tabs.getTabCount());
        String[] names = {"Home", "Albums", "Artists", "My Music"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], tabs.getTabAt(i).getText());
            assertNotNull(tabs.getTabAt(i).getIcon());
        }
        assertEquals(View.GONE, main.findViewById(R.id.bottom_player).getVisibility());
    }

    @Test
    public void aFailedSettingsFetchKeepsTheSplash() throws Exception {
        StandInServer server = StandInServer.start();
        Start.pointAt(server);
        // Nothing answers there any more.
        server.stop();
        // Cleared first, so the check below shows that no fetch filled it in.
        Constant.JAMENDO_ID = "";
        Application app = RuntimeEnvironment.getApplication();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // The broadcast a network change sends, so a fetch started by reconnecting also meets the
        // stopped server.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A condition that never holds turns this into a plain wait of up to 1000 ms for
        // background work. The main looper is then moved past the splash delay, so any timed start
        // has run.
        Start.waitFor(() -> false, 1000);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Constant.SPLASH_TIME));

        // The splash must have started nothing and must still be open.
        assertEquals("", Constant.JAMENDO_ID);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void aTrackLinkOpensOneMainThatPlaysThatTrack() throws Exception {
        StandInServer server = StandInServer.start();
        Start.pointAt(server);
        // A new process: MediaController holds no service when the link arrives.
        ReflectionHelpers.setStaticField(MediaController.class, "playerService", null);
        PlaybackTest.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.jamendo.com/track/100111/tide-night")));
        Start.waitFor(() -> MusicPref.getLastSong() != null);
        server.stop();

        // The splash started no other MainActivity.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNull(next.getComponent());
        }
        assertEquals("Tide Night", MusicPref.getLastSong().getName());
        // The linked track is saved as the last song, under the deep-link list type.
        assertEquals(ListType.TYPE_LIST_DEEP_LINK.name(), MusicPref.getLastSongListType());
    }
}
