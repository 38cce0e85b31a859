/*
 * Thread-safe set of listeners that also exposes a proxy implementing the listener interface. A
 * call on the proxy runs synchronously on each listener present at that moment.
 */
package app.gesture;

import java.lang.reflect.Proxy;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * リスナーを管理する同期リストのサブクラス。
 *
 * @param <L> リスナーの型
 */
public class ListenerSet<L> extends CopyOnWriteArraySet<L> {
    /**
     * プロキシリスナー。呼び出すと登録済みの全リスナーに実行を委譲する。
     */
    public final L proxy;

    /**
     * コンストラクタ。
     *
     * @param listenerClass リスナーのクラスインスタンス
     */
    public ListenerSet(Class<L> listenerClass) {
        super();
        // listenerClass must be an interface, or Proxy.newProxyInstance throws
        // IllegalArgumentException.
        this.proxy = (L)Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass}, new ListenerProxyHandler(this, DispatchMode.SYNCHRONOUS));
    }

    /**
     * プロキシリスナーを返す。
     */
    public L proxy() {
        return proxy;
    }
}
