// Stand-in (compile only) for a decompiled multi-role library class (an EditText helper where TypedHolder names it): nothing in the app runs it.
package textview;

import android.widget.EditText;

public class EditTextHelper {
    public EditTextHelper(EditText editText, int kind) {
    }
}
