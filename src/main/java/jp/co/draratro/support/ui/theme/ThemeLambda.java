/*
 * Captures the theme call's arguments so the composer can invoke
 * MobileConciergeAndroidmigratedTheme again with the same darkTheme, dynamicColor, content and
 * $default values.
 */
package jp.co.draratro.support.ui.theme;

import a7.Unit;

import e7.Function2;

import f7.Lambda;

import app.view.Composer;

final class ThemeLambda extends Lambda implements Function2 {
   final boolean $darkTheme;
   final boolean $dynamicColor;
   final Function2 $content;
   final int $$changed;
   final int $$default;

   ThemeLambda(boolean $darkTheme, boolean $dynamicColor, Function2 $content, int $changed, int $default) {
      super(2);
      this.$darkTheme = $darkTheme;
      this.$dynamicColor = $dynamicColor;
      this.$content = $content;
      this.$$changed = $changed;
      this.$$default = $default;
   }

   /**
    * Generic two-argument entry point: unboxes the int from a Number and delegates to the typed
    * overload.
    */
   public Object invoke(Object composer, Object changed) {
      this.invoke((Composer)composer, ((Number)changed).intValue());
      return Unit.INSTANCE;
   }

   public final void invoke(Composer $composer, int $changed) {
      // Rebuild the captured change flags for the restarted call
      int changedFlags = this.$$changed | 1;
      int lowBits = 0x12492492 & changedFlags;
      int highBits = 0x24924924 & changedFlags;
      // In each three-bit group from bit 1 upward, the low bit becomes low OR high and the high
      // bit becomes low AND high, while bits 0, 3, 6 and so on pass through. With $$changed = 4,
      // changedFlags is 5 and the mask passed on is 3.
      ThemeKt.MobileConciergeAndroidmigratedTheme(this.$darkTheme, this.$dynamicColor, this.$content, $composer, changedFlags & 0xc9249249 | (highBits >> 1 | lowBits) | lowBits << 1 & highBits, this.$$default);
   }
}
