package tv.iris.logger.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the values of a Sonda. build() keeps active and endTime and turns the other values into
 * properties: "hardwareId", "logLevel" and "modules" (comma separated), each only when set.
 */
public class SondaBuilder {
    public boolean active;
    public String hardwareId;
    public String logLevel;
    public List<String> modules;
    public long endTime;

    public Sonda build() {
        Map<String, String> properties = new HashMap<>();
        if (hardwareId != null) {
            properties.put("hardwareId", hardwareId);
        }
        if (logLevel != null) {
            properties.put("logLevel", logLevel);
        }
        if (modules != null && !modules.isEmpty()) {
            properties.put("modules", String.join(",", modules));
        }
        return new Sonda(active, endTime, properties);
    }
}
