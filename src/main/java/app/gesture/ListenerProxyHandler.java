/*
 * Handles calls made on a dynamic listener proxy. Each call, including Object methods such as
 * toString, is handed with the listener set to the chosen DispatchMode. The handler then returns a
 * default for the method's return type instead of any listener's result, since invokeOnEach
 * discards those results and a posted call may not have run yet.
 */
package app.gesture;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * リスナー用プロキシハンドラー。
 */
public final class ListenerProxyHandler implements InvocationHandler {
    /**
     * リスナー群。
     */
    public final ListenerSet listeners;

    /**
     * ディスパッチモード。
     * Note: {@link ListenerSet}からは{@link DispatchMode#SYNCHRONOUS}が設定される。
     */
    public final DispatchMode dispatcher;

    /**
     * コンストラクタ。
     * @param listeners リスナー群
     * @param dispatcher ディスパッチモード
     */
    public ListenerProxyHandler(ListenerSet listeners, DispatchMode dispatcher) {
        // Keeps a reference to the live set, so listeners added or removed later affect later
        // calls.
        this.listeners = listeners;
        this.dispatcher = dispatcher;
    }

    /**
     * リスナーをプロキシ中継する。
     * 戻り値で何を返すかは、メソッドによって自動判定して以下のように変換して返す。
     * <ul>
     * <li>void: null
     * <li>boolean: false
     * <li>char: \0
     * <li>byte: 0
     * <li>short: 0
     * <li>int: 0
     * <li>long: 0
     * <li>float: 0
     * <li>double: 0
     * <li>それ以外は全てnull
     * </ul>
     */
    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
        // リスナーメソッドを実行する
        dispatcher.invoke(listeners, method, args, ListenerInvoker.INSTANCE);

        // 戻り値の型に合わせて必要そうな値を返す
        Class<?> returnType = method.getReturnType();
        //noinspection ConstantConditions
        if(returnType.isPrimitive() && returnType != void.class && returnType != Void.class) {
            // A primitive return type needs a non-null value, because the proxy unboxes it. A null
            // for an int method would throw NullPointerException in the caller. Example: an int
            // method gets 0, a boolean method false.
            if(returnType == boolean.class || returnType == Boolean.class) return false;
            if(returnType == int.class || returnType == Integer.class) return 0;
            if(returnType == long.class || returnType == Long.class) return 0L;
            if(returnType == char.class || returnType == Character.class) return '\0';
            if(returnType == byte.class || returnType == Byte.class) return (byte)0;
            if(returnType == short.class || returnType == Short.class) return (short)0;
            if(returnType == float.class || returnType == Float.class) return 0F;
            if(returnType == double.class || returnType == Double.class) return 0.0;
        }
        // Reached for void methods and every reference type, including String, so those all get
        // null.
        return null;
    }
}
