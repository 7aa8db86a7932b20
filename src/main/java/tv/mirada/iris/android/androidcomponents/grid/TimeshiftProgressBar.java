/*
 * A custom view that draws a timeshift timeline as horizontal spans: segments the playhead has
 * passed use the progress bitmap, segments still ahead use the nine-patch bar, "no_signal"
 * segments use their own bitmap, and an end marker runs from the last segment to the right edge.
 * Program start and end markers and a cursor at the playhead are drawn on top. updateTimeline
 * pushes new data in from outside, touch events move currentTime through updateTimeFromX, and
 * dateToX maps every date onto the full view width. The dragging flag, held under lock, decides
 * which of the two sources may change the state.
 */
package tv.mirada.iris.android.androidcomponents.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.Date;
import java.util.List;

import tv.mirada.iris.android.inspire.izzigo.R;

import unnamed.BitmapCanvasView;
import unnamed.CollectionHelper;
import unnamed.MathHelper;
import unnamed.ProgramEntry;
import unnamed.TimeSelectionHandler;
import unnamed.TimelineSegment;
import unnamed.TimelineSlot;
import unnamed.TimeshiftTimeline;

public class TimeshiftProgressBar extends BitmapCanvasView {

    public static interface TimeSelectedListener {
    }

    /**
     * Guards dragging, timeline and currentTime between updateTimeline and the touch handlers.
     */
    public final Object lock = new Object();

    public TimeSelectedListener timeSelectedListener;

    public Rect drawingRect = new Rect();
    public Rect progressBounds = new Rect();
    /**
     * These are decoded only outside edit mode, so in a layout preview they and barDrawable stay
     * null.
     */
    public Bitmap noSignalBitmap, progressBitmap, endMarkerBitmap, pastMarkerBitmap, futureMarkerBitmap, cursorBitmap;

    public NinePatchDrawable barDrawable;

    /**
     * The playhead time. After updateTimeline this is the caller's own Date object, and
     * updateTimeFromX changes it in place with setTime.
     */
    public Date currentTime = new Date();

    public TimeshiftTimeline timeline;

    public boolean dragging= false;

    /**
     * Pixel x of currentTime, recomputed on each draw and kept within 0..width before the cursor
     * is drawn.
     */
    public int playheadX;

    public TimeshiftProgressBar ( Context context, AttributeSet attributes ) {
        super( context, attributes );

        Paint p = new Paint();
        p.setColor( 0xffffffff );

        // Resource loading is skipped in the layout editor, where only the base view is rendered.
        if ( !isInEditMode() ) {
            noSignalBitmap = BitmapFactory.decodeResource( getResources(), R.drawable.timeshift_no_signal );
            progressBitmap = BitmapFactory.decodeResource( getResources(), R.drawable.timeshift_progress );
            barDrawable = ( NinePatchDrawable ) getContext().getDrawable( R.drawable.timeshift_bar );
            endMarkerBitmap = BitmapFactory.decodeResource( getResources(), R.drawable.timeshift_end_marker );
            pastMarkerBitmap = BitmapFactory.decodeResource( getResources(), R.drawable.timeshift_marker_past );
            futureMarkerBitmap = BitmapFactory.decodeResource( getResources(), R.drawable.timeshift_marker_future );
            cursorBitmap = BitmapFactory.decodeResource( getResources(), R.drawable.timeshift_cursor );
        }
    }

    @Override
    public void onDraw ( Canvas canvas ) {
        super.onDraw( canvas );

        // The view's rectangle is refreshed every frame; its centerY is the vertical line for the
        // bar, markers and cursor.
        getDrawingRect( drawingRect );
        // With no timeline or no segments, only the cursor is drawn, at the last computed
        // playheadX.
        if ( timeline != null && timeline.segments != null ) {
            playheadX = dateToX( currentTime, timeline.startDate, timeline.endDate);

            List<TimelineSegment> segments = timeline.segments;
            for ( int i = 0; i < segments.size(); i++ ) {
                TimelineSegment segment = segments.get( i );

                int startX = dateToX( segment.start, timeline.startDate, timeline.endDate );
                int endX = dateToX( segment.end, timeline.startDate, timeline.endDate );
                if ( segment.type.equals( "no_signal" ) ) {
                    drawBitmapSpan( startX, endX, noSignalBitmap, canvas );
                } else {
                    // Each segment is split by the playhead: fully passed, fully ahead, or
                    // straddled. For a segment at x 100..300 with the playhead at 200, progress
                    // covers 100..200 and the bar covers 200..300.
                    if ( playheadX >= endX ) {
                        drawBitmapSpan( startX, endX, progressBitmap, canvas );
                    } else if ( playheadX <= startX ) {
                        // The nine-patch is centred vertically at its minimum height and stretched
                        // only horizontally.
                        int barY = drawingRect.centerY() - barDrawable.getMinimumHeight() / 2;
                        progressBounds.set( startX, barY, endX, barY + barDrawable.getMinimumHeight() );
                        barDrawable.setBounds( progressBounds );
                        barDrawable.draw( canvas );
                    } else {
                        drawBitmapSpan( startX, playheadX, progressBitmap, canvas );

                        int barY = drawingRect.centerY() - barDrawable.getMinimumHeight() / 2;
                        progressBounds.set( playheadX, barY, endX, barY + barDrawable.getMinimumHeight() );
                        barDrawable.setBounds( progressBounds );
                        barDrawable.draw( canvas );
                    }
                }
            }

            // The end marker fills from the last segment's end to the view's right edge, which
            // marks the time not yet recorded.
            if ( segments.isEmpty() == false ) {
                Date lastEnd = segments.get( segments.size() - 1 ).end;
                drawBitmapSpan(
                        dateToX( lastEnd, timeline.startDate, timeline.endDate ),
                        drawingRect.width(),
                        endMarkerBitmap,
                        canvas );
            }

            // Markers are drawn only when a slot's first entry is a ProgramEntry; the instanceof
            // test already rejects a null entry.
            for(TimelineSlot slot : timeline.slots) {
                if (!CollectionHelper.isNullOrEmpty(slot.entries) && slot.entries.get(0) != null && slot.entries.get(0) instanceof ProgramEntry) {
                    ProgramEntry programEntry = (ProgramEntry)slot.entries.get(0);
                    if (programEntry != null) {
                        drawMarker(programEntry.startTime, timeline.startDate, timeline.endDate, canvas);
                        drawMarker(programEntry.endTime, timeline.startDate, timeline.endDate, canvas);
                    }
                }
            }

        }

        if ( playheadX < 0 ) {
            playheadX = 0;
        } else if ( playheadX > getWidth() - 0 ) {
            playheadX = getWidth() - 0;
        }
        if (isEnabled()) {
            // The cursor is hidden while the view is disabled.
            drawBitmapAt( cursorBitmap, playheadX, drawingRect.centerY(), 0, 2, 2, canvas, null);
        }
    }

    /**
     * Dates exactly on the range bounds are skipped because both tests are strict. The past or
     * future style follows the device clock, not currentTime.
     */
    public final void drawMarker ( Date markerDate, Date userStartDate, Date userEndDate, Canvas canvas ) {
        if ( markerDate.after( userStartDate ) == false ) { return; }
        if ( markerDate.before( userEndDate ) == false ) { return; }

        // Draw the marker, styled by whether it lies in the future
        int startX = dateToX( markerDate, userStartDate, userEndDate );
        if (markerDate.getTime() > System.currentTimeMillis())
            drawBitmapAt( futureMarkerBitmap, startX, drawingRect.centerY(), 0, 2, 2, canvas, progressBounds );
        else
            drawBitmapAt( pastMarkerBitmap, startX, drawingRect.centerY(), 0, 2, 2, canvas, progressBounds );
    }

    // Maps a date within [userStartDate, userEndDate] to an x position across the view width
    public final int dateToX ( Date date, Date userStartDate, Date userEndDate ) {
        // Example: range 0..3,600,000 ms, date 900,000 ms, width 400 gives 0.25 × 400 = 100. Dates
        // outside the range clamp to 0 or the full width.
        double position;
        double datePosition = ( double )( date.getTime() - userStartDate.getTime() );
        double dateRange = ( double )( userEndDate.getTime() - userStartDate.getTime() );
        // A zero-length range maps every date to x 0 instead of dividing by zero.
        if ( ( userEndDate.getTime() - userStartDate.getTime() ) != 0 ) {
            position = datePosition / dateRange;
            if ( position < 0.0 ) {
                position = 0.0;
            } else if ( position > 1.0 ) {
                position = 1.0;
            }
        } else {
            position = 0.0;
        }
        return ( int )( position * MathHelper.clamp(getWidth() - 0, 0, Integer.MAX_VALUE) ) + 0;
    }

    /**
     * Inverse of dateToX. With width 400, x 100 and a one-hour range, currentTime becomes start
     * plus 900,000 ms. Negative x clamps to the start date.
     */
    public final void updateTimeFromX( float xPosition) {
        if ( timeline != null) {
            Date startDate = timeline.startDate;
            Date endDate = timeline.endDate;

            float trackRange = ( float) ( getWidth() - 0 );
            float xRelative= xPosition - 0;
            float relativePosition= Math.max( 0f, xRelative / trackRange );
            float timeRange =  endDate.getTime() - startDate.getTime();
            currentTime.setTime((long) ( startDate.getTime() + timeRange * relativePosition ));

            List<TimelineSegment> segments= timeline.segments;
            // The selected time cannot pass the end of the last segment, even when the finger
            // moves past it or beyond the view width.
            if ( segments != null && !segments.isEmpty() ) {
                long end= segments.get(segments.size()-1).end.getTime();
                currentTime.setTime( Math.min( end, currentTime.getTime() ));
            }
        }
    }

    /**
     * While the user drags, incoming updates are discarded so they cannot jump the cursor away
     * from the finger. The view is still invalidated either way.
     */
    public void updateTimeline ( TimeshiftTimeline timeline, Date currentTime ) {
        // Guard state shared with the touch handling
        synchronized( lock ) {
            // Are we interacting with the seekbar?
            if ( !dragging ) {
                this.currentTime = currentTime;
                this.timeline= timeline;
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        // getAction is compared unmasked, so ACTION_MOVE and any other action code fall through to
        // default and keep moving the time.
        switch ( event.getAction() ) {
            case MotionEvent.ACTION_DOWN:
                // Start dragging
                synchronized( lock ) {
                    dragging= true;
                    updateTimeFromX( event.getX() );
                }
                break;
            case MotionEvent.ACTION_UP:
                synchronized( lock ) {

                    dragging= false;

                    // Notify the listener
                    if ( timeSelectedListener != null ) {
                        ( ( TimeSelectionHandler ) timeSelectedListener ).onTimeSelected( currentTime );
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                synchronized( lock ) {
                    dragging= false;
                }
                break;
            default:
                // Update the current time position
                updateTimeFromX( event.getX() );
                break;
        }

        // Redraw
        invalidate();

        // Every event is consumed, so the view receives the whole gesture through to ACTION_UP or
        // ACTION_CANCEL.
        return true;
    }

    public void setOnTimeSelectedListener( TimeSelectedListener listener ) {
        timeSelectedListener = listener;
    }
}
