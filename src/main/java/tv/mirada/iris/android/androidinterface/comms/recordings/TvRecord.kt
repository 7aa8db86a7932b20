/*
 * Identifies a recording by a nullable id and last-modified date, with conflict detection
 * defaulting to null.
 */
package tv.mirada.iris.android.androidinterface.comms.recordings

import java.util.Date
import tv.mirada.iris.android.androidinterface.model.ConflictDetection

data class TvRecord(
    val id: Long?,
    val lastModified: Date?,
    val conflictDetection: ConflictDetection? = null
)
