/*
 * Relative layout showing a title above a subtitle, both built in code from styled attributes with
 * fallback colors and sizes, placed right of the sibling with id filter_button_imageview. The
 * setters keep the title and subtitle fields in step with the views so the getters return what is
 * shown, while setFullTitle switches to a single centred line with the title hidden. Clicks do
 * nothing.
 */
package tv.mirada.iris.android.androidcomponents.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.mirada.iris.android.televisa.R;
import tv.mirada.iris.uiframework.utils.UIExtensionsKt;

public class FilterBar extends RelativeLayout implements View.OnClickListener {
    /**
     * Half-transparent white: alpha 128 of 255.
     */
    public static final int DEFAULT_TITLE_COLOR = Color.argb(128, 255, 255, 255);
    public static final int DEFAULT_SUBTITLE_COLOR = Color.rgb(111, 255, 233);

    public TextView titleView;

    public TextView subtitleView;

    /**
     * The initial " " is replaced in the constructor by the attribute value, which may be null.
     */
    public String title = " ";
    public String subtitle = " ";


    public void setTitle(String title) {
        this.title = title;

        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTitle(int titleRes) {
        setTitle(getContext().getString(titleRes));
    }


    public FilterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources r = getResources();
        // Attributes are read by index into R.styleable.FilterBar: 3 title, 4 title color, 5 title
        // size, 0 subtitle, 1 subtitle color, 2 subtitle size.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FilterBar);

        titleView = new TextView(getContext());

        title = a.getString(3);

        // Only the layout editor preview gets the placeholder text; at runtime a missing title
        // stays null.
        if (isInEditMode() && (title == null || title.isEmpty())) {
            title = "Channel list";
        }

        titleView.setText(title);
        titleView.setTextColor(a.getColor(4, DEFAULT_TITLE_COLOR));
        // The attribute size, or 14 converted by toPixels, is applied as raw pixels.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(5, UIExtensionsKt.toPixels(14, getResources().getDisplayMetrics())));


        subtitleView = new TextView(getContext());
        // Subtitle stays on one line and is cut with an ellipsis at the end.
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setSingleLine(true);

        subtitle = a.getString(0);

        if (isInEditMode() && (subtitle == null || subtitle.isEmpty())) {
            subtitle = "All";
        }

        subtitleView.setText(subtitle);
        subtitleView.setTextColor(a.getColor(1, DEFAULT_SUBTITLE_COLOR));
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(2, UIExtensionsKt.toPixels(17, getResources().getDisplayMetrics())));

        // Recycled after the last read; the TypedArray must not be used past this point.
        a.recycle();

        LinearLayout titles = new LinearLayout(getContext());
        titles.setOrientation(LinearLayout.VERTICAL);

        LayoutParams paramsTitles = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramsTitles.addRule(CENTER_VERTICAL);
        // RIGHT_OF points at a sibling in the parent; the rule only takes effect if a view with
        // that id is there.
        paramsTitles.addRule(RIGHT_OF, tv.mirada.iris.android.inspire.izzigo.R.id.filter_button_imageview);
        // 15dp left margin from the button the titles sit beside.
        paramsTitles.setMargins(UIExtensionsKt.dpToPx(15, r.getDisplayMetrics()), 0, 0, 0);
        titles.setLayoutParams(paramsTitles);

        titles.addView(titleView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        titles.addView(subtitleView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

        addView(titles);
    }


    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }


    @Override
    public final void onClick(View v) {

    }

    /**
     * Writes into the subtitle view only, so getSubtitle still returns the earlier subtitle. The
     * title is hidden and the subtitle fixed at 41dp, vertically centred; no method here shows the
     * title again.
     */
    public void setFullTitle(String text) {
        if (subtitleView != null) {
            subtitleView.setText(text);

            if (titleView != null) {
                titleView.setVisibility(GONE);
                subtitleView.setHeight(UIExtensionsKt.dpToPx(41, getResources().getDisplayMetrics()));
                subtitleView.setGravity(Gravity.CENTER_VERTICAL);
            }
        }
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        if (subtitleView != null) {
            subtitleView.setText(subtitle);
        }
    }
}
