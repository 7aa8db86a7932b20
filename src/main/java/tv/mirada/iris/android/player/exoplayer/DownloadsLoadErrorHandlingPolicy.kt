/*
 * Load error policy that turns off retries and fallback. The base class gets a minimum retry count
 * of 0, no fallback is ever selected, and the retry delay C.TIME_UNSET tells the loader not to
 * retry.
 */
package tv.mirada.iris.android.player.exoplayer

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy

class DownloadsLoadErrorHandlingPolicy : DefaultLoadErrorHandlingPolicy(0) {
    override fun getFallbackSelectionFor(fallbackOptions: LoadErrorHandlingPolicy.FallbackOptions, loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): LoadErrorHandlingPolicy.FallbackSelection? {
        return null
    }

    override fun getMinimumLoadableRetryCount(dataType: Int): Int {
        return 0
    }

    override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
        return C.TIME_UNSET
    }
}
