/*
 * A TextView made in code: its one constructor takes only a Context and sets the default bold
 * typeface.
 */
package miridex.kvizforgato.custom_views;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class BoldTextView extends TextView {

    public BoldTextView(Context context) {
        super(context);
        setTypeface(Typeface.DEFAULT_BOLD);
    }
}
