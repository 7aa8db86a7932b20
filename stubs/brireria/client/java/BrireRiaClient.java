/*
 * Stand-in for the metrics client library that no registry serves: logs events, stamping each with
 * the time of its timeFn, keeps them in order in a history and hands each on to its putFn.
 */
package brireria.client.java;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrireRiaClient {

    /** What each action needs among its params; a custom event needs its own name too. */
    private static final Map<String, String> REQUIRED_PARAM = Map.of("new-playback", "delivery");

    private final BrireRiaTimeProvider timeFn;
    private final BrireRiaEventSink putFn;
    private final List<Map<String, Object>> history = new ArrayList<>();

    BrireRiaClient(Map<String, Object> params) {
        timeFn = (BrireRiaTimeProvider) params.get("timeFn");
        putFn = (BrireRiaEventSink) params.get("putFn");
    }

    /** Logs an event {action, params[, event]}; one that lacks what its action needs is refused. */
    public synchronized void log(Map<String, Object> event) {
        Object action = event.get("action");
        if (!(action instanceof String) || !(event.get("params") instanceof Map)) {
            throw new IllegalArgumentException("an event needs an action and params: " + event);
        }
        String required = REQUIRED_PARAM.get(action);
        if (required != null && ((Map<?, ?>) event.get("params")).get(required) == null) {
            throw new IllegalArgumentException(action + " needs " + required + " in its params");
        }
        if ("custom".equals(action) && !(event.get("event") instanceof String)) {
            throw new IllegalArgumentException("a custom event needs its name in event");
        }
        Map<String, Object> logged = new HashMap<>(event);
        logged.put("timestamp", timeFn != null ? timeFn.getCurrentTime() : System.currentTimeMillis());
        history.add(logged);
        if (putFn != null) {
            putFn.put(Collections.singletonList(logged), null);
        }
    }

    /** The events logged so far, oldest first. */
    public synchronized List<Map<String, Object>> history() {
        return new ArrayList<>(history);
    }
}
