/*
 * Holds six fixed theme colors, each converted once through v4.ColorKt.Color when the class loads
 * and then returned unchanged by its getter; ThemeKt reads them to build its dark and light color
 * schemes.
 */
package jp.co.draratro.support.ui.theme;

public final class ColorKt {
   private static final long Purple80;
   private static final long PurpleGrey80;
   private static final long Pink80;
   private static final long Purple40;
   private static final long PurpleGrey40;
   private static final long Pink40;

   public static final long getPink40() {
      return Pink40;
   }

   public static final long getPink80() {
      return Pink80;
   }

   public static final long getPurple40() {
      return Purple40;
   }

   public static final long getPurple80() {
      return Purple80;
   }

   public static final long getPurpleGrey40() {
      return PurpleGrey40;
   }

   public static final long getPurpleGrey80() {
      return PurpleGrey80;
   }

   static {
      // The static block runs before any getter can be called, so no getter can see an unset
      // value.
      Purple80 = v4.ColorKt.Color(4291869951L);
      PurpleGrey80 = v4.ColorKt.Color(4291609308L);
      Pink80 = v4.ColorKt.Color(4293900488L);
      Purple40 = v4.ColorKt.Color(4284895396L);
      PurpleGrey40 = v4.ColorKt.Color(4284636017L);
      Pink40 = v4.ColorKt.Color(4286403168L);
   }
}
