/*
 * Fills the popup shown after a right answer with the points gained, through the pointsGained
 * format, and passes its button tap to the listener.
 */
package miridex.kvizforgato.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import miridex.kvizforgato.R;

public class GoodAnswerPopup extends LinearLayout {

    public GoodAnswerPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs the inflated children popupText and popupButton; calling it again replaces the text
     * and the one click listener.
     */
    public void init(final GoodAnswerPopupListener listener, int pointsGained) {
        TextView text = findViewById(R.id.popupText);
        text.setText(getResources().getString(R.string.pointsGained, pointsGained));
        findViewById(R.id.popupButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onGoodAnswerPopupClick();
            }
        });
    }

    public interface GoodAnswerPopupListener {
        void onGoodAnswerPopupClick();
    }
}
