// Stand-in (compile only) for appcompat's CascadingMenuPopup.CascadingMenuInfo: nothing in the app runs it.
package menu;

public class CascadingMenuInfo {
    public MenuBuilder menu;
}
