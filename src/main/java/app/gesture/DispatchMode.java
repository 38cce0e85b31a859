/*
 * Decides on which thread a reflective listener call runs for every listener in a set. SYNCHRONOUS
 * calls ListenerInvoker.invokeOnEach directly. The other modes wrap the call in a DispatchTask and
 * then run it inline, post it to ThreadHolder.MAIN_HANDLER or queue it on
 * ThreadHolder.BACKGROUND_EXECUTOR. The choice depends on whether the current thread is the main
 * looper's thread. The notifier argument is only passed on into DispatchTask.
 */
package app.gesture;

import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Set;

/**
 * ディスパッチモード。
 * リスナーに対する処理の実行タイミングを決める。
 */
public enum DispatchMode {
    /**
     * 同期。呼び出し元と同じスレッドで同期的にメッセージを振り分ける。
     * これがデフォルトのモード。
     */
    SYNCHRONOUS {
        @Override
        public void invoke(Set<?> listeners, Method method, Object[] args, ListenerInvoker notifier) {
            // Runs on the caller's thread. invokeOnEach swallows listener exceptions, so none
            // reach the caller.
            ListenerInvoker.invokeOnEach(listeners, method, args);
        }
    },

    /**
     * メイン（UI）スレッド優先。既にメインスレッドであればそのまま即座に実行、
     * そうでなければメインスレッドに対して即時メッセージ送信による処理を行う。
     */
    ON_UI_THREAD {
        @Override
        public void invoke(Set<?> listeners, Method method, Object[] args, ListenerInvoker notifier) {
            Runnable runnable = new DispatchTask(notifier, listeners, method, args, 0);
            // On the main thread the listeners finish before invoke returns. From any other thread
            // the task is posted and invoke returns at once.
            if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
                // An Exception from run is logged under the tag "DispatchMode" instead of being
                // thrown; Errors still propagate.
                try { runnable.run(); } catch(Exception e) { Log.e("DispatchMode", e.toString()); }
            }
            else {
                ThreadHolder.MAIN_HANDLER.post(runnable);
            }
        }
    },

    /**
     * メイン（UI）スレッドへのメッセージ投稿。
     * メインスレッドであるかどうかは問わず、メインスレッドにメッセージ投稿し、その後に処理を行う。
     */
    POST_ON_UI_THREAD {
        @Override
        public void invoke(Set<?> listeners, Method method, Object[] args, ListenerInvoker notifier) {
            Runnable runnable = new DispatchTask(notifier, listeners, method, args, 1);
            // The task is posted even from the main thread, so it runs only after the current
            // message has finished.
            ThreadHolder.MAIN_HANDLER.post(runnable);
        }
    },

    /**
     * メイン（UI）スレッド排除。既にメインスレッドであればバックグラウンドスレッドに処理を移譲、
     * そうでなければそのまま即時実行する。
     */
    OFF_UI_THREAD {
        @Override
        public void invoke(Set<?> listeners, Method method, Object[] args, ListenerInvoker notifier) {
            Runnable runnable = new DispatchTask(notifier, listeners, method, args, 2);
            // From the main thread the work moves to the background pool. From any other thread it
            // runs inline on that thread.
            if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
                ThreadHolder.BACKGROUND_EXECUTOR.execute(runnable);
            }
            else {
                try { runnable.run(); } catch(Exception e) { Log.e("DispatchMode", e.toString()); }
            }
        }
    },

    /**
     * 非同期。とりあえずバックグラウンドスレッドに処理を移譲する。
     */
    ASYNCHRONOUS {
        @Override
        public void invoke(Set<?> listeners, Method method, Object[] args, ListenerInvoker notifier) {
            Runnable runnable = new DispatchTask(notifier, listeners, method, args, 3);
            // Always queued; the pool has 8 threads, so separate calls may run concurrently and in
            // any order.
            ThreadHolder.BACKGROUND_EXECUTOR.execute(runnable);
        }
    };

    /**
     * このメソッドを呼ぶことによって、メソッドが呼び出される。
     * @param listeners リスナ一覧
     * @param method リスナーメソッドのインスタンス
     * @param args リスナーメソッドの引数
     * @param notifier リスナーメソッドの実行者
     */
    public abstract void invoke(Set<?> listeners, Method method, Object[] args, ListenerInvoker notifier);
}
