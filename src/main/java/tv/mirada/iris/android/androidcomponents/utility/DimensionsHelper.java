package tv.mirada.iris.android.androidcomponents.utility;

import android.graphics.Point;
import android.util.TypedValue;

import androidx.fragment.app.FragmentActivity;

import tv.mirada.iris.android.inspire.izzigo.R;

/**
 * The fields of ScreenDimensions are used only as computed below.
 */
@Deprecated
public class DimensionsHelper {
    /**
     * Inner class that holds information about dimensions needed to layout
     * components vertically below each other.
     *
     */
    @Deprecated
    public static class ScreenDimensions {
        /** The full screen width. */
        public int screenWidth;

        /** The width for components like the ContentFrame and other. */
        public int componentWidth;

        /**
         * The height for the components to layout vertically below each other.
         */
        public int componentHeight;

        /**
         * The left margin, 5% of the screen width.
         */
        public int leftMargin;

        /**
         * The width, computed from the {@link #componentWidth} and
         * {@link #leftMargin}.
         */
        public int frameWidth;

        /**
         * The height, computed from the {@link #componentHeight}, {@link #topMargin}
         * and {@link #bottomMargin}.
         */
        public int frameHeight;

        /**
         * The top margin for the video frame, 10% of the
         * {@link #componentHeight} plus the action bar height.
         */
        public int topMargin;

        /**
         * The bottom margin, 5% of {@link #componentHeight}.
         */
        public int bottomMargin;

        /**
         * absolutne min y pre video, aby sa zmerstilo 
         */
        public int minVideoY;

        /**
         * vyska action baru
         */
        public int actionBarHeight;
    }

    /**
     * Removes the status bar height and action bar height from given size as
     * given by the content view component. Computes margins, widths and heights.
     *
     * @return {@link ScreenDimensions} containing the dimensions for a given
     * {@link FragmentActivity}.
     */
    public static ScreenDimensions calculateScreenDimensions(
            FragmentActivity activity) {
        Point point = new Point();
        // getSize reports the display size, from which the status bar and action bar heights are
        // removed.
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        int displayMetrics_widthPixels = point.x;
        int displayMetrics_heightPixels = point.y;

        int statusBarHeigth;
        // An identifier of 0 means the platform dimen was not found, so the app's own status bar
        // dimen is used instead.
        int resourceId = activity.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId == 0) {
            resourceId = R.dimen.statusbar_height;
        }
        statusBarHeigth = activity.getResources().getDimensionPixelSize(
                resourceId);

        int actionBarHeight;
        TypedValue tv = new TypedValue();
        // If the theme lacks actionBarSize, the action bar height counts as 0.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize,
                tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                    activity.getResources().getDisplayMetrics());
        } else {
            actionBarHeight = 0;
        }
        int totalScreenSizeOnTop = 0 + statusBarHeigth + actionBarHeight;
        int activeHeight = displayMetrics_heightPixels - totalScreenSizeOnTop;

        // Width-based widths
        int widthForAll = displayMetrics_widthPixels;

        ScreenDimensions screenDimensions = new ScreenDimensions();

        screenDimensions.screenWidth = widthForAll;
        screenDimensions.componentWidth = widthForAll;
        screenDimensions.componentHeight = activeHeight;

        double scaleFactor = 5/100.0;
        // Example: width 1920 gives leftMargin = 96 and frameWidth = 1920 - 96 - 96 = 1728.
        screenDimensions.leftMargin = (int) (widthForAll * scaleFactor);
        screenDimensions.frameWidth = widthForAll
                - screenDimensions.leftMargin
                - screenDimensions.leftMargin;

        scaleFactor = 10 / 100.0;
        // Example: activeHeight 1000 and action bar 150 give topMargin = 100 + 150 = 250, bottomMargin = 50,
        // frameHeight = 1000 - 250 - 50 = 700 and minVideoY = 100.
        screenDimensions.topMargin = (int) (activeHeight * scaleFactor)
                + actionBarHeight;
        scaleFactor = 5 / 100.0;
        screenDimensions.bottomMargin = (int) (activeHeight * scaleFactor);
        screenDimensions.frameHeight = activeHeight - screenDimensions.topMargin
                - screenDimensions.bottomMargin;
        screenDimensions.minVideoY = (int) ((activeHeight) * 0.1);
        screenDimensions.actionBarHeight = actionBarHeight;
        return screenDimensions;
    }

    /**
     * Based on the {@link #calculateScreenDimensions(FragmentActivity)}, keeps
     * the full width and computes a 9/16 height divided by the given factor.
     * The top margin becomes the minimal video y and the bottom margin a
     * quarter of the original height.
     *
     * @param screenDimensions the dimensions to start from
     * @param divisor the factor the 9/16 height is divided by
     * @return new set of dimensions
     */
    public static ScreenDimensions scaleForAspectRatio(
            ScreenDimensions screenDimensions, int divisor) {
        // Fields not assigned here (screenWidth, leftMargin, actionBarHeight) stay 0.
        ScreenDimensions scaled = new ScreenDimensions();

        scaled.componentWidth = screenDimensions.componentWidth;
        scaled.componentHeight = screenDimensions.componentHeight;
        scaled.minVideoY = screenDimensions.minVideoY;

        int quarterTopMargin = screenDimensions.minVideoY / 4;

        scaled.topMargin = screenDimensions.minVideoY;
        scaled.frameWidth = screenDimensions.componentWidth;
        // Example: frameWidth = 1920 with divisor = 1 gives frameHeight = 1080, and divisor = 2 gives 540.
        // divisor = 0 throws ArithmeticException.
        scaled.frameHeight = scaled.frameWidth * 1 * 9 / (divisor * 16);
        scaled.bottomMargin = screenDimensions.frameHeight / 4;

        return scaled;
    }

    /**
     * Based on the given dimensions and the given aspect ratio, it recalculates
     * the dimensions as they were set by
     * {@link #calculateScreenDimensions(FragmentActivity)} but for a different
     * aspect ratio. A frame wider than the original keeps the width and gets
     * a matching height; a narrower frame keeps the height and is centered
     * horizontally.
     *
     * @param original the dimensions to start from
     * @param frameWidth the width of the frame
     * @param frameHeight the height of the frame
     * @return new set of dimensions
     */
    public static ScreenDimensions rescaleDimensions(
            DimensionsHelper.ScreenDimensions original, int frameWidth,
            int frameHeight) {

        // screenWidth and actionBarHeight stay 0 in the result.
        ScreenDimensions scaled = new ScreenDimensions();

        scaled.componentWidth = original.componentWidth;
        scaled.componentHeight = original.componentHeight;
        scaled.minVideoY = original.minVideoY;


        // The frame's and the original's aspect ratios are compared exactly, by cross-multiplying.
        int originalFrameHeight = original.frameHeight;
        int originalFrameWidth = original.frameWidth;
        if ((long) frameWidth * originalFrameHeight >= (long) originalFrameWidth * frameHeight) {
            // width dominance
            scaled.leftMargin = original.leftMargin;
            scaled.frameWidth = originalFrameWidth;
            // calculate h for this w
            scaled.frameHeight = frameHeight * original.frameWidth / frameWidth;
            // recalculate margins
            scaled.topMargin = original.topMargin;
            scaled.bottomMargin = original.frameHeight - scaled.frameHeight + original.bottomMargin;

            if (scaled.bottomMargin >= original.bottomMargin * original.componentHeight) {
                // split the free height below the action bar between the margins
                double delta = original.componentHeight - original.actionBarHeight - scaled.frameHeight;
                scaled.topMargin = ((int) (0.6 * delta)) + original.actionBarHeight;
                scaled.bottomMargin = (int) (delta * 0.4);
                int centering = (scaled.bottomMargin - (original.bottomMargin + original.topMargin)
                        * original.componentHeight) / 2;
            }
        } else if ((long) frameWidth * originalFrameHeight < (long) originalFrameWidth * frameHeight) {
            // height dominance
            // lets push the w
            scaled.frameWidth = frameWidth * original.frameHeight / frameHeight;
            scaled.frameHeight = original.frameHeight;
            // Example: frameHeight = 700 with a 4x5 frame gives frameWidth = 560, centering
            // (1728 - 560) / 2 = 584 and leftMargin = 96 + 584 = 680.
            int centering = (original.frameWidth - scaled.frameWidth) / 2;
            scaled.leftMargin = original.leftMargin + centering;
            scaled.topMargin = original.topMargin;
            scaled.bottomMargin = original.bottomMargin;
        }

        return scaled;
    }
}
