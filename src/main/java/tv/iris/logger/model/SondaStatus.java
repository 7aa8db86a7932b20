/*
 * Mutable, Serializable record of a Sonda's state: active flag, module names, level, hardware id,
 * end time, enabled flag and version. New instances start with an empty module list, enabled true
 * and version 0.
 */
package tv.iris.logger.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class SondaStatus implements Serializable {
    public boolean active;
    public ArrayList<String> modules = new ArrayList<>(0);
    public String logLevel;
    public String hardwareId;
    public long endTime;
    public boolean enabled = true;
    public int version = 0;


    @Override
    public final boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SondaStatus that = (SondaStatus) o;

        // version is not compared, so two statuses that differ only in version are equal.
        return active == that.active && endTime == that.endTime && enabled == that.enabled && Objects.equals(modules, that.modules) && Objects.equals(logLevel, that.logLevel) && Objects.equals(hardwareId, that.hardwareId);
    }

    @Override
    public final int hashCode() {
        // Hashes the same six fields equals compares, leaving out version, which keeps hashCode
        // consistent with equals.
        return Objects.hash(active, modules, logLevel, hardwareId, endTime, enabled);
    }

    @Override
    public final String toString() {
        // version is left out of the text as well.
        return "SondaStatus{" + "active=" + active + ", modules=" + modules + ", logLevel='" + logLevel + '\'' + ", hardwareId='" + hardwareId + '\'' + ", endTime=" + endTime + ", enabled=" + enabled + '}';
    }
}
