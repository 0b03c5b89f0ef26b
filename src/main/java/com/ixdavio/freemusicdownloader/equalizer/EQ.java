/*
 * Attaches equalizer, bass boost and reverb effects to the player's audio session and sets them
 * from the values saved in MusicPref. The three effects are kept in static fields, so initialize()
 * must run before set() or any getter. set() turns all three effects on or off together.
 */
package com.ixdavio.freemusicdownloader.equalizer;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;

import com.ixdavio.freemusicdownloader.player.MusicPref;

public class EQ {
    private static Equalizer mEqualizer;
    private static BassBoost bassBoost;
    private static PresetReverb presetReverb;

    public static void initialize() {
        mEqualizer = new Equalizer(0, MusicPref.getAudioSessionId());

        bassBoost = new BassBoost(0, MusicPref.getAudioSessionId());
        bassBoost.setEnabled(MusicPref.isEQ());
        BassBoost.Settings bassBoost_desc = bassBoost.getProperties();
        // A settings object is built from the current properties string and given strength 52; the
        // setStrength call below replaces that strength.
        BassBoost.Settings bassBoost_set = new BassBoost.Settings(bassBoost_desc.toString());
        bassBoost_set.strength = 52;
        bassBoost.setProperties(bassBoost_set);

        presetReverb = new PresetReverb(0, MusicPref.getAudioSessionId());

        presetReverb.setPreset((short) MusicPref.getAudioPreset());
        presetReverb.setEnabled(MusicPref.isEQ());
        mEqualizer.setEnabled(MusicPref.isEQ());

        // 52.63158 is 1000/19, so a bass value of 19 gives 1000, the top of BassBoost's strength
        // range.
        bassBoost.setStrength((short) (MusicPref.getBass() * 52.63158F));
        // This replaces the preset set above; a surround value of 19 gives 6, the highest
        // PresetReverb preset.
        presetReverb.setPreset((short) (MusicPref.getSurround() * 6 / 19));

        // Adds the device's minimum band level to each saved progress value, so progress 0 means
        // the lowest level. If the range starts at -1500, progress 1500 gives 0 mB.
        for (short i = 0; i < 5; i++) {
            mEqualizer.setBandLevel(
                    i,
                    (short) (MusicPref.getSeekBarProgress(i) + mEqualizer.getBandLevelRange()[0]));
        }

        set(MusicPref.isEQ());
    }

    public static void set(boolean isEQ) {
        getBassBoost().setEnabled(isEQ);
        getPresetReverb().setEnabled(isEQ);
        getmEqualizer().setEnabled(isEQ);
    }

    public static BassBoost getBassBoost() {
        return bassBoost;
    }

    public static Equalizer getmEqualizer() {
        return mEqualizer;
    }

    public static PresetReverb getPresetReverb() {
        return presetReverb;
    }
}
