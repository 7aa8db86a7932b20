/*
 * Draws a horizontally scrolling time axis for a phone programme grid. A scroll offset of zero
 * corresponds to baseDate, and the time under the centre line sits a fixed number of pixels per
 * hour away from it. Scroll gestures turn the offset into displayedDate through syncDisplayedDate
 * and notify timeChangedListener. Taps near either edge step to the neighbouring period, a double
 * tap in the middle returns to now, and flings start the Scroller. setDisplayedTime keeps
 * selectedPeriod in step with displayedDate. onMeasure limits scrolling to the range from now to
 * the end of the last period. onDraw renders hour ticks, period boundaries, a now line, the centre
 * marker, a label and arrows from this shared state.
 */
package tv.mirada.iris.android.androidcomponents.grid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import tv.mirada.iris.android.androidcomponents.common.BaseDrawView;
import tv.mirada.iris.android.androidinterface.model.TimePeriod;
import tv.mirada.iris.android.androidinterface.model.TimePeriodList;
import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.uiframework.utils.format.FormatterFactory;
import tv.mirada.iris.android.shared.util.TimeUtil;
import tv.mirada.iris.assembler.Assemblers;
import tv.mirada.iris.domain.time.TimePeriodUseCase;
import tv.mirada.iris.uiframework.utils.RetroGridHelper;
import tv.mirada.iris.uiframework.utils.UIExtensionsKt;

import unnamed.TextJoiner;
import unnamed.ViewRefreshRunnable;
import unnamed.TimelineTouchListener;

public class TimeAxisPhoneView extends BaseDrawView {

  public static final int DEFAULT_FLAG = 0;

  /**
   * Milliseconds in one hour.
   */
  public final float millisPerHour = 3600 * 1000;
  public Date displayedDate;
  /**
   * Scratch Date reused for tick labels, the centre label and onMeasure, so drawing does not
   * allocate a new Date per label.
   */
  public final Date labelDate;
  public final TimePeriodUseCase periodUseCase;
  public final GregorianCalendar calendar = new GregorianCalendar();
  /**
   * The time at scroll offset zero. timeToX measures every position from it, and resetBaseDate
   * moves it to the present.
   */
  public Date baseDate;
  public Date currentDate;

  /**
   * The current period that is selected.
   */
  public TimePeriod selectedPeriod;
  /**
   * Set only in edit mode. When non-null, the lower scroll bound counts from this date instead of
   * the current time.
   */
  public Date editModeDate;

  public final Paint centerLinePaint;
  public final Paint nowLinePaint;
  public final Paint gridPaint;
  public final Paint boundaryPaint;
  public final float tickHeight;
  public final float labelPadding;
  public final float pixelsPerHour;

  public final Paint tickLabelPaint;

  public final Paint centerLabelPaint;
  public float measuredHeight;
  public final GestureDetectorCompat gestureDetector;
  public final Scroller scroller;
  public final GridGestureListener gestureListener;
  /**
   * Scroll bounds in pixels relative to baseDate. They hold these defaults until onMeasure or
   * onFling replaces them.
   */
  public Integer minScrollX = -10000;
  public Integer maxScrollX = 10000;

  /**
   * Overwritten in the constructor with 80 dp. Single taps closer than this to either side step
   * between periods.
   */
  public float edgeWidth = 170;

  /**
   * Observer for receiving notice when the time changes.
   */
  public OnTimeChangedListener timeChangedListener;

  public int arrowOffset = 15;

  public final Bitmap leftArrowBitmap;
  public final Bitmap rightArrowBitmap;
  public final Bitmap indicatorBitmap;
  public final Rect tickLabelBounds = new Rect();
  public final Rect centerLabelBounds = new Rect();
  public final Rect visibleRect = new Rect();
  public final Rect arrowBounds = new Rect();
  public final Handler mainHandler;
  public final ViewRefreshRunnable refreshRunnable;
  /**
   * True when displayedDate lies in the five-minute slot that contains now. It is only updated
   * while the now period starts before tonight's.
   */
  public boolean nowInWindow = false;

  @SuppressLint("ClickableViewAccessibility")
  public TimeAxisPhoneView(Context context, AttributeSet attrs) {
    super(context, attrs);

    currentDate = new Date();

    displayedDate = new Date();
    labelDate = new Date();

    refreshRunnable = new ViewRefreshRunnable(this, 1);
    mainHandler = new Handler(Looper.getMainLooper());

    Resources res = getResources();

    // In the layout editor there is no use case. The edit-mode branches here, plus the early
    // return in onDraw and the guard in onMeasure, keep it from being used there.
    periodUseCase = isInEditMode() ? null : new TimePeriodUseCase(getResources());

    if (isInEditMode()) {
      editModeDate = new Date();
    } else {
      selectedPeriod = periodUseCase.nowPeriod;
    }

    measuredHeight = UIExtensionsKt.dpToPx(50, res.getDisplayMetrics());

    centerLinePaint = new Paint();
    centerLinePaint.setColor(ContextCompat.getColor(getContext(), R.color.primary_leanback));
    centerLinePaint
        .setStrokeWidth(getResources().getDimension(R.dimen.grid_now_indicator_width));

    nowLinePaint = new Paint();
    nowLinePaint.setColor(ContextCompat.getColor(context, R.color.focus));
    nowLinePaint.setStrokeWidth(getResources().getDimension(R.dimen.grid_now_indicator_width));

    gridPaint = new Paint();
    gridPaint.setColor(ContextCompat.getColor(getContext(), R.color.grey));
    tickHeight = UIExtensionsKt.dpToPx(11, res.getDisplayMetrics());
    labelPadding = UIExtensionsKt.dpToPx(4, res.getDisplayMetrics());

    boundaryPaint = new Paint();
    boundaryPaint.setColor(ContextCompat.getColor(getContext(), R.color.grey));
    pixelsPerHour = UIExtensionsKt.dpToPx(40, res.getDisplayMetrics());

    tickLabelPaint = new Paint();
    tickLabelPaint.setColor(ContextCompat.getColor(getContext(), R.color.grey));
    tickLabelPaint.setTextSize(UIExtensionsKt.spToPx(10, res.getDisplayMetrics()));

    centerLabelPaint = new Paint();
    centerLabelPaint.setColor(ContextCompat.getColor(getContext(), R.color.primary_leanback));
    centerLabelPaint.setTextSize(UIExtensionsKt.spToPx(20, res.getDisplayMetrics()));
    centerLabelPaint.setAntiAlias(true);

    edgeWidth = UIExtensionsKt.dpToPx(80, res.getDisplayMetrics());
    arrowOffset = UIExtensionsKt.dpToPxInt(10, res.getDisplayMetrics());

    gestureListener = new GridGestureListener();
    gestureDetector = new GestureDetectorCompat(getContext(), gestureListener);

    scroller = new Scroller(getContext());

    leftArrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guide_left_arrow);
    rightArrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guide_right_arrow);

    indicatorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.grid_indicator);

    setOnTouchListener(new TimelineTouchListener(this));

    TypedArray ta = getContext().obtainStyledAttributes(attrs,
        tv.mirada.iris.android.televisa.R.styleable.TimeAxisPhoneView);

    ta.recycle();
    // baseDate is still null here, so this only sets it to now and performs no scroll.
    resetBaseDate();
  }

  /**
   * Turns the current scroll offset into displayedDate, which also updates selectedPeriod, and
   * then keeps the result five seconds before the use case's horizon date.
   */
  public static void syncDisplayedDate(TimeAxisPhoneView view) {

    // This converts the scroll offset to a time. At 40 px per hour, ceil(3,600,000 / 40) = 90,000
    // ms per pixel, so scrollX 100 gives baseDate + 2.5 h.
    double dP = view.getScrollX();
    double dT = Math.ceil(view.millisPerHour / view.pixelsPerHour) * dP;

    long newDate = (long) (view.baseDate.getTime() + dT);

    view.setDisplayedTime(newDate);

    Date horizonDate = view.periodUseCase.getHorizonDate();
    if (view.displayedDate.after(horizonDate)) {
      view.setDisplayedTime(horizonDate.getTime() - 5 * 1000);
    }
  }

  /**
   * Scrolls to the period's reference date, or to now when the retro grid is unavailable and that
   * date has passed. The listener is then notified. selectedPeriod is assigned last on purpose:
   * scrollToTime has already picked a period through setDisplayedTime, and the period passed in
   * must override that choice. A null period does nothing.
   */
  public static void selectPeriod(TimeAxisPhoneView view, TimePeriod period) {
    if (period != null) {
      if (!RetroGridHelper.canUseRetroGrid()
          && period.getReferenceDate().before(new Date())) {
        view.scrollToTime(new Date().getTime());
        if (view.timeChangedListener != null) {
          view.timeChangedListener.onTimeChanged(new Date().getTime());
        }
        view.selectedPeriod = period;
      } else {
        view.scrollToTime(period.getReferenceDate().getTime());
        if (view.timeChangedListener != null) {
          view.timeChangedListener.onTimeChanged(period.getReferenceDate().getTime());
        }
        view.selectedPeriod = period;
      }
    }
  }

  /**
   * After the first call, the base moves to now and the view scrolls back to displayedDate. This
   * is needed because timeToX depends on baseDate, and without the scroll the centre would show a
   * different time.
   */
  public final void resetBaseDate() {
    if (baseDate == null) {
      baseDate = new Date();
    } else {
      baseDate.setTime(System.currentTimeMillis());
      scrollToTime(displayedDate.getTime());
    }
  }

  /**
   * Returns an x position in content coordinates: half the visible width plus the offset from
   * baseDate converted to pixels, rounded up. For example, at 40 px per hour with a visible width
   * of 400 and t equal to the base plus 90 minutes, the result is 200 + 60 = 260.
   */
  public final float timeToX(long t) {

    long offsetFromBase = t - baseDate.getTime();
    float halfway = visibleRect.width() / 2.0f;
    return (float) Math.ceil(halfway + ((pixelsPerHour * offsetFromBase) / millisPerHour));
  }

  /**
   * Draws a tick rising from the bottom edge and the formatted hour just to its right. The label
   * is coloured as past when the hour is before the now period starts.
   */
  public final void drawHourTick(long hour, Canvas canvas) {
    float x = timeToX(hour);

    canvas.drawLine(x, getHeight() - tickHeight, x, getHeight(), gridPaint);

    labelDate.setTime(hour);

    if (labelDate.getTime() < periodUseCase.nowPeriod.start.getTime()) {
      tickLabelPaint.setColor(
          ContextCompat.getColor(getContext(), R.color.retrogrid_past_event_hour_color));
    } else {
      tickLabelPaint.setColor(ContextCompat.getColor(getContext(), R.color.secondary));
    }

    drawAnchoredText(FormatterFactory.getInstance().formatHour(labelDate),
        (int) (x + labelPadding), (int) (getHeight() - tickHeight), HRef.LEFT, VRef.CENTER,
        tickLabelPaint,
        canvas, tickLabelBounds);
  }

  /**
   * Scroll to a specific time.
   *
   * @param time Time to scroll to.
   */
  public final void scrollToTime(long time) {
    setDisplayedTime(time);
    // timeToX already adds half the visible width, so subtracting half the view width leaves time
    // centred. For example, at width 400 and 40 px per hour, base plus one hour gives 240 - 200 =
    // 40 as scrollX.
    scrollTo((int) Math.ceil(timeToX(time) - Math.floor((float) getWidth() / 2.0f)), 0);
  }

  public Date getDisplayedDate() {
    return displayedDate;
  }

  public TimePeriodUseCase getTimePeriodUseCase() {
    return periodUseCase;
  }

  /**
   * Both tasks are posted to the main-looper handler, so they run on the main thread wherever
   * refresh is called from.
   */
  public final void refresh() {
    mainHandler.post(new ViewRefreshRunnable(this, 0));
    mainHandler.post(new CallbackFactory(gestureListener, 0));
  }

  public final void setDisplayedTime(long time) {
    displayedDate.setTime(time);
    // The date is normalised before the clamp and the period lookup, so both use the normalised
    // value.
    displayedDate = TimePeriod.normalize(displayedDate);

    // displayedDate never goes past the end of the last period.
    if (displayedDate.getTime() > periodUseCase.getLastPeriod().end.getTime()) {
      displayedDate.setTime(periodUseCase.getLastPeriod().end.getTime());
    }

    // The now, earlier-today and tonight periods are checked first. Otherwise the refreshed list
    // is scanned and the first period containing the date wins. When none contains it, the now
    // period is used.
    if (periodUseCase.nowPeriod.contains(displayedDate)) {
      selectedPeriod = periodUseCase.nowPeriod;
    } else if (periodUseCase.getEarlierTodayPeriod().contains(displayedDate)) {
      selectedPeriod = periodUseCase.getEarlierTodayPeriod();
    } else if (periodUseCase.getTonightPeriod().contains(displayedDate)) {
      selectedPeriod = periodUseCase.getTonightPeriod();
    } else {
      TimePeriodList periods = periodUseCase.periods;
      periods.update();
      boolean found = false;
      for (TimePeriod period : periods.items) {
        if (period.contains(displayedDate)) {
          found = true;
          selectedPeriod = period;
          break;
        }
      }
      if (!found) {
        selectedPeriod = periodUseCase.nowPeriod;
      }
    }
  }

  @Override
  public final void onDraw(Canvas canvas) {
    if (isInEditMode()) {
      return;
    }

    Rect r = visibleRect;
    getLocalVisibleRect(r);

    // When the view is only partly on screen, the full bounds are used instead, so the centre
    // marker and label stay at the view's own centre.
    if (r.width() < getWidth()) {
      r.set(0, 0, getWidth(), getHeight());
    }

    currentDate.setTime(System.currentTimeMillis());
    currentDate = TimePeriod.normalize(currentDate);
    final String header = Assemblers
        .getDateUtil().getTimePeriodName(getContext(), selectedPeriod);

    long dateInMS = currentDate.getTime();
    // Rounds now down to a 300,000 ms (five-minute) boundary of epoch time. For example,
    // 1,000,450,000 leaves remainder 250,000, which gives a slot from 1,000,200,000 to
    // 1,000,500,000.
    long fiveMinuteBefore = dateInMS - (dateInMS % (300000L));
    long fiveMinuteAfter = fiveMinuteBefore + 300000L;
    TimePeriod tonightPeriod = null;

    // Tonight's boundary lines, and the nowInWindow update, happen only while the now period
    // starts before tonight's.
    if (periodUseCase.nowPeriod.start.before(
        periodUseCase.getTonightPeriod().start)) {
      tonightPeriod = periodUseCase.getTonightPeriod();
      if (displayedDate.getTime() >= fiveMinuteBefore && displayedDate.getTime()
          <= fiveMinuteAfter) {
        nowInWindow = true;
      } else {
        nowInWindow = false;
      }
    }

    // Vertical lines mark the start and end of the selected period. A null period or null bound is
    // skipped.
    if (selectedPeriod != null && selectedPeriod.start != null) {
      float x = timeToX(selectedPeriod.start.getTime());

      canvas.drawLine(x, 0, x, getHeight(), boundaryPaint);
    }
    if (selectedPeriod != null && selectedPeriod.end != null) {
      float x = timeToX(selectedPeriod.end.getTime());
      canvas.drawLine(x, 0, x, getHeight(), boundaryPaint);
    }

    if (tonightPeriod != null && tonightPeriod.start != null) {
      float x = timeToX(tonightPeriod.start.getTime());
      canvas.drawLine(x, 0, x, getHeight(), boundaryPaint);
    }

    if (tonightPeriod != null && tonightPeriod.end != null) {
      float x = timeToX(tonightPeriod.end.getTime());
      canvas.drawLine(x, 0, x, getHeight(), boundaryPaint);
    }

    float centerX = r.centerX();

    // The centre marker covers only the lower 40% of the height, starting at 0.6 of it.
    canvas.drawLine(centerX, getHeight() * 0.6f, centerX, getHeight(), centerLinePaint);

    float nowX = timeToX(System.currentTimeMillis());
    canvas.drawLine(nowX, 0, nowX, getHeight(), nowLinePaint);

    drawAnchoredBitmap(indicatorBitmap, r.centerX(), 0, 0, HRef.CENTER, VRef.TOP, canvas,
        null);

    // The centre label shows displayedDate rounded down to five minutes. It uses the past colour
    // when that time is before the now period starts.
    labelDate.setTime(displayedDate.getTime() - displayedDate.getTime() % 300000);
    final String centerLabel = TimeUtil.formatTime(labelDate);

    if (displayedDate.getTime() < periodUseCase.nowPeriod.start.getTime()) {
      centerLabelPaint
          .setColor(ContextCompat.getColor(getContext(), R.color.retrogrid_past_event_hour_color));
    } else {
      centerLabelPaint
          .setColor(ContextCompat.getColor(getContext(), R.color.primary_leanback));
    }

    drawAnchoredText(TextJoiner.join(header, " ", centerLabel), r.centerX(),
        r.centerY(), HRef.CENTER, VRef.BOTTOM, centerLabelPaint, canvas, centerLabelBounds);

    boolean pastRightEdge = false;
    // Walks right in 7,200,000 ms (two-hour) steps, starting from the two-hour boundary at or
    // before displayedDate and shifting back an hour whenever num is non-zero. It stops at the
    // first tick at or past the right edge.
    for (int i = 0; !pastRightEdge; ++i) {
      long hour = displayedDate.getTime()
          - displayedDate.getTime() % 7200000 + i * 7200 * 1000;
      long num = displayedDate.getTime() - displayedDate.getTime() % 7200000 % 2;
      if (num != 0) {
        hour = hour - 3600000;
      }

      float tickX = timeToX(hour);

      if (tickX < r.right) {
        drawHourTick(hour, canvas);
      } else {
        pastRightEdge = true;
        break;
      }
    }

    boolean pastLeftEdge = false;
    // Mirrors the loop above, walking left from i = -1 until a tick falls at or before the left
    // edge.
    for (int i = -1; !pastLeftEdge; --i) {
      long hour = displayedDate.getTime()
          - displayedDate.getTime() % 7200000 + i * 7200 * 1000;
      long num = displayedDate.getTime() - displayedDate.getTime() % 7200000 % 2;
      if (num != 0) {
        hour = hour - 3600000;
      }

      float tickX = timeToX(hour);

      if (tickX > r.left) {
        drawHourTick(hour, canvas);
      } else {
        pastLeftEdge = true;
        break;
      }
    }

    // The left arrow is hidden on the first period: the default period, or the now period while
    // the default is today. The right arrow is hidden on the last period.
    if (selectedPeriod != null) {
      boolean isSelectedPeriodFirstPeriod
          = selectedPeriod.equals(periodUseCase.getDefaultPeriod()) || (selectedPeriod
          .equals(periodUseCase.nowPeriod) && periodUseCase.getDefaultPeriod()
          .equals(periodUseCase.getTodayPeriod()));
      boolean isSelectedPeriodLastPeriod
          = selectedPeriod.equals(periodUseCase.getLastPeriod());

      if (!isSelectedPeriodFirstPeriod) {
        drawAnchoredBitmap(leftArrowBitmap, r.left,
            (int) (r.height() * 0.35), arrowOffset, HRef.LEFT, VRef.CENTER, canvas,
            arrowBounds);
      }

      if (!isSelectedPeriodLastPeriod) {
        drawAnchoredBitmap(rightArrowBitmap, r.right,
            (int) (r.height() * 0.35), arrowOffset, HRef.RIGHT, VRef.CENTER, canvas,
            arrowBounds);
      }
    }

    // A one-pixel baseline along the bottom spans the visible width.
    canvas.drawLine(r.left, getHeight() - 1, r.right, getHeight() - 1, gridPaint);
  }

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = View.MeasureSpec.getSize(widthMeasureSpec);
    measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);

    if (!isInEditMode()) {
      labelDate.setTime(System.currentTimeMillis());
      calendar.setTime(labelDate);

      // zero out the time of day.
      calendar.set(Calendar.HOUR, 0);
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);

      TimePeriodList list = periodUseCase.periods;
      list.update();
      // Range of scrolling ends at the end of the last period in the list.
      // This allows the date to be scrolled anywhere within the list, while
      // still stopping the user at the end.
      long current;
      if (editModeDate == null) {
        current = -baseDate.getTime() + System.currentTimeMillis();
      } else {
        current = -baseDate.getTime() + editModeDate.getTime();
      }

      List items = list.items;
      // The period list must be non-empty, or get(size - 1) throws IndexOutOfBoundsException.
      long end = -baseDate.getTime() + ((TimePeriod) items.get(items.size() - 1)).end.getTime();

      minScrollX = (int) (current * pixelsPerHour / millisPerHour);
      maxScrollX = (int) (end * pixelsPerHour / millisPerHour);
    }

    setMeasuredDimension(width, (int) measuredHeight);
  }

  @Override
  public final void scrollBy(int deltaX, int deltaY) {
    // A step that would leave the bounds is dropped entirely rather than clamped, so scrolling can
    // stop short of a bound.
    boolean canScroll =
        getScrollX() + deltaX >= minScrollX && getScrollX() + deltaX <= maxScrollX;
    super.scrollBy(canScroll ? deltaX : 0, deltaY);
  }

  @Override
  public final void scrollTo(int x, int y) {
    // The vertical offset is always forced to zero, so the axis only scrolls horizontally.
    super.scrollTo(x, 0);
  }

  public void setOnTimeChangedListener(OnTimeChangedListener listener) {
    timeChangedListener = listener;
  }

  /**
   * Listener for time changed events.
   */
  public interface OnTimeChangedListener {

    /**
     * Called when the time of the grid has changed.
     *
     * @param timeInMillis Time of the grid, in milliseconds.
     */
    void onTimeChanged(final long timeInMillis);
  }

  public class GridGestureListener extends GestureDetector.SimpleOnGestureListener {

    public static final int DEFAULT_FLAG = 0;

    public final CallbackFactory scrollRunnable;

    public GridGestureListener() {
      // Created once and reused for the delayed post at the end of onFling.
      scrollRunnable = new CallbackFactory(this, 1);
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
      return super.onDoubleTap(e);
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent e) {
      // Double taps only count in the middle band, away from the edge zones used by single taps.
      if (e.getX() > edgeWidth && e.getX() < getWidth() - edgeWidth) {
        selectPeriod(TimeAxisPhoneView.this, periodUseCase.nowPeriod);
      }
      return super.onDoubleTapEvent(e);
    }

    @Override
    public final boolean onDown(MotionEvent motionEvent) {
      // Every down event is reported as handled.
      return true;
    }

    @Override
    public final boolean onFling(MotionEvent motionEvent,
        MotionEvent motionEvent2, float velocityX, float velocityY) {
      mainHandler.post(new CallbackFactory(this, 0));

      // The lower bound is recomputed from the current time before the fling, because time may
      // have passed since the last measure.
      long current = -baseDate.getTime()
          + (editModeDate != null ? editModeDate.getTime() : System.currentTimeMillis());
      minScrollX = (int) (current * pixelsPerHour / millisPerHour);
      scroller.fling(getScrollX(), getScrollY(), (int) -velocityX, (int) -velocityY,
          minScrollX != null ? minScrollX : Integer.MIN_VALUE,
          maxScrollX != null ? maxScrollX : Integer.MAX_VALUE, 0, 10000 - getHeight());

      Date date = displayedDate;
      TimePeriodUseCase periodUseCase = TimeAxisPhoneView.this.periodUseCase;

      List<TimePeriod> availablePeriods = periodUseCase.periods.items;

      List<TimePeriod> validPeriods = new ArrayList<>();
      long millis = date.getTime();

      // Collects periods containing displayedDate, with the start inclusive and the end exclusive.
      for (TimePeriod timePeriod : availablePeriods) {
        if (timePeriod.start.getTime() <= millis) {
          if (timePeriod.end.getTime() > millis) {
            validPeriods.add(timePeriod);
          }
        }
      }

      // displayedDate has not moved yet, because the fling has only started the Scroller, so this
      // choice reflects the time before the fling. The order is: now period, then default, then
      // the first match, then null.
      if (validPeriods.contains(periodUseCase.nowPeriod) && date
          .after(periodUseCase.nowPeriod.getReferenceDate())) {
        selectedPeriod = periodUseCase.nowPeriod;
      } else if (validPeriods.contains(periodUseCase.getDefaultPeriod())) {
        selectedPeriod = periodUseCase.getDefaultPeriod();
      } else if (!validPeriods.isEmpty()) {
        selectedPeriod = validPeriods.get(0);
      } else {
        selectedPeriod = null;
      }

      mainHandler.postDelayed(scrollRunnable, 25);
      return true;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
      super.onLongPress(e);
    }

    @Override
    public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2,
        float distanceX, float distanceY) {
      // Synced before scrollBy, so displayedDate reflects the offset before this step's delta is
      // applied.
      TimeAxisPhoneView.syncDisplayedDate(TimeAxisPhoneView.this);
      scrollBy((int) distanceX, 0);
      getLocalVisibleRect(visibleRect);

      if (timeChangedListener != null) {
        timeChangedListener.onTimeChanged(displayedDate.getTime());
      }
      return super.onScroll(motionEvent, motionEvent2, distanceX, distanceY);
    }

    @Override
    public final void onShowPress(MotionEvent e) {
      super.onShowPress(e);
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
      return super.onSingleTapConfirmed(e);
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
      TimePeriodUseCase periodUseCase = TimeAxisPhoneView.this.periodUseCase;

      // Stepping moves through the periods without earlier-today, which is handled on its own:
      // left goes to today and right goes to now.
      TimePeriodList list = periodUseCase
          .withoutPeriods(Collections.singletonList(periodUseCase.getEarlierTodayPeriod()));

      if (e.getX() < edgeWidth) {
        if (periodUseCase.getEarlierTodayPeriod().equals(selectedPeriod)) {
          selectPeriod(TimeAxisPhoneView.this, periodUseCase.getTodayPeriod());
        } else if (list.items.indexOf(selectedPeriod) - 1 >= 0) {
          selectPeriod(TimeAxisPhoneView.this,
              list.items.get(list.items.indexOf(selectedPeriod) - 1));
        }
      } else if (e.getX() > getWidth() - edgeWidth) {
        if (periodUseCase.getEarlierTodayPeriod().equals(selectedPeriod)) {
          selectPeriod(TimeAxisPhoneView.this, periodUseCase.nowPeriod);
        } else if (list.items.indexOf(selectedPeriod) + 1 < list.items.size()) {
          selectPeriod(TimeAxisPhoneView.this,
              list.items.get(list.items.indexOf(selectedPeriod) + 1));
        }
      }

      return super.onSingleTapUp(e);
    }
  }
}
