/*
 * Removes a leftover image cache folder under the root cache folder on a background IO coroutine,
 * and logs whether everything in it went away.
 */
package tv.mirada.iris.android.androidinterface.service.serialization

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.iris.logger.Logger

/**
 * Cleans useless files from previous implementations
 */
class DiskCacheCleaner(val rootCacheFolder: File) {
    fun clean() {
        // clean returns at once. The work runs in a new scope that is not kept, so it cannot be
        // awaited or cancelled, and any throwable is only logged.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                deleteLegacyImageCache()
            } catch (t: Throwable) {
                Logger.debug(TAG, "Unexpected error cleaning files: $t")
            }
        }
    }

    companion object {
        private const val TAG = "DiskCacheCleaner"

        /**
         * Deletes the legacy image cache folder, if it still exists
         */
        private fun DiskCacheCleaner.deleteLegacyImageCache() {
            val legacyImageCacheFolder = File(rootCacheFolder, "image_manager_disk_cache")

            if (legacyImageCacheFolder.exists()) {
                Logger.info(TAG, "Detected legacy images cache folder, cleaning...")

                var allDeleted = true
                legacyImageCacheFolder.walkBottomUp().forEach {
                    // walkBottomUp visits children before their folder, so each folder is empty
                    // when it is deleted. The delete call runs before the && check, so one failure
                    // does not skip later deletions. A file that is already gone counts as
                    // deleted.
                    allDeleted = (it.delete() || !it.exists()) && allDeleted
                }

                Logger.info(TAG, "Legacy images cache removed? $allDeleted")
            }
        }
    }
}
