package tv.mirada.iris.uiframework.utils

import androidx.annotation.DrawableRes

import tv.mirada.iris.android.inspire.izzigo.R

/**
 * The audio types a delivery can list (by their lowercase code) that have an icon.
 */
enum class DrawableAudioType(val code: String, @DrawableRes val iconRes: Int) {
    STEREO("stereo", R.drawable.audio_stereo),
    DOLBY("dolby", R.drawable.audio_dolby)
}
