/*
 * Restores the equalizer screen from MusicPref and wires each control so that a change is both
 * stored there and passed to the matching object from EQ. onCreate calls EQ.initialize before the
 * first EQ getter it uses. Each control gets its stored value before its listener is attached, so
 * restoring the screen neither writes back nor applies anything.
 */
package com.ixdavio.freemusicdownloader.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import com.ixdavio.freemusicdownloader.R;
import com.ixdavio.freemusicdownloader.equalizer.EQ;
import com.ixdavio.freemusicdownloader.player.MusicPref;

/**
 * Equalizer on/off, five band levels, bass and surround. Each change is kept in MusicPref and
 * applied to the current audio session as EQ.initialize reads it back.
 */
public class EqualizerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        EQ.initialize();

        Switch sw_equalizer = findViewById(R.id.sw_equalizer);
        sw_equalizer.setChecked(MusicPref.isEQ());
        sw_equalizer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MusicPref.setEQ(isChecked);
                EQ.set(isChecked);
            }
        });

        // A band's progress is its level above the lowest one the equalizer allows.
        final short[] range = EQ.getmEqualizer().getBandLevelRange();
        LinearLayout ln_bands = findViewById(R.id.ln_bands);
        // Exactly five bars, bands 0 to 4, are added to ln_bands in order.
        for (short i = 0; i < 5; i++) {
            // A final copy of i for the listener to capture, since the loop variable itself
            // changes.
            final short band = i;
            SeekBar seekBar = new SeekBar(this);
            // With a range of -1500 to 1500 the bar runs 0 to 3000, and progress 1500 gives level
            // 0.
            seekBar.setMax(range[1] - range[0]);
            seekBar.setProgress(MusicPref.getSeekBarProgress(band));
            seekBar.setOnSeekBarChangeListener(new OnChange() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    MusicPref.setSeekBarProgress(band, progress);
                    EQ.getmEqualizer().setBandLevel(band, (short) (progress + range[0]));
                }
            });
            ln_bands.addView(seekBar);
        }

        SeekBar sb_bass = findViewById(R.id.sb_bass);
        sb_bass.setProgress(MusicPref.getBass());
        sb_bass.setOnSeekBarChangeListener(new OnChange() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MusicPref.setBass(progress);
                // The cast truncates the float product: progress 10 gives 526.3158, so strength
                // 526.
                EQ.getBassBoost().setStrength((short) (progress * 52.63158F));
            }
        });

        SeekBar sb_surround = findViewById(R.id.sb_surround);
        sb_surround.setProgress(MusicPref.getSurround());
        sb_surround.setOnSeekBarChangeListener(new OnChange() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MusicPref.setSurround(progress);
                // Integer division truncates: progress 10 gives 60 / 19 = 3, and progress 0 to 3
                // gives preset 0.
                EQ.getPresetReverb().setPreset((short) (progress * 6 / 19));
            }
        });
    }

    /**
     * Leaves start and stop tracking empty, so each bar above implements only onProgressChanged.
     */
    private abstract static class OnChange implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
