package tv.mirada.iris.android.cast;

/**
 * Gives access to the cast receiver proxy that the host activity keeps (null while none).
 */
public interface CastReceiverProxyProvider {

    CastReceiverProxy getCastReceiverProxy();
}
