package tv.mirada.iris.android.androidcomponents.common;

@Deprecated
public interface Resumable {
    /**
     * ResumableFragment declares O2 abstract, so subclasses must provide it.
     */
    boolean O2();

    boolean isResumedState();
}
