package tv.mirada.iris.android.androidcomponents.utility;

/**
 * A delivery decorator task that reports its outcome to a {@link TaskResultListener}.
 */
public class DecoratorResultAsyncTask {

    /**
     * Told how a decorator task ended: its result, or the exception it failed with (null on
     * success).
     */
    public interface TaskResultListener {

        void onTaskResult(Object result, DecoratorAsyncTask.DecoratorAsyncTaskException exception);
    }
}
