// Stand-in (compile only) for appcompat's ActionMenuPresenter: nothing in the app runs it.
package widget;

import menu.MenuBuilder;
import menu.MenuPresenterCallback;

public class ActionMenuPresenter {
    public MenuPresenterCallback callback;
    public MenuBuilder menu;
}
