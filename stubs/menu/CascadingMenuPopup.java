// Stand-in (compile only) for appcompat's CascadingMenuPopup: nothing in the app runs it.
package menu;

import android.os.Handler;

import java.util.List;

public class CascadingMenuPopup {
    public Handler subMenuHoverHandler;
    public List<CascadingMenuInfo> showingMenus;
}
