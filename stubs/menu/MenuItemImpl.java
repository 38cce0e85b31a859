// Stand-in (compile only) for appcompat's MenuItemImpl: nothing in the app runs it.
package menu;

public class MenuItemImpl {
}
