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
        public int a;

        /** The width for components like the ContentFrame and other. */
        public int b;

        /**
         * The height for the components to layout vertically below each other.
         */
        public int c;

        /**
         * The left margin, 5% of the screen width.
         */
        public int d;

        /**
         * The width, computed from the {@link #b} and
         * {@link #d}.
         */
        public int e;

        /**
         * The height, computed from the {@link #c}, {@link #g}
         * and {@link #h}.
         */
        public int f;

        /**
         * The top margin for the video frame, 10% of the
         * {@link #c} plus the action bar height.
         */
        public int g;

        /**
         * The bottom margin, 5% of {@link #c}.
         */
        public int h;

        /**
         * absolutne min y pre video, aby sa zmerstilo 
         */
        public int i;

        /**
         * vyska action baru
         */
        public int j;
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

        screenDimensions.a = widthForAll;
        screenDimensions.b = widthForAll;
        screenDimensions.c = activeHeight;

        double scaleFactor = 5/100.0;
        // Example: width 1920 gives d = 96 and e = 1920 - 96 - 96 = 1728.
        screenDimensions.d = (int) (widthForAll * scaleFactor);
        screenDimensions.e = widthForAll
                - screenDimensions.d
                - screenDimensions.d;

        scaleFactor = 10 / 100.0;
        // Example: activeHeight 1000 and action bar 150 give g = 100 + 150 = 250, h = 50, f = 1000
        // - 250 - 50 = 700 and i = 100.
        screenDimensions.g = (int) (activeHeight * scaleFactor)
                + actionBarHeight;
        scaleFactor = 5 / 100.0;
        screenDimensions.h = (int) (activeHeight * scaleFactor);
        screenDimensions.f = activeHeight - screenDimensions.g
                - screenDimensions.h;
        screenDimensions.i = (int) ((activeHeight) * 0.1);
        screenDimensions.j = actionBarHeight;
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
        // Fields not assigned here (a, d, j) stay 0.
        ScreenDimensions scaled = new ScreenDimensions();

        scaled.b = screenDimensions.b;
        scaled.c = screenDimensions.c;
        scaled.i = screenDimensions.i;

        int quarterTopMargin = screenDimensions.i / 4;

        scaled.g = screenDimensions.i;
        scaled.e = screenDimensions.b;
        // Example: e = 1920 with divisor = 1 gives f = 1080, and divisor = 2 gives 540.
        // divisor = 0 throws ArithmeticException.
        scaled.f = scaled.e * 1 * 9 / (divisor * 16);
        scaled.h = screenDimensions.f / 4;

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

        // a and j stay 0 in the result.
        ScreenDimensions scaled = new ScreenDimensions();

        scaled.b = original.b;
        scaled.c = original.c;
        scaled.i = original.i;


        // The frame's and the original's aspect ratios are compared exactly, by cross-multiplying.
        int original_f = original.f;
        int original_e = original.e;
        if ((long) frameWidth * original_f >= (long) original_e * frameHeight) {
            // width dominance
            scaled.d = original.d;
            scaled.e = original_e;
            // calculate h for this w
            scaled.f = frameHeight * original.e / frameWidth;
            // recalculate margins
            scaled.g = original.g;
            scaled.h = original.f - scaled.f + original.h;

            if (scaled.h >= original.h * original.c) {
                // split the free height below the action bar between the margins
                double delta = original.c - original.j - scaled.f;
                scaled.g = ((int) (0.6 * delta)) + original.j;
                scaled.h = (int) (delta * 0.4);
                int centering = (scaled.h - (original.h + original.g)
                        * original.c) / 2;
            }
        } else if ((long) frameWidth * original_f < (long) original_e * frameHeight) {
            // height dominance
            // lets push the w
            scaled.e = frameWidth * original.f / frameHeight;
            scaled.f = original.f;
            // Example: f = 700 with a 4x5 frame gives e = 560, centering (1728 - 560) / 2 = 584
            // and d = 96 + 584 = 680.
            int centering = (original.e - scaled.e) / 2;
            scaled.d = original.d + centering;
            scaled.g = original.g;
            scaled.h = original.h;
        }

        return scaled;
    }
}
