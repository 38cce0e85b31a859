// Stand-in (compile only) for appcompat's MenuPresenter.Callback: nothing in the app runs it.
package menu;

public interface MenuPresenterCallback {
    void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing);

    boolean onOpenSubMenu(MenuBuilder subMenu);
}
