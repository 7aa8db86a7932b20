/*
 * Stand-in for the metrics client library that no registry serves: where logged events are handed on.
 */
package brireria.client.java;

public interface BrireRiaEventSink {

    /** Receives a list of logged events; callback names the caller's handler, or is null. */
    void put(Object events, String callback);
}
