package tv.mirada.iris.android.androidcomponents.navigation;

import java.util.ArrayList;
import java.util.List;

/**
 * The app-wide stack of navigation entries; the last pushed entry is the top.
 */
public class NavigationStack {

    private static final NavigationStack INSTANCE = new NavigationStack();

    public final List<NavigationEvent> events = new ArrayList<>();

    public static NavigationStack getInstance() {
        return INSTANCE;
    }

    public synchronized void push(NavigationEvent event) {
        events.add(event);
    }

    /** Removes and returns the top entry, or null when the stack is empty. */
    public synchronized NavigationEvent pop() {
        return events.isEmpty() ? null : events.remove(events.size() - 1);
    }

    /** The top entry, or null when the stack is empty. */
    public synchronized NavigationEvent peek() {
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    /** The section of the top entry, or null when the stack is empty or the entry has none. */
    public synchronized NavigationSection currentSection() {
        NavigationEvent top = peek();
        return top == null ? null : (NavigationSection) top.getAttribute(NavigationAttribute.SECTION);
    }

    /**
     * Called when a screen has been created. A non-persistent entry on top only lives until the
     * next screen is created, so it is dropped here.
     */
    public synchronized void onScreenCreated() {
        NavigationEvent top = peek();
        if (top != null && Boolean.FALSE.equals(top.getAttribute(NavigationAttribute.PERSISTENT))) {
            pop();
        }
    }
}
