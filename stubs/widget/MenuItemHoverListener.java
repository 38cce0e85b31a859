// Stand-in (compile only) for appcompat's MenuItemHoverListener: nothing in the app runs it.
package widget;

import android.view.MenuItem;

import menu.MenuBuilder;
import menu.MenuItemImpl;

public interface MenuItemHoverListener {
    void onItemHoverEnter(MenuBuilder menu, MenuItemImpl item);

    void onItemHoverExit(MenuBuilder menu, MenuItem item);
}
