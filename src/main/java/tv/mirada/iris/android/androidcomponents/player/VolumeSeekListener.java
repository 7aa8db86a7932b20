/*
 * Ties a player screen's volume seek bar to the fragment: a user's drag stores and applies the new
 * level, and scheduleHideControls is called at the start and the end of each touch.
 */
package tv.mirada.iris.android.androidcomponents.player;

import android.widget.SeekBar;

/**
 * The volume slider of a player screen: the user's level becomes the music stream's volume.
 */
public class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final PlayerUIFragment fragment;

    public VolumeSeekListener(PlayerUIFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress changes made by code rather than by the user are skipped, so setting the bar's
        // position never writes the volume back.
        if (fromUser) {
            fragment.volumeLevel = progress;
            fragment.applyVolume();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        fragment.scheduleHideControls();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        fragment.scheduleHideControls();
    }
}
