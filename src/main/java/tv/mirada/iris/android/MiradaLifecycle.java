package tv.mirada.iris.android;

/**
 * Tells a request runner whether the screen that asked for a result is still there to take it.
 * A Fragment implements it through its own isAdded().
 */
@FunctionalInterface
public interface MiradaLifecycle {
    boolean isAdded();
}
