/*
 * Tracks a user drag on the fragment's seek bar: isUserSeeking is true from touch start until
 * release. On release, the bar's progress is sent as a Double to
 * RemoteControlStatusManager.seekTo, but only when the fragment has a presenter.
 */
package tv.mirada.iris.android.televisa.remoteControl.googleRemote.views

import android.widget.SeekBar

import tv.mirada.iris.domain.remote.RemoteControlStatusManager

class SeekBarChangeListener(private val fragment: GoogleRemoteContainerFragment) :
  SeekBar.OnSeekBarChangeListener {
  override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
  override fun onStartTrackingTouch(seekBar: SeekBar?) {
    fragment.isUserSeeking = true
  }

  override fun onStopTrackingTouch(seekBar: SeekBar?) {
    fragment.isUserSeeking = false
    fragment.presenter?.let {
      val progress = seekBar?.progress?.toDouble()!!
      RemoteControlStatusManager.getInstance().seekTo(progress)
    }
  }
}
