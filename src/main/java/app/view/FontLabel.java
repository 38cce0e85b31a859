/*
 * Final subclass of FontTextViewBase with no members of its own.
 */
package app.view;

import widget.FontTextViewBase;

public final class FontLabel extends FontTextViewBase {
}
