/*
 * Builds one Typography when the class loads, from a single TextStyle using FontFamily.o, and
 * returns that same instance from getTypography on every call.
 */
package jp.co.draratro.support.ui.theme;

import e3.TextUnitKt;

import s.Typography;

import y.TextStyle;

import z.FontFamily;

public final class TypeKt {
   private static final Typography Typography;

   public static final Typography getTypography() {
      return Typography;
   }

   static {
      FontFamily fontFamily = FontFamily.o;
      TextStyle textStyle = new TextStyle(TextUnitKt.n(16), fontFamily, TextUnitKt.m(0.5), TextUnitKt.n(24), 16645977);
      Typography = new Typography(textStyle, 32255);
   }
}
