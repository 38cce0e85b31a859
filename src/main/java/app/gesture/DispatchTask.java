package app.gesture;

import java.lang.reflect.Method;
import java.util.Set;

/**
 * プロキシリスナーに対するLooper対応版。
 * リスナーメソッドの呼び出しをRunnableとして実行する。
 */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final ListenerInvoker notifier;
    public final Set targets;
    public final Method method;
    public final Object[] args;

    public DispatchTask(ListenerInvoker notifier, Set targets, Method method, Object[] args, int kind) {
        this.kind = kind;
        this.notifier = notifier;
        this.targets = targets;
        this.method = method;
        this.args = args;
    }

    @Override
    public final void run() {
        // kind records the creating mode (0 ON_UI_THREAD, 1 POST_ON_UI_THREAD, 2 OFF_UI_THREAD, 3
        // ASYNCHRONOUS); every kind runs the same, since the thread was already chosen before run.
        ListenerInvoker.invokeOnEach(this.targets, this.method, this.args);
    }
}
