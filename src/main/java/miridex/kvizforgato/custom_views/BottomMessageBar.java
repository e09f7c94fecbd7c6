package miridex.kvizforgato.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * The bar at the bottom of the game screen: shows a message for a while, then hides.
 */
public class BottomMessageBar extends TextView {

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(INVISIBLE);
        }
    };

    public BottomMessageBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showMessage(String message, int colorRes, int millis) {
        setText(message);
        setTextColor(ContextCompat.getColor(getContext(), colorRes));
        setVisibility(VISIBLE);
        removeCallbacks(hide);
        postDelayed(hide, millis);
    }
}
