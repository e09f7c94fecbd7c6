/*
 * Fills the end screen with the final points through the gameEndPoints format, wires its new-game
 * button to the listener, and only then makes the layout visible.
 */
package miridex.kvizforgato.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import miridex.kvizforgato.R;

/**
 * End screen, laid over the game when the last round ends.
 */
public class GameEndLayout extends LinearLayout {

    public GameEndLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This class never hides the layout again; each call just replaces the points text and the
     * button's one click listener.
     */
    public void show(int points, final GameEndLayoutListener listener) {
        TextView pointsText = findViewById(R.id.gameEndPoints);
        pointsText.setText(getResources().getString(R.string.gameEndPoints, points));
        findViewById(R.id.gameEndNewGameButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onNewGameButtonClick();
            }
        });
        setVisibility(VISIBLE);
    }

    public interface GameEndLayoutListener {
        void onNewGameButtonClick();
    }
}
