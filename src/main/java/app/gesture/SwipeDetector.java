/*
 * Holds the configuration for swipe detection in an activity: the allowed directions, the axis,
 * the listener to notify and a GestureDetector. The detector's callbacks go to a
 * SwipeGestureListener built around this object. It also keeps a main-looper Handler, a
 * pending-events list, a DelayedRunnable bound to this instance and a mutable handled flag. All
 * other fields are final, so the configuration is fixed once constructed.
 */
package app.gesture;

import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.draratro.support.activity.BaseActivity;
import tasks.DelayedRunnable;

/**
 * Activityで使うスワイプ検出クラス。
 */
public final class SwipeDetector {
    /** 全く何もなし */
    public static final int NONE = 0;

    /**
     * 処理済みかどうか。
     */
    public boolean handled;

    /**
     * Raw list that starts empty; its element type is not restricted.
     */
    public final ArrayList pendingEvents = new ArrayList<>();

    /**
     * メインスレッドのハンドラー。
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DelayedRunnable delayedRunner = new DelayedRunnable(18, this);

    /**
     * スワイプを検出できる方向のリスト。
     */
    public final List directions;

    /**
     * リスナー。
     */
    public final GestureListener listener;

    /**
     * スワイプを検出できるAxis。
     */
    public final SwipeAxis axis;

    /**
     * タッチイベントを観測するためのジェスチャー検出器。
     */
    public final GestureDetector detector;

    /**
     * コンストラクタ。
     * @param context Context
     * @param directions 検出可能な方向群
     * @param axis 検出する方向軸
     * @param listener リスナー
     */
    public SwipeDetector(BaseActivity context, SwipeDirection[] directions, SwipeAxis axis, GestureListener listener) {
        // Arrays.asList returns a fixed-size view backed by the caller's array. Later writes to
        // that array show through here, and add or remove throws UnsupportedOperationException.
        this.directions = Arrays.asList(directions);
        this.listener = listener;
        this.axis = axis;
        // This GestureDetector constructor needs a thread with a Looper, such as the main thread.
        this.detector = new GestureDetector(context, new SwipeGestureListener(this));
    }
}
