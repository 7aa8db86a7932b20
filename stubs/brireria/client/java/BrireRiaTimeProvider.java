/*
 * Stand-in for the metrics client library that no registry serves: the source of each event's time.
 */
package brireria.client.java;

public interface BrireRiaTimeProvider {

    /** The current time, in epoch milliseconds. */
    long getCurrentTime();
}
