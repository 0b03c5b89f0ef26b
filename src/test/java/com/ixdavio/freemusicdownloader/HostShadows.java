package com.ixdavio.freemusicdownloader;

import android.app.DownloadManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioEffect;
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
     * An Equalizer band level is a short too.
     */
    @Implements(Equalizer.class)
    public static class Bands extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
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
}
