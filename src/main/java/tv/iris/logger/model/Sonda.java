/*
 * Immutable value for a Sonda's active flag, end time and string properties, with Gson names equal
 * to the field names. equals, hashCode and toString all use the same three fields, so instances
 * with equal contents compare, hash and print alike.
 */
package tv.iris.logger.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;
import java.util.Objects;

public class Sonda {
	@SerializedName("active")
	public final boolean active;
	@SerializedName("properties")
	public final Map<String, String> properties;
	
	@SerializedName("endTime")
	public final long endTime;

	/**
	 * Argument order is active, endTime, properties, unlike the field order; the map is stored by
	 * reference as passed.
	 */
	public Sonda(boolean active, long endTime, Map<String, String> properties) {
		this.active = active;
		this.properties = properties;
		this.endTime = endTime;
	}
	
    @Override
    public final boolean equals(Object o) {
        if (this == o)
            return true;

        // Comparing getClass keeps a subclass instance from ever equalling a plain Sonda.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Sonda sonda = (Sonda) o;

        // Objects.equals treats two null property maps as equal.
        return active == sonda.active && endTime == sonda.endTime && Objects.equals(properties, sonda.properties);
    }
	
    @Override
    public final int hashCode() {
        return Objects.hash(active, endTime, properties);
    }
    
    @Override
    public final String toString() {
        return "Sonda{" + "active=" + active 
        		+ ", endTime=" + endTime 
        		+ ", properties=" + properties + "}";
    }
	
}
