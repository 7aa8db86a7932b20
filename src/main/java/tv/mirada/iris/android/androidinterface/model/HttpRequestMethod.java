package tv.mirada.iris.android.androidinterface.model;

/**
 * HTTP method of an elements link or select action. The constant names are the values read from
 * and written to the elements data.
 */
public enum HttpRequestMethod {
    GET,
    POST
}
