/*
 * Wraps a list of events so it can be serialized, and builds its text form by passing the list to
 * ReflectionHelper.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;
import java.util.List;

import unnamed.ReflectionHelper;

public class EventList implements Serializable
{
    public final List events;

    public EventList(List events) {
        this.events = events;
    }

    @Override
    public String toString() {
        return ReflectionHelper.appendAndBuild(new StringBuilder("EventList{events="), events, '}');
    }
}
