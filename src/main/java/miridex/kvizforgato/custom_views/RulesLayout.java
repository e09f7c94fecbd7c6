/*
 * Only wires the close button to the listener's dismissPopup; the popup shows no data from code.
 */
package miridex.kvizforgato.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import miridex.kvizforgato.R;

/**
 * Rules popup; the text stands in rules_layout.
 */
public class RulesLayout extends LinearLayout {

    public RulesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run after inflation, as it finds closeButton by id.
     */
    public void init(final RulesLayoutListener listener) {
        findViewById(R.id.closeButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.dismissPopup();
            }
        });
    }

    public interface RulesLayoutListener {
        void dismissPopup();
    }
}
