package app.gesture;

/**
* スワイプ方向軸
*/
public enum SwipeAxis {
   /**
    * 水平方向
    */
   HORIZONTAL,
   /**
    * 垂直方向
    */
   VERTICAL
}
