package com.ixdavio.freemusicdownloader.retrofit.calls;

import com.ixdavio.freemusicdownloader.Start;
import com.ixdavio.freemusicdownloader.helpers.Constant;
import com.ixdavio.freemusicdownloader.models.TRACK;
import com.ixdavio.freemusicdownloader.retrofit.Api;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the browsing jobs rest on: the settings, an empty answer, the last page and a refused
 * client id.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    private StandInServer server;
    /**
     * JUnit makes a new instance for each test, so this slot starts at null every time, and null
     * means no callback has come yet.
     */
    private final String[] answer = new String[1];

    private final GetTracks.OnTrackListener tracks = new GetTracks.OnTrackListener() {
        @Override
        public void onTracksSuccess(ArrayList<TRACK> list, String next) {
            answer[0] = list.size() + " tracks, next " + next;
        }

        @Override
        public void onError(String message) {
            answer[0] = "error: " + message;
        }
    };

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        Start.pointAt(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theSettingsFillConstantAndTheJamendoUrls() throws Exception {
        // Cleared so that the id checked below must come from this settings answer, not from an
        // earlier test in the same process.
        Constant.JAMENDO_ID = "";
        GetSetting.get(new GetSetting.OnSettingListener() {
            @Override
            public void onSettingSuccess(String response) {
                answer[0] = "settings";
            }

            @Override
            public void onError(String message) {
                answer[0] = "error: " + message;
            }
        });
        Start.waitFor(() -> answer[0] != null);

        assertEquals("settings", answer[0]);
        assertEquals("standin01", Constant.JAMENDO_ID);
        assertEquals("stand-in-app", Constant.APP_ID);
        assertEquals("help@example.com", Constant.EMAIL_3);
        assertEquals(" - found with Free Music Downloader", Constant.shareText);
        assertTrue(Constant.IS_BANNER);
        assertEquals(3, Constant.SWIPE_RATIO);
        assertEquals(2, Constant.RESUME_ADS_RATIO);
        assertEquals(Collections.singletonList(Constant.INTERS_TEST), Constant.intersIDs);
        assertTrue(Api.GET_TOP_DOWNLOAD.startsWith(server.url() + "v3.0/tracks/?client_id=standin01&"));
    }

    @Test
    public void anEmptyAnswerHasNoTracksAndNoNextPage() throws Exception {
        GetTracks.getTracks(Constant.JAMENDO_API + "tracks/?client_id=standin01&search=nothing+like+this", tracks);
        Start.waitFor(() -> answer[0] != null);
        // Concatenating a null next gives "null", so this shows the answer had no next page.
        assertEquals("0 tracks, next null", answer[0]);
    }

    @Test
    public void pagingStopsWhenThereIsNoNextPage() throws Exception {
        GetTracks.getTracks(null, tracks);
        GetTracks.getTracks("", tracks);
        // No request is ever queued for a null or empty URL, so the short 500 ms wait only
        // confirms that no callback came.
        Start.waitFor(() -> answer[0] != null, 500);
        assertNull(answer[0]);
    }

    @Test
    public void anUnknownClientIdIsReportedThroughOnError() throws Exception {
        GetTracks.getTracks(Constant.JAMENDO_API + "tracks/?client_id=unknown", tracks);
        Start.waitFor(() -> answer[0] != null);
        // A "failed" header status reaches onError with the server's error_message.
        assertEquals("error: Your credential is not authorized.", answer[0]);
    }
}
