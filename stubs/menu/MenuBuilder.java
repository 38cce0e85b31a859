// Stand-in (compile only) for appcompat's MenuBuilder: nothing in the app runs it.
package menu;

public class MenuBuilder {
    public MenuBuilder getRootMenu() {
        return null;
    }

    public void close(boolean allMenusAreClosing) {
    }
}
