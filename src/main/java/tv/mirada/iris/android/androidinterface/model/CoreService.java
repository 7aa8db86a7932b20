package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;
import java.util.List;

/**
 * A core service and the packages that give access to it. corePackages is another name for
 * packages. relatedServices holds the packages of related services that also grant it.
 */
public class CoreService implements Serializable {
    public String id;
    public String name;
    public String description;
    public boolean hideLogo;
    public URLImageLocator logo;
    public List<CorePackage> packages;
    public List<CorePackage> relatedServices;

    public CoreService() {
    }

    public List<CorePackage> getCorePackages() {
        return packages;
    }

    public void setCorePackages(List<CorePackage> corePackages) {
        this.packages = corePackages;
    }
}
