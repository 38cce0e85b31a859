// Stand-in (compile only) for appcompat's SubMenuBuilder: nothing in the app runs it.
package menu;

public class SubMenuBuilder extends MenuBuilder {
    public MenuBuilder parentMenu;
    public MenuItemImpl item;
}
