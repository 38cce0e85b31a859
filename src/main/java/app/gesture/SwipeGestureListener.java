/*
 * Decides each fling's direction on the detector's axis and matches the detector's shared
 * pendingEvents list against the start of its directions list. A mismatch clears the pending
 * flings, a full match clears them and calls the listener, and a partial match posts delayedRunner
 * again; each fling first removes the earlier post.
 */
package app.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns flings into swipe directions on the detector's axis and tells its listener when they
 * make up the detector's whole sequence.
 */
public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    /** Time allowed between two swipes of one sequence. */
    private static final long SEQUENCE_TIMEOUT_MS = 1000;

    private final SwipeDetector detector;

    public SwipeGestureListener(SwipeDetector detector) {
        this.detector = detector;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true lets the detector's onTouchEvent report the down as handled.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Without a first event there is no start point to compare, so the fling is left
        // unhandled.
        if (e1 == null) {
            return false;
        }
        SwipeDirection direction;
        if (detector.axis == SwipeAxis.HORIZONTAL) {
            // Only a strict increase counts as RIGHT, so equal coordinates give LEFT (and UP
            // below).
            direction = e2.getX() > e1.getX() ? SwipeDirection.RIGHT : SwipeDirection.LEFT;
        } else {
            direction = e2.getY() > e1.getY() ? SwipeDirection.DOWN : SwipeDirection.UP;
        }
        detector.handler.removeCallbacks(detector.delayedRunner);
        detector.pendingEvents.add(direction);
        int count = detector.pendingEvents.size();
        // For directions [LEFT, RIGHT] and pending [LEFT, LEFT], count 2 and the prefix [LEFT,
        // RIGHT] differs, so both flings are dropped and the second LEFT does not start a new
        // sequence.
        if (count > detector.directions.size()
                || !detector.directions.subList(0, count).equals(detector.pendingEvents)) {
            detector.pendingEvents.clear();
        } else if (count == detector.directions.size()) {
            detector.pendingEvents.clear();
            detector.listener.onGestureDetected();
        } else {
            detector.handler.postDelayed(detector.delayedRunner, SEQUENCE_TIMEOUT_MS);
        }
        return true;
    }
}
