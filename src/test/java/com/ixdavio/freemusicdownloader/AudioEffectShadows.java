package com.ixdavio.freemusicdownloader;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * The host's part: Robolectric's audio effects answer 4 bytes for a parameter they hold no value
 * for, where BassBoost's strength and an Equalizer band level are shorts.
 */
public class AudioEffectShadows {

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

    @Implements(Equalizer.class)
    public static class Bands extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            Optional<ByteBuffer> value = super.getDefaultParameter(parameter);
            return value.isPresent() ? value : Optional.of(ByteBuffer.allocate(2));
        }
    }
}
