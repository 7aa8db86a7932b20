package tv.mirada.iris.android.androidinterface.service;

/**
 * Allows the backend base URL to be updated at runtime.
 */
public interface RetrofitService {
    /**
     * Update the <code>Service</code> to use the specified backend path.
     *
     * @param baseUrl new backend base URL.
     */
    void setBaseUrl(String baseUrl);
}
