/*
 * Draws a header over the top of a RecyclerView on every frame. The adapter serves as the
 * StickyHeaderInterface: it maps the first visible item's position to a header id, resets state
 * and binds a freshly inflated header view. It also decides, per position, whether the header is
 * offset. The header is measured to the list width and laid out at the top. It is then drawn
 * either at the top or shifted up against the item touching its bottom edge.
 */
package tv.mirada.iris.uiframework.utils;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import tv.mirada.iris.android.androidcomponents.common.SubscribableUpgradeAdapter;
import tv.mirada.iris.android.inspire.izzigo.R;

public class HeaderItemDecoration extends RecyclerView.ItemDecoration {
    public final StickyHeaderInterface stickyHeader;

    /**
     * The adapter is stored as the StickyHeaderInterface, so it must implement that interface.
     */
    public HeaderItemDecoration(SubscribableUpgradeAdapter delegate) {
        this.stickyHeader = delegate;
    }

    @Override
    public final void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        View topChild = parent.getChildAt(0);
        if (null == topChild) {
            return;
        }

        // A top child with no adapter position causes nothing to be drawn for this frame.
        int topChildPosition = parent.getChildAdapterPosition(topChild);
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return;
        }

        final int headerId = stickyHeader.getHeaderId(topChildPosition);

        stickyHeader.resetHeader();

        // A new, unattached header view is inflated on every draw pass.
        View currentHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.other_showings_group, parent, false);

        stickyHeader.bindHeader(headerId, currentHeader);

        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View
            .MeasureSpec.EXACTLY);
        // The width is fixed to the list width minus padding, while the height may grow to
        // whatever the header needs.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() +
            parent.getPaddingRight(), currentHeader.getLayoutParams().width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() +
            parent.getPaddingBottom(), currentHeader.getLayoutParams().height);

        currentHeader.measure(childWidth, childHeight);
        currentHeader.layout(0, 0, currentHeader.getMeasuredWidth(), currentHeader.getMeasuredHeight());

        int headerBottom = currentHeader.getBottom();

        // Find the child that touches the bottom edge of the header
        View childInContact = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The contact child straddles the header's bottom edge: its top is at or above that
            // edge and its bottom is below it.
            if (child.getBottom() > headerBottom && child.getTop() <= headerBottom) {
                childInContact = child;
                break;
            }
        }

        if (childInContact == null)
            return;

        if (this.stickyHeader.isHeaderSticky(parent.getChildAdapterPosition(childInContact))) {
            c.save();
            // Moves the header so its bottom meets the contact child's top. With a 60 px header
            // and a child top at 40 px, it is drawn 20 px above the list top.
            c.translate(0, childInContact.getTop() - currentHeader.getHeight());
            currentHeader.draw(c);
            c.restore();
        } else {
            c.save();
            // Otherwise the header is drawn at the list's top edge with no offset.
            c.translate(0, 0);
            currentHeader.draw(c);
            c.restore();
        }
    }

    public interface StickyHeaderInterface {

        int getHeaderId(int itemPosition);

        void bindHeader(int headerId, View headerView);

        boolean isHeaderSticky(int itemPosition);

        void resetHeader();
    }
}
