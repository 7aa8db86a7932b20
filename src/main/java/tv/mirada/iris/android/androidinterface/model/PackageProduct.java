package tv.mirada.iris.android.androidinterface.model;

/**
 * A product that sells a whole package. parentPackage and contentPackage are other names for
 * packageInfo.
 */
public class PackageProduct extends Product {
    public Package packageInfo;

    public Package getParentPackage() {
        return packageInfo;
    }

    public void setParentPackage(Package parentPackage) {
        this.packageInfo = parentPackage;
    }

    public Package getContentPackage() {
        return packageInfo;
    }
}
