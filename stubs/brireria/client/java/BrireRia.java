/*
 * Stand-in for the metrics client library that no registry serves: its entry point.
 */
package brireria.client.java;

import java.util.Map;

public final class BrireRia {

    private BrireRia() {
    }

    /** Creates a client from its settings: timeFn (BrireRiaTimeProvider) and putFn (BrireRiaEventSink). */
    public static BrireRiaClient create(Map<String, Object> params) {
        return new BrireRiaClient(params);
    }
}
