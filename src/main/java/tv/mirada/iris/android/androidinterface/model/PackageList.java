/*
 * Wraps a package list as passed: the constructor stores the reference without copying or checking
 * for null.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;
import java.util.List;

/**
 * The packages that sell an event.
 */
public class PackageList implements Serializable {
    public final List<Package> packages;

    public PackageList(List<Package> packages) {
        this.packages = packages;
    }
}
