package tv.mirada.iris.android.androidinterface.model;

/**
 * Filter of a content list request. Unset values are left out of the request.
 */
public class FilteredContentParams {

    public String contentId;
    public Integer page;
    public String depth;
    public DeliveryLimitParams deliveryLimitParams;

    public FilteredContentParams() {
    }
}
