/*
 * Builds a configuration map for a BrireRia client, creates the client, logs three events in order
 * (new-session, new-playback, custom) and prints the client's history. Each event is a map with an
 * "action" key and a "params" map, and the custom event also carries an "event" name.
 */
package brireria.client.java;

import java.util.HashMap;

public class BrireRiaExample {

    public static void main(String[] args) {
            HashMap<String,String> device = new HashMap<>();
            device.put("class", "MOBILE");
            device.put("platform", "Android");
            device.put("platformVersion", "6.0");
            device.put("make", "Google, Inc.");
            device.put("model", "Nexus 6");
            device.put("deviceId", "somedeviceid");
			HashMap<String,Object> params = new HashMap<>();
			params.put("appName", "app");
			params.put("appVersion", "app-1.0.0");
			params.put("device", device);
			params.put("debug", true);
			// The time provider returns wall-clock milliseconds, so the client's timestamps follow
			// the system clock.
			params.put("timeFn", new BrireRiaTimeProvider() {
				@Override
				public long getCurrentTime() {
					return System.currentTimeMillis();
				}
			});
			// The sink's put body is empty, so events handed to it are dropped.
			params.put("putFn", new BrireRiaEventSink() {
				@Override
				public void put(Object events, String callback) {
                }
            });
			BrireRiaClient brireria = BrireRia.create(params);
            // log new session
			HashMap<String,String> session = new HashMap<>();
			session.put("language", "SPA");
            HashMap<String,Object> newSessionEvent = new HashMap<>();
            newSessionEvent.put("action", "new-session");
            newSessionEvent.put("params", session);
            brireria.log(newSessionEvent);
            // log new playback
			try {
				HashMap<String,Object> newPlaybackEvent = new HashMap<>();
				newPlaybackEvent.put("action", "new-playback");
				newPlaybackEvent.put("params", new HashMap<String,Object>());
				brireria.log(newPlaybackEvent);
			} catch (Exception e) {
				// ignored
			}
			// log custom event
			HashMap<String,Object> customEvent = new HashMap<>();
			customEvent.put("action", "custom");
			customEvent.put("event", "my-custom-event");
			customEvent.put("params", new HashMap<String,Object>());
			brireria.log(customEvent);
			// print history
			System.out.println(brireria.history());
    }
}
