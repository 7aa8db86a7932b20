package tv.mirada.iris.android.androidinterface.model;

import java.util.Date;

/**
 * A pay-per-view product for a live event.
 */
public class PPVProduct extends Product {
    public Date eventStart;
    public Date eventEnd;
}
