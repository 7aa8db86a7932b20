/*
 * Stateless model that implements ParentalControlBlockable by returning null from isBlocked,
 * getSortOrder, getTitle and getDeepLinkData.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;

public class Container implements Serializable, ParentalControlBlockable {

    @Override
    public Boolean isBlocked() {
        return null;
    }

    @Override
    public Integer getSortOrder() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public DeepLinkData getDeepLinkData() {
        return null;
    }

    @Override
    public int hashCode() {
        // A fixed hash code is consistent with equals, under which any two Container objects of
        // the same class are equal.
        return -979507191;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Container other = (Container) obj;
        return true;
    }

    @Override
    public String toString() {
        return null;
    }

    public enum ContainerType {VOD, CATCHUP, PPV, HOTLIST, GENERAL}
}
