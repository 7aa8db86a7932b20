/*
 * LRU cache of log entries keyed by Long, where each entry weighs 8 bytes for the key plus the
 * byte lengths of its tag, message and processTid, so maxSize caps text bytes rather than entry
 * count.
 */
package tv.iris.logger;

import androidx.collection.LruCache;

import tv.iris.logger.db.model.log_entry;

public class LogsCache extends LruCache<Long, log_entry> {
    public LogsCache(int maxSize) {
        super(maxSize);
    }

    /**
     * For example tag "UI", message "ok" and processTid "12-34" in the default charset weigh 8 + 2
     * + 2 + 5 = 17.
     */
    @Override
    public final int sizeOf(Long key, log_entry value) {
        return Long.BYTES * 1 +
                value.tag.getBytes().length +
                value.message.getBytes().length +
                value.processTid.getBytes().length;
    }
}
