package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * A package of a core service. storeId is the store code of a tier package; null means the package
 * needs no tier. Equality and hash use only id, so a purchase's package matches the same package
 * listed by a service.
 */
public class CorePackage implements Serializable {
    public String id;
    public String name;
    public PackageLevelType levelType;
    public Integer level;
    public String context;
    public boolean hideLogo;
    public String description;
    public String code;
    public String externalId;
    public String storeId;
    public URLImageLocator logo;

    public CorePackage() {
    }

    /**
     * The package's own id.
     */
    public String getPackageId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(id, ((CorePackage) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
