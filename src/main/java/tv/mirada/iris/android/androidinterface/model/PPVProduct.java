package tv.mirada.iris.android.androidinterface.model;

/**
 * A pay-per-view product for a live event.
 */
public class PPVProduct extends Product {
}
