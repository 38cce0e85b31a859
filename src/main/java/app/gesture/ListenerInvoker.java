/*
 * Calls one reflective Method on each listener in a set, in the set's iteration order, on the
 * current thread, and discards return values.
 */
package app.gesture;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Set;

/**
 * リスナーの処理を行うクラス。
 */
public final class ListenerInvoker {
    public static final ListenerInvoker INSTANCE = new ListenerInvoker();

    /**
     * 渡された全リスナーに対してメソッドを実行する。
     * 処理そのものは同じスレッドで行う。
     * @param listeners リスナ一覧
     * @param method リスナーメソッドのインスタンス
     * @param args リスナーメソッドの引数
     */
    public static void invokeOnEach(Set listeners, Method method, Object[] args) {
        if(!listeners.isEmpty()) {
            Iterator iterator = listeners.iterator();
            while(iterator.hasNext()) {
                try {
                    // Any Exception from a listener, including an InvocationTargetException
                    // wrapper, is dropped so the remaining listeners still run.
                    method.invoke(iterator.next(), args);
                } catch(Exception ignored) {
                }
            }
        }
    }
}
