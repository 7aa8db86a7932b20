package tv.mirada.iris.android.androidinterface.model;

/**
 * Base of the request types of the magazine and container look-ups. It holds nothing of its own.
 */
public class Request {
}
