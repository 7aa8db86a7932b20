package tv.mirada.iris.android.androidcomponents.common;

@Deprecated
public interface Resumable {
    /**
     * A fragment provides it through Fragment.isResumed.
     */
    boolean isResumed();

    boolean isResumedState();
}
