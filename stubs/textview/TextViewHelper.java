// Stand-in (compile only) for appcompat's TextView helper: nothing in the app runs it.
package textview;

import android.widget.TextView;

public class TextViewHelper {
    public TextViewHelper(TextView textView) {
    }
}
