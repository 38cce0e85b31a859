/*
 * Callback with one no-argument method, run when a gesture is detected.
 */
package app.gesture;

public interface GestureListener {
    /**
     * ジェスチャーを検知した時に呼び出される。
     */
    void onGestureDetected();
}
