package com.ixdavio.freemusicdownloader;

import android.app.DownloadManager;
import android.media.AudioTrack;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Environment;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEqualizer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * The host's part, where Robolectric's shadows differ from the platform the app targets (SDK 28).
 * Registered in robolectric.properties.
 */
public class HostShadows {

    /**
     * Robolectric's audio effects answer 4 bytes for a parameter they hold no value for, where
     * BassBoost's strength is a short.
     */
    @Implements(BassBoost.class)
    public static class Bass extends ShadowAudioEffect {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            if (parameter.order(ByteOrder.nativeOrder()).getInt(0) == BassBoost.PARAM_STRENGTH) {
                return Optional.of(ByteBuffer.allocate(2));
            }
            return super.getDefaultParameter(parameter);
        }
    }

    /**
     * An Equalizer band level is a short too, and a device's levels span a range, here -15 to
     * 15 dB, where Robolectric gives none.
     */
    @Implements(Equalizer.class)
    public static class Bands extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            if (parameter.order(ByteOrder.nativeOrder()).getInt(0) == Equalizer.PARAM_LEVEL_RANGE) {
                ByteBuffer range = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
                return Optional.of(range.putShort(0, (short) -1500).putShort(2, (short) 1500));
            }
            Optional<ByteBuffer> value = super.getDefaultParameter(parameter);
            return value.isPresent() ? value : Optional.of(ByteBuffer.allocate(2));
        }
    }

    /**
     * An app that targets SDK 28 keeps legacy storage: a public folder of any name is made, where
     * Robolectric takes only the standard ones.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorage extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File folder = Environment.getExternalStoragePublicDirectory(dirType);
            folder.mkdirs();
            setDestinationFromBase(folder, subPath);
            return request;
        }
    }

    /**
     * A real AudioTrack plays what it is given at its sample rate; Robolectric's counts it played
     * as soon as it is written, so every track would end at once. Here the head moves with the
     * clock while playing.
     */
    @Implements(AudioTrack.class)
    public static class AudioClock extends ShadowAudioTrack {
        @RealObject
        private AudioTrack track;
        private long played;
        private long since = -1;

        @Implementation
        @Override
        protected void play() {
            super.play();
            since = SystemClock.uptimeMillis();
        }

        @Implementation
        protected void pause() {
            played = playing();
            since = -1;
            Shadow.directlyOn(track, AudioTrack.class, "pause");
        }

        @Implementation
        @Override
        protected void flush() {
            super.flush();
            played = 0;
            since = since < 0 ? -1 : SystemClock.uptimeMillis();
        }

        @Implementation
        @Override
        protected int getPlaybackHeadPosition() {
            return (int) Math.min(super.getPlaybackHeadPosition(), playing());
        }

        private long playing() {
            return played + (since < 0 ? 0 : (SystemClock.uptimeMillis() - since) * track.getSampleRate() / 1000);
        }
    }
}
