package tv.mirada.iris.android.player;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A {@link FrameLayout} that resizes itself to match a specified aspect ratio.
 */
public final class AspectRatioFrameLayout extends FrameLayout {

    /**
     * Listener notified when the view is resized.
     */
    public interface AspectRatioListener {

        /**
         * Called when either the aspect ratio has changed, or if {@code AspectRatioFrameLayout} has been
         * resized and the video frame outputs may need to be updated.
         */
        void onAspectRatioChanged();
    }

    /**
     * Used to notify the listener at most once per posted update.
     */
    public final class AspectRatioUpdateDispatcher implements Runnable {

        public boolean updatePending;

        @Override
        public final void run() {
            // Cleared before calling the listener, so a layout the listener triggers can post a
            // fresh update instead of being dropped.
            updatePending = false;
            if (aspectRatioListener != null) {
                aspectRatioListener.onAspectRatioChanged();
            }
        }
    }

    /**
     * Resize modes for {@link AspectRatioFrameLayout}.
     */
    @Documented
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResizeMode {
    }

    public final int displayWidth;
    public final int displayHeight;
    public final AspectRatioUpdateDispatcher updateDispatcher = new AspectRatioUpdateDispatcher();

    public float aspectRatio;
    public boolean fourThreeDisplay = false;
    public @AspectRatioFrameLayout.ResizeMode
    int resizeMode = 0;
    public AspectRatioFrameLayout.AspectRatioListener aspectRatioListener;

    public AspectRatioFrameLayout(Context context) {
        super(context, null);

        DisplayManager service = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        // Display 0 is the default display. Its size is read once here, so later rotation or
        // display changes do not update displayWidth and displayHeight.
        Display display = service.getDisplay(0);  //Default Display
        Point screenSize = new Point();
        display.getSize(screenSize);
        displayWidth = screenSize.x;
        displayHeight = screenSize.y;
    }

    public int getResizeMode() {
        return resizeMode;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // aspectRatio starts at 0, so until setAspectRatio gets a positive value the plain
        // FrameLayout measurement is kept.
        if (aspectRatio <= 0) {
            // Aspect ratio not set.
            return;
        }

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The 4:3 path applies only when the view exactly fills the default display and
        // fourThreeDisplay is set.
        boolean useFourThreeDisplay = width == displayWidth && height == displayHeight && fourThreeDisplay;
        // A 1920x1080 view gives 1080 * 4 / 3 / 1080 = 1.333 on the 4:3 path, and 1920 / 1080 =
        // 1.778 otherwise.
        float viewAspectRatio = (useFourThreeDisplay ? height * 4 / 3.0f : width) / (float) height;
        // A 16:9 ratio (1.778) against a 1.333 view gives 1.778 / 1.333 - 1 = 0.333. The value is
        // positive when the content is wider than the view.
        float aspectDeformation = aspectRatio / viewAspectRatio - 1;
        // A deviation within 1% keeps the measured size, but the listener is still notified
        // because the view may have been resized.
        if (Math.abs(aspectDeformation) <= 0.01) {
            // We're within the allowed tolerance.
            if (!updateDispatcher.updatePending) {
                updateDispatcher.updatePending = true;
                post(updateDispatcher);
            }
            return;
        }

        // Mode 3 and unknown modes fall to default and keep the first measurement.
        switch (resizeMode) {
            case 1: // fixed width
                // On the 4:3 path, height * viewAspectRatio is the 4:3 width. For example, 1080 *
                // 1.333 / 1.778 = 810.
                height = (int) (useFourThreeDisplay ? height * viewAspectRatio / aspectRatio : width / aspectRatio);
                break;
            case 2: // fixed height
                width = (int) (height * aspectRatio);
                break;
            case 0: // fit
                if (aspectDeformation > 0) {
                    // View is wider than the aspect ratio, fix width and reduce height.
                    height = (int) (useFourThreeDisplay ? height * viewAspectRatio / aspectRatio : width / aspectRatio);
                } else {
                    // View is taller than the aspect ratio, fix height and reduce width.
                    width = (int) (height * aspectRatio);
                }
                break;
            // On the 4:3 path the unused side margin is kept. For example, 1920 - 1080 * 1.333 =
            // 480, plus 1.778 * 1080 = 1920, gives a width of 2400.
            case 4: // zoom
                if (aspectDeformation > 0) {
                    // Widen to the aspect ratio, keeping the 4:3 margin when it applies.
                    width = useFourThreeDisplay
                            ? (int) (width - height * viewAspectRatio) + (int) (aspectRatio * height)
                            : (int) (height * aspectRatio);
                } else {
                    height = (int) (width / aspectRatio);
                }
                break;
            default:
                break;
        }
        // Posts at most one pending update, however many measure passes run before it executes.
        if (!updateDispatcher.updatePending) {
            updateDispatcher.updatePending = true;
            post(updateDispatcher);
        }
        // Measures again with EXACTLY specs so the children are laid out at the adjusted size.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * Sets the desired aspect ratio. The value is {@code width / height}.
     *
     * @param aspectRatio The aspect ratio.
     */
    public void setAspectRatio(float aspectRatio) {
        // requestLayout runs only when the value actually changes, so repeated calls with the same
        // ratio cost nothing.
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    /**
     * Sets the {@link AspectRatioListener}.
     *
     * @param listener The listener to be notified about aspect ratios changes.
     */
    public void setAspectRatioListener(@Nullable AspectRatioListener listener) {
        this.aspectRatioListener = listener;
    }

    /**
     * Sets the resize mode.
     *
     * @param resizeMode The resize mode.
     */
    public void setResizeMode(@AspectRatioFrameLayout.ResizeMode int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }


}
