package unnamed;

import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

/** AutoScroller scrolls a list while a touch is held near the edges of a view. */
public abstract class AutoScroller implements View.OnTouchListener {
  /**
   * Delay before the first scroll of a gesture; equal to the tap timeout.
   */
  public final int postDelay;
  public final View view;
  public ScrollRunnable scrollRunnable;

  /** Whether the {@link AutoScroller} is enabled. */
  public boolean enabled;

  /**
   * animationStartPending is cleared by the first ScrollRunnable run, which then records the start
   * time. isScrolling stops a second runnable from being started.
   */
  public boolean animationStartPending;
  public boolean isScrolling;
  /**
   * cancelPending makes the first scrolling frame of each gesture cancel the view's own touch
   * handling once. delayPosted makes only the first start in a gesture wait for postDelay.
   */
  public boolean cancelPending;
  public boolean delayPosted;

  /**
   * Each per-axis array is indexed by HORIZONTAL (0) and VERTICAL (1).
   */
  public final float[] edgeRatio = new float[] {0, 0};
  public final float[] maximumEdges = new float[] {Float.MAX_VALUE, Float.MAX_VALUE};
  public final float[] velocityFactor = new float[] {0, 0};
  public final float[] minVelocity = new float[] {0, 0};
  public final float[] maxVelocity = new float[] {Float.MAX_VALUE, Float.MAX_VALUE};
  public final int edgeType;

  public final AnimationState animationState = new AnimationState();
  public final AccelerateInterpolator interpolator;

  public static final int tapTimeout = ViewConfiguration.getTapTimeout();

  /**
   * Creates a new AutoScroller that watches for touch events on {@code view}, and scrolls when the
   * touch event happens on an "edge" region of the view.
   *
   * @param view The view that this AutoScroller will monitor for touch events and perform scrolling
   *     on.
   */
  public AutoScroller(View view) {
    interpolator = new AccelerateInterpolator();
    this.view = view;

    float density = Resources.getSystem().getDisplayMetrics().density;

    int minVelocityInDp = 315; // Dp per second
    // Speeds are stored in pixels per millisecond. At density 2, 1575 dp/s rounds to 3150 px/s,
    // which is 3.15 px/ms.
    maxVelocity[HORIZONTAL] = (int) (1575 * density + 0.5f) / (float) 1000;
    maxVelocity[VERTICAL] = (int) (1575 * density + 0.5f) / (float) 1000;
    // At density 2, 315 dp/s gives 0.63 px/ms, the slowest nonzero scroll.
    minVelocity[HORIZONTAL] = (int) (minVelocityInDp * density + 0.5f) / (float) 1000;
    minVelocity[VERTICAL] = (int) (minVelocityInDp * density + 0.5f) / (float) 1000;

    edgeType = 1;
    maximumEdges[HORIZONTAL] = Float.MAX_VALUE;
    maximumEdges[VERTICAL] = Float.MAX_VALUE;
    // Edge zones are 20% of the touched view's size on each side, with no pixel cap.
    edgeRatio[HORIZONTAL] = .2f;
    edgeRatio[VERTICAL] = .2f;
    // Scale the scrolling velocity to 1/1000th of the view size per millisecond.
    velocityFactor[HORIZONTAL] = 1 / (float) 1e3;
    velocityFactor[VERTICAL] = 1 / (float) 1e3;
    // Waiting out the tap timeout before the first scroll leaves a quick tap near an edge as a
    // tap.
    postDelay = tapTimeout;
    animationState.rampUpDuration = 500;
    animationState.rampDownDuration = 500;
  }

  private static final int HORIZONTAL = 0;
  private static final int VERTICAL = 1;

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    if (!enabled) {
      return false;
    }

    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        updateAnimationState();
        return false;

      case MotionEvent.ACTION_DOWN:
        cancelPending = true;
        delayPosted = false;
        // Fall through
      case MotionEvent.ACTION_MOVE:
        // Edge zones use the size of the view that receives the event. The speed scales with the
        // size of the scrolled view.
        float targetX = computeScrollVelocity(event.getX(), v.getWidth(), view.getWidth(),
                HORIZONTAL);
        float targetY = computeScrollVelocity(event.getY(), v.getHeight(), view.getHeight(),
                VERTICAL);
        animationState.targetX = targetX;
        animationState.targetY = targetY;

        // Starts only when no scroll is running and the list can move in the direction of
        // targetY's sign.
        if (!isScrolling && canScrollInDirection()) {
          if (scrollRunnable == null) {
            scrollRunnable = new ScrollRunnable();
          }
          isScrolling = true;
          animationStartPending = true;
          // Once a gesture has waited out the delay, a later restart in the same gesture runs at
          // once.
          if (!delayPosted && postDelay > 0) {
            view.postOnAnimationDelayed(scrollRunnable, postDelay);
          } else {
            scrollRunnable.run();
          }
          delayPosted = true;
        }
        return false;

      default:
        return false;
    }
  }

  /**
   * Returns a signed speed in px/ms, positive toward the right or bottom edge. E.g. range 1000,
   * edge 200, position 900: the far factor is 0.5, interpolated to 0.25. The unit is 0.001 * 1000
   * = 1, so the speed is 0.25, raised to minVelocity.
   */
  public final float computeScrollVelocity(float relativePos, float activeRange, float limitRange,
                                      int direction) {
    float maxEdge = maximumEdges[direction];
    final float edge = clamp(edgeRatio[direction] * activeRange, 0, maxEdge);
    final float focus = computeEdgeFactor(activeRange - relativePos, edge) - computeEdgeFactor(
            relativePos, edge);
    float velocity;
    if (focus < 0) {
      velocity = -interpolator.getInterpolation(-focus);
      velocity = clamp(velocity, -1, 1);
    } else if (focus > 0) {
      velocity = interpolator.getInterpolation(focus);
      velocity = clamp(velocity, -1, 1);
    } else {
      velocity = 0f;
    }
    if (velocity == 0) {
      return 0;
    } else {
      float vel = velocityFactor[direction];
      float min = minVelocity[direction];
      float max = maxVelocity[direction];
      float unit = vel * limitRange;
      return velocity > 0 ? clamp(unit * velocity, min, max)
              : -clamp(-unit * velocity, min, max);
    }
  }

  /**
   * Gives 1 at the boundary, falling linearly to 0 at distance edge: 50 into a 200 edge gives
   * 0.75. A zero edge returns 0 before dividing. Type 1 returns 1 past the boundary only while
   * scrolling.
   */
  public final float computeEdgeFactor(float relativePos, float edge) {
    if (edge == 0) {
      return 0;
    }
    switch (edgeType) {
      // Edge types 0 and 1 measure inside the edge; type 1 also keeps scrolling past it.
      case 0:
      case 1:
        if (relativePos < edge) {
          if (relativePos >= 0) {
            return 1f - relativePos / edge;
          } else if (isScrolling && edgeType == 1) {
            return 1f;
          }
        }
        break;

      // Edge type 2 measures outside the edge.
      case 2:
        if (relativePos < 0) {
          return relativePos / -edge;
        }
    }
    return 0f;
  }


  public static float clamp(float value, float min, float max) {
    if (value > max) {
      return max;
    }
    if (value < min) {
      return min;
    }
    return value;
  }

  /**
   * A scroll that has not run its first frame is dropped outright. Otherwise it ramps down from
   * now.
   */
  public final void updateAnimationState() {
    if (animationStartPending) {
      isScrolling = false;
    } else {
      animationState.updateScrollStop();
    }
  }

  public final boolean canScrollInDirection() {
    // Only the sign of targetY counts. A targetY of 0 gives NaN, which casts to 0 and returns
    // false.
    int direction = (int) (animationState.targetY / Math.abs(animationState.targetY));
    if (direction == 0) {
      return false;
    }
    // Works only when this is a ListViewAutoScroller; other subclasses fail the cast.
    ListView target = ((ListViewAutoScroller) this).listView;
    int itemCount = target.getCount();
    if (itemCount == 0) {
      return false;
    }
    int childCount = target.getChildCount();
    int firstPosition = target.getFirstVisiblePosition();
    if (direction > 0) {
      // Scrolling down is possible while items lie past the last visible child or that child is
      // clipped at the bottom.
      return firstPosition + childCount < itemCount
              || target.getChildAt(childCount - 1).getBottom() > target.getHeight();
    }
    return firstPosition > 0 || target.getChildAt(0).getTop() < 0;
  }


  /**
   * Values run from 0 to 0.5 while ramping up, and from 1 - amplitude to 1 while ramping down.
   * interpolateValue turns both ranges into a speed factor.
   */
  public static final class AnimationState {

    public float amplitude;

    public int rampUpDuration;
    public int rampDownDuration;
    public float targetX;
    public float targetY;
    public long startTime = Long.MIN_VALUE;
    public long previousTime = 0;

    public long stopTime = -1;
    // Ramp-down duration chosen by updateScrollStop().
    public int clampedElapsed;


    public final float getInterpolatedValue(long currentTime) {
      // Compute time since start
      if (currentTime < startTime) {
        return 0;
      }
      // Compute time since stop, if stopped
      long toStopTime = stopTime;
      if (toStopTime >= 0 && currentTime >= toStopTime) {
        float scaledValue = 1f - amplitude;
        float timeSinceStop = (currentTime - toStopTime) / (float) clampedElapsed;
        float endInterpolator = clamp(timeSinceStop, 0f, 1f) * amplitude;
        return scaledValue + endInterpolator;
      } else {
        float timeSinceStart = (currentTime - startTime) / (float) rampUpDuration;
        float startInterpolator = clamp(timeSinceStart, 0, 1) * .5f;
        return startInterpolator;
      }
    }


    /**
     * Starts ramping the scrolling down from the current time.
     */
    void updateScrollStop() {
      long currentTime = AnimationUtils.currentAnimationTimeMillis();
      // Ramp down for as long as the scrolling has been running, but at most
      // {@code rampDownDuration}.
      int elapsed = (int) (currentTime - startTime);
      // E.g. stopping after 200 ms with rampDownDuration 500 ramps down over 200 ms. A negative
      // elapsed time becomes 0.
      clampedElapsed = elapsed > rampDownDuration ? rampDownDuration
              : (Math.max(elapsed, 0));
      // Read before stopTime is set, so it yields the ramp-up value. Because interpolateValue is
      // symmetric about 0.5, starting at 1 - amplitude keeps the speed: amplitude 0.3 and 0.7 both
      // give 0.84.
      amplitude = getInterpolatedValue(currentTime);
      stopTime = currentTime;
    }

    /**
     * Multiplies ms since the last frame, the speed factor and targetY, then truncates. E.g. 16 ms
     * at factor 1 and 0.63 px/ms gives 10 px. previousTime is 0 until the first run.
     */
    private float getDeltaForNextFrame(long currentTime) {
      if (previousTime == 0) {
        throw (new RuntimeException("Cannot compute scroll delta before calling start()"));
      }
      // Multiply scroll velocity by the time interval since the last frame.
      float interpolation = getInterpolatedValue(currentTime);
      int delta =
              (int) ((currentTime - previousTime) * interpolateValue(interpolation) * targetY);
      previousTime = currentTime;
      return delta;
    }


    private float interpolateValue(float interpolation) {
      // The parabola 4x(1 - x) is 0 at 0 and at 1, and peaks at 1 when x is 0.5.
      return -4f * interpolation * interpolation + 4 * interpolation;
    }

  }


  /**
   * Runs once per frame and reposts itself until scrolling stops.
   */
  public final class ScrollRunnable implements Runnable {
    @Override
    public final void run() {
      if (!isScrolling) {
        return;
      }
      if (animationStartPending) {
        animationStartPending = false;
        long now = AnimationUtils.currentAnimationTimeMillis();
        animationState.startTime = now;
        animationState.stopTime = -1;
        animationState.previousTime = now;
        animationState.amplitude = 0.5f;
      }
      // Stop once the ramp-down has finished or the list cannot scroll any further.
      if (animationState.stopTime > 0
              && AnimationUtils.currentAnimationTimeMillis()
                  > animationState.stopTime + animationState.clampedElapsed
              || !canScrollInDirection()) {
        isScrolling = false;
        return;
      }

      // The first scrolling frame of a gesture sends ACTION_CANCEL to the view, so it stops
      // handling the held touch as its own.
      if (cancelPending) {
        cancelPending = false;
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
        view.onTouchEvent(event);
        event.recycle();
      }
      long time = AnimationUtils.currentAnimationTimeMillis();
      int delta = (int) animationState.getDeltaForNextFrame(time);
      ((ListViewAutoScroller) AutoScroller.this).listView.scrollListBy(delta);
      view.postOnAnimation(this);
    }

  }
}
