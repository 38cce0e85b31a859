/*
 * Runs one blocking font load as a Callable so it can be handed to an executor. The kind field
 * decides how payload becomes the request list passed to FontLoader.getFontSync, and whether a
 * failure is thrown or turned into a result code.
 */
package app.fonts;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.concurrent.Callable;

public final class FontLoadTask implements Callable {
    public final int kind;
    public final String name;
    public final Context context;
    public final Object payload;
    public final int style;

    public FontLoadTask(String name, Context context, Object payload, int style, int kind) {
        this.kind = kind;
        this.name = name;
        this.context = context;
        this.payload = payload;
        this.style = style;
    }

    @Override
    public final Object call() {
        // Kind 0 expects payload to hold a single FontRequest. Every other kind expects an
        // ArrayList of requests.
        switch (kind) {
            case 0:
                ArrayList list = new ArrayList(1);
                // A null payload makes requireNonNull throw NullPointerException before any
                // lookup, and nothing here catches it. A non-null request is wrapped in a
                // read-only one-element list.
                list.add(Objects.requireNonNull((FontRequest) this.payload));
                return FontLoader.getFontSync(this.name,
                        this.context,
                        Collections.unmodifiableList(list),
                        this.style);
            case 1:
            default:
                FontResult result;
                // The cast of payload sits inside the try, so a wrong payload type is also caught.
                try {
                    result = FontLoader.getFontSync(this.name,
                            this.context,
                            (ArrayList) this.payload,
                            this.style);
                } catch (Throwable e) {
                    // Any Throwable from the load becomes code -3, so this path never throws out
                    // of call.
                    result = new FontResult(-3);
                }
                return result;
        }
    }
}
