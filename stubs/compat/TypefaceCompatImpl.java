// Stand-in (compile only) for a decompiled multi-role library class built from a kind number: nothing in the app runs it.
package compat;

public class TypefaceCompatImpl {
    public TypefaceCompatImpl(int kind) {
    }
}
