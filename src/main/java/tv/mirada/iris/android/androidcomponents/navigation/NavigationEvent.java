package tv.mirada.iris.android.androidcomponents.navigation;

import java.util.EnumMap;
import java.util.Map;

/**
 * One entry of the navigation stack: a set of attribute values, built by NavigationEventBuilder.
 */
public class NavigationEvent {

    private final Map<NavigationAttribute, Object> attributes;

    NavigationEvent(Map<NavigationAttribute, Object> attributes) {
        this.attributes = new EnumMap<>(NavigationAttribute.class);
        this.attributes.putAll(attributes);
    }

    /** The value stored for the attribute, or null when it was never set. */
    public Object getAttribute(NavigationAttribute attribute) {
        return attributes.get(attribute);
    }

    @Override
    public String toString() {
        return "NavigationEvent" + attributes;
    }
}
