package app.gesture;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * スレッド保持用クラス。
 */
public abstract class ThreadHolder {
    /** メインスレッドのハンドラー */
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /** バックグラウンド用エグゼキューター */
    public static final ThreadPoolExecutor BACKGROUND_EXECUTOR = new ThreadPoolExecutor(8, 8, 60000L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
}
