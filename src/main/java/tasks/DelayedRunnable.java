package tasks;

import app.gesture.SwipeDetector;

/**
 * A task run later on a handler; its kind says what it does to its target. Kind 18: the swipe
 * sequence timed out, so the detector's pending swipes are dropped.
 */
public final class DelayedRunnable implements Runnable {

    private final int kind;
    private final Object target;

    /**
     * The target may still be under construction: it is only read when the task runs.
     */
    public DelayedRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 18) {
            ((SwipeDetector) target).pendingEvents.clear();
        }
    }
}
