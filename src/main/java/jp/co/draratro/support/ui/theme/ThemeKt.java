/*
 * Defines the app's two color schemes and its composable theme entry point. DarkColorScheme mixes
 * ColorKt's 80-shade colors with ColorDarkTokens, and LightColorScheme is built from ColorKt's
 * 40-shade colors through ColorSchemeKt.a. The theme method checks that content is present and
 * folds its $changed and $default bit masks into a working $dirty mask.
 */
package jp.co.draratro.support.ui.theme;

import e7.Function2;

import f7.Intrinsics;

import s.ColorScheme;

import s.ColorSchemeKt;

import t.ColorDarkTokens;

import app.view.Composer;

public final class ThemeKt {
   /**
    * Purple80 fills both the first slot and the slot after OnSurfaceVariant, PurpleGrey80 the
    * sixth and Pink80 the tenth; every other slot takes its ColorDarkTokens value.
    */
   private static final ColorScheme DarkColorScheme = new ColorScheme(ColorKt.getPurple80(), ColorDarkTokens.OnPrimary, ColorDarkTokens.PrimaryContainer, ColorDarkTokens.OnPrimaryContainer, ColorDarkTokens.InversePrimary, ColorKt.getPurpleGrey80(), ColorDarkTokens.OnSecondary, ColorDarkTokens.SecondaryContainer, ColorDarkTokens.OnSecondaryContainer, ColorKt.getPink80(), ColorDarkTokens.OnTertiary, ColorDarkTokens.TertiaryContainer, ColorDarkTokens.OnTertiaryContainer, ColorDarkTokens.Background, ColorDarkTokens.OnBackground, ColorDarkTokens.Surface, ColorDarkTokens.OnSurface, ColorDarkTokens.SurfaceVariant, ColorDarkTokens.OnSurfaceVariant, ColorKt.getPurple80(), ColorDarkTokens.InverseSurface, ColorDarkTokens.InverseOnSurface, ColorDarkTokens.Error, ColorDarkTokens.OnError, ColorDarkTokens.ErrorContainer, ColorDarkTokens.OnErrorContainer, ColorDarkTokens.Outline, ColorDarkTokens.OutlineVariant, ColorDarkTokens.Scrim, ColorDarkTokens.SurfaceBright, ColorDarkTokens.SurfaceDim, ColorDarkTokens.SurfaceContainer, ColorDarkTokens.SurfaceContainerHigh, ColorDarkTokens.SurfaceContainerHighest, ColorDarkTokens.SurfaceContainerLow, ColorDarkTokens.SurfaceContainerLowest);
   /**
    * Only the first, sixth and tenth arguments carry colors here; the remaining long arguments are
    * passed as 0L, followed by the two trailing ints.
    */
   private static final ColorScheme LightColorScheme = ColorSchemeKt.a(ColorKt.getPurple40(), 0L, 0L, 0L, 0L, ColorKt.getPurpleGrey40(), 0L, 0L, 0L, ColorKt.getPink40(), 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, -546, 15);

   public static final void MobileConciergeAndroidmigratedTheme(boolean darkTheme, boolean dynamicColor, Function2 content, Composer $composer, int $changed, int $default) {
      Intrinsics.checkNotNullParameter(content, "content");
      $composer.a();

      int $dirty;
      if (($changed & 14) == 0) {
         if (($default & 1) == 0) {
            throw null;
         }
         $dirty = $changed | 2;
      } else {
         $dirty = $changed;
      }

      // Bits 2 and 4 of $default add 48 and 384 to $dirty respectively, so $default = 6 adds 432
      // in total.
      if (($default & 2) != 0) {
         $dirty |= 48;
      } else if (($changed & 112) == 0) {
         throw null;
      }

      if (($default & 4) != 0) {
         $dirty |= 384;
      } else if (($changed & 896) == 0) {
         throw null;
      }

      int skipFlags = $dirty & 731;
      throw null;
   }
}
