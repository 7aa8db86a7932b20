package unnamed

import java.io.File
import java.io.FilenameFilter

/** Accepts the file names that start with prefix. */
class PrefixFilter(private val prefix: String) : FilenameFilter {
    override fun accept(dir: File, name: String): Boolean = name.startsWith(prefix)
}
