/*
 * Gathers navigation attributes in an EnumMap, one value per attribute, and build() hands that map
 * to NavigationEvent. NavigationEvent copies the map, so later setter calls on the same builder
 * leave events already built unchanged, and one builder can produce several events.
 */
package tv.mirada.iris.android.androidcomponents.navigation;

import java.util.EnumMap;
import java.util.Map;

/**
 * Collects the attributes of a NavigationEvent; each setter returns the builder for chaining.
 */
public class NavigationEventBuilder {

    /**
     * Calling a setter twice keeps only the last value. The EnumMap orders entries by
     * NavigationAttribute's declaration order, which is also the order NavigationEvent.toString
     * prints.
     */
    private final Map<NavigationAttribute, Object> attributes = new EnumMap<>(NavigationAttribute.class);

    public NavigationEventBuilder setAction(NavigationAction action) {
        attributes.put(NavigationAttribute.ACTION, action);
        return this;
    }

    public NavigationEventBuilder setName(String name) {
        attributes.put(NavigationAttribute.NAME, name);
        return this;
    }

    public NavigationEventBuilder setCategory(String category) {
        attributes.put(NavigationAttribute.CATEGORY, category);
        return this;
    }

    public NavigationEventBuilder setLabel(String label) {
        attributes.put(NavigationAttribute.LABEL, label);
        return this;
    }

    public NavigationEventBuilder setScreen(NavigationScreen screen) {
        attributes.put(NavigationAttribute.VIEW, screen);
        return this;
    }

    public NavigationEventBuilder setSection(NavigationSection section) {
        attributes.put(NavigationAttribute.SECTION, section);
        return this;
    }

    public NavigationEventBuilder setRoot(boolean root) {
        attributes.put(NavigationAttribute.ROOT, root);
        return this;
    }

    public NavigationEventBuilder setModal(boolean modal) {
        attributes.put(NavigationAttribute.MODAL, modal);
        return this;
    }

    /**
     * NavigationStack.onScreenCreated pops a top entry only when PERSISTENT equals Boolean.FALSE.
     * An event whose flag was never set is therefore kept, and only setPersistent(false) makes it
     * short-lived.
     */
    public NavigationEventBuilder setPersistent(boolean persistent) {
        attributes.put(NavigationAttribute.PERSISTENT, persistent);
        return this;
    }

    /**
     * Marks the event as the rentals list shown inside another section (its subsection).
     */
    public NavigationEventBuilder setRentalView(boolean rentalView) {
        // true stores RENTALS under SUBSECTION. false removes the key, so getAttribute(SUBSECTION)
        // then returns null.
        if (rentalView) {
            attributes.put(NavigationAttribute.SUBSECTION, NavigationSection.RENTALS);
        } else {
            attributes.remove(NavigationAttribute.SUBSECTION);
        }
        return this;
    }

    public NavigationEvent build() {
        return new NavigationEvent(attributes);
    }
}
