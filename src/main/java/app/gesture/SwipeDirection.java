package app.gesture;

/**
 * スワイプ方向。
 * 各スワイプによる処理はこの方向をもとに判断すること。
 */
public enum SwipeDirection {
    /** 右から左 */
    LEFT,
    /** 左から右 */
    RIGHT,
    /** 下から上 */
    UP,
    /** 上から下 */
    DOWN
}
