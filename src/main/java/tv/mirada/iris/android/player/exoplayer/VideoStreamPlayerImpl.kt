/*
 * Adapts the player to the interactive media ads VideoStreamPlayer interface. The ads SDK reads
 * progress from here and hands over the stream URL through loadUrl. loadUrl may append a vu query
 * parameter, then stores the URL on the asset and starts the offline license check, which leads on
 * to onAssetReady. Ad period starts advance the advertisement control's periodIndex. Playback
 * commands go to the player's own setPlaying and seek.
 */
package tv.mirada.iris.android.player.exoplayer

import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer
import com.google.android.exoplayer2.Timeline

import java.io.UnsupportedEncodingException
import java.net.URI
import java.net.URISyntaxException
import java.net.URLEncoder

import tv.mirada.iris.android.player.PlayerLogger
import tv.mirada.iris.android.player.model.StreamingPlayerAsset

internal fun ExoPlayer.VideoStreamPlayerImpl() : VideoStreamPlayer {
        return object : VideoStreamPlayer {
            override fun addCallback(videoStreamPlayerCallback: VideoStreamPlayer.VideoStreamPlayerCallback) {
                videoStreamPlayerCallbacks.add(videoStreamPlayerCallback)
            }

            /**
             * Reports position in milliseconds, and 0 when no player exists.
             */
            override fun getContentProgress(): VideoProgressUpdate {
                var currentMs: Long = 0
                if (exoPlayer != null) {
                    if (exoPlayer!!.currentTimeline.isEmpty()) {
                        currentMs = exoPlayer!!.currentPosition
                    } else {
                        val window = Timeline.Window()
                        exoPlayer!!.currentTimeline.getWindow(exoPlayer!!.currentWindowIndex, window)
                        // Live positions are shifted by the window start time: position 2500 with
                        // windowStartTimeMs 10000 gives 12500.
                        if (window.isLive) {
                            currentMs = exoPlayer!!.currentPosition + window.windowStartTimeMs
                        } else {
                            currentMs = exoPlayer!!.currentPosition
                        }
                    }
                }

                return VideoProgressUpdate(currentMs, duration)
            }

            /**
             * Volume is always reported as 100.
             */
            override fun getVolume(): Int {
                return 100
            }

            /**
             * Only a streaming asset with advertisement info takes the URL; otherwise the call
             * does nothing.
             */
            override fun loadUrl(url: String, subtitles: List<HashMap<String, String>>) {
                PlayerLogger.log("ExoPlayer", "loading advertisement url: $url")

                var adUrl = url

                val currentAsset = asset
                if (currentAsset is StreamingPlayerAsset && hasAdvertisementInfo()) {
                    // The parameter is added only when the asset id contains the substring "vu".
                    if (currentAsset.assetId.contains("vu")) {
                        // check if there is already one
                        try {
                            val uri = URI(adUrl)
                            // Checks the decoded query, so an existing vu parameter is left
                            // untouched.
                            if (uri.query == null || !uri.query.contains("vu=")) {
                                val queryParam = StringBuilder(if (uri.rawQuery == null) "" else uri.rawQuery)

                                // An ampersand joins the new parameter only when a query already
                                // exists.
                                if (queryParam.isNotEmpty()) {
                                    queryParam.append('&')
                                }

                                queryParam.append(URLEncoder.encode("vu", "UTF-8"))
                                        .append('=')
                                        .append(URLEncoder.encode("12345", "UTF-8"))

                                // The existing query is kept in its encoded form.
                                // "a=1" becomes "a=1&vu=12345".
                                adUrl = URI(uri.scheme, uri.authority, uri.path, null, null).toString() +
                                        "?" + queryParam.toString() +
                                        (if (uri.rawFragment == null) "" else "#" + uri.rawFragment)
                            }

                        } catch (e: URISyntaxException) {
                            // A malformed URL or encoding error keeps the URL unchanged, which is
                            // still stored and used below.
                            e.printStackTrace()
                        } catch (e: UnsupportedEncodingException) {
                            e.printStackTrace()
                        }

                    }

                    (asset as StreamingPlayerAsset).url = adUrl

                    // Runs after the URL is stored, so the license check sees the ad stream URL.
                    checkOfflineLicense()
                }
            }

            override fun onAdBreakEnded() {}

            override fun onAdBreakStarted() {}

            override fun onAdPeriodStarted() {
                // getAdPeriodIndex on the control returns this count.
                advertisementControl.periodIndex++
            }

            override fun onAdPeriodEnded() {}
            override fun pause() {
                // Playback speed 0 pauses and 1 resumes, through the player's setPlaying.
                setPlaying(0f)
            }

            override fun removeCallback(videoStreamPlayerCallback: VideoStreamPlayer.VideoStreamPlayerCallback) {
                videoStreamPlayerCallbacks.remove(videoStreamPlayerCallback)
            }

            override fun resume() {
                setPlaying(1f)
            }

            override fun seek(v: Long) {
                // The qualified this calls the player's seek; a plain seek(v) would call this
                // method again.
                this@VideoStreamPlayerImpl.seek(v)
            }
        }
}
