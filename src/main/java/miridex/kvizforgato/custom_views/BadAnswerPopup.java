/*
 * Fills in the popup shown after a wrong or timed-out answer: outOfTime picks the title, the
 * goodAnswerWas format names the right answer, and the button hands its tap to the listener.
 */
package miridex.kvizforgato.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import miridex.kvizforgato.R;

public class BadAnswerPopup extends LinearLayout {

    public BadAnswerPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call after the layout is inflated, since it finds children by id; a second call overwrites
     * the texts and the button's single click listener.
     */
    public void init(final BadAnswerPopupListener listener, boolean outOfTime, String goodAnswer) {
        TextView title = findViewById(R.id.popupTitle);
        title.setText(outOfTime ? R.string.timeOver : R.string.wrongAnswer);
        TextView text = findViewById(R.id.popupText);
        text.setText(getResources().getString(R.string.goodAnswerWas, goodAnswer));
        findViewById(R.id.popupButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onBadAnswerPopupButtonClick();
            }
        });
    }

    public interface BadAnswerPopupListener {
        void onBadAnswerPopupButtonClick();
    }
}
