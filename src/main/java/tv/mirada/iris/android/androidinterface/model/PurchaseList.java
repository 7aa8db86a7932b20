package tv.mirada.iris.android.androidinterface.model;

import java.util.ArrayList;

/**
 * The current user's purchases. The list starts empty; callers replace it or lock on this object
 * while they read or change it.
 */
public class PurchaseList {
    public ArrayList<Purchase> purchases = new ArrayList<>();

    public PurchaseList() {
    }
}
