/*
 * Orders TvProviderWatchNextNode values. Because compare returns 0, every pair counts as equal, so
 * a stable sort leaves the input order unchanged.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.model.devicecontent.input.TvProviderWatchNextNode

internal class WatchNextNodeComparator : Comparator<TvProviderWatchNextNode> {
    override fun compare(a: TvProviderWatchNextNode, b: TvProviderWatchNextNode): Int {
        return 0
    }
}
