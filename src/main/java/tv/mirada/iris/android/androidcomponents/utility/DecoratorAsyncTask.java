package tv.mirada.iris.android.androidcomponents.utility;

/**
 * A background task that decorates a content delivery before it is played.
 */
public class DecoratorAsyncTask {

    /**
     * What a decorator task failed with; handed to its result listener in place of a result.
     */
    public static class DecoratorAsyncTaskException extends Exception {
    }
}
