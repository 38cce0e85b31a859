// Stand-in (compile only) for appcompat's delayed submenu-hover action: nothing in the app runs it.
package menu;

import widget.MenuItemHoverListener;

public class MenuRunnable implements Runnable {
    public MenuRunnable(MenuItemHoverListener listener, CascadingMenuInfo nextInfo, MenuItemImpl item, MenuBuilder menu, int kind) {
    }

    @Override
    public void run() {
    }
}
