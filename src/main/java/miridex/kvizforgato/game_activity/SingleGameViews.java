/*
 * Drives the point and round counters of the single-game screen and the floating "+N" label shown
 * when points are gained. A counter change shrinks the view to zero height over 150 ms, sets the
 * new text, then grows it back over 150 ms. The text comes from format strings chosen by
 * orientation, filled with the points, or with the round index and count.
 */
package miridex.kvizforgato.game_activity;

import android.graphics.Color;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import java.util.Locale;

import miridex.kvizforgato.R;
import miridex.kvizforgato.custom_views.BoldTextView;
import miridex.kvizforgato.game.Game;

public class SingleGameViews {

    SingleGameActivity activity;
    TextView gamePointCounter, roundCounter;
    boolean landscape;

    public SingleGameViews(SingleGameActivity activity) {
        this.activity = activity;

        landscape = activity.isLandscape();

        gamePointCounter = activity.findViewById(R.id.pointCountView);
        roundCounter = activity.findViewById(R.id.roundCountView);

    }

    public void init(Game game){
        setGamePointText(game.getPlayerPoints());
        setRoundCount(game.getRoundIndex(), game.getRoundCount());
    }

    public void changeGamePoints(final int value) {
        gamePointCounter.animate().setDuration(150).scaleY(0f).withEndAction(new Runnable() {
            @Override
            public void run() {
                setGamePointText(value);
                gamePointCounter.animate().setDuration(150).scaleY(1f);
            }
        });
    }

    public void changeRoundCount(final int roundIndex, final int roundCount){

        roundCounter.animate().setDuration(150).scaleY(0f).withEndAction(new Runnable() {
            @Override
            public void run() {
                setRoundCount(roundIndex, roundCount);
                roundCounter.animate().setDuration(150).scaleY(1f);
            }
        });
    }

    private void setGamePointText(int value){
        String text = String.format(Locale.getDefault(), activity.getResources().getString(landscape ? R.string.pointCounterSingleGameLand : R.string.pointCounterSingleGame), value);
        gamePointCounter.setText(text);
    }

    private void setRoundCount(int roundIndex, int roundCount){
        String text = String.format(Locale.getDefault(), activity.getResources().getString(landscape ? R.string.roundCounterSingleGameLand : R.string.roundCounterSingleGame), roundIndex, roundCount);
        roundCounter.setText(text);
    }

    public void showPointsAdded(final int pointsChanged){

        // The label is added to the main layout at the counter's position, grows from scale 0 to
        // 2.5 while fading out over 2500 ms, and removes itself when the animation ends.
        final TextView view = getTextView(pointsChanged);
        Point coords = getTvCoords();

        view.setTranslationX(coords.x);
        view.setTranslationY(coords.y);

        activity.getMainLayout().addView(view);

        view.animate().setDuration(2500).scaleX(2.5f).scaleY(2.5f)
                .setInterpolator(new DecelerateInterpolator())
                .alpha(0f).withEndAction(new Runnable() {
            @Override
            public void run() {
                activity.getMainLayout().removeView(view);
            }
        });

    }

    private TextView getTextView(int pointsChanged){
        TextView view = new BoldTextView(activity);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        view.setTextColor(Color.WHITE);
        view.setShadowLayer(3f, -2f, -2f, Color.BLACK);
        view.setText("+" + pointsChanged);

        // It starts at scale 0, so the label grows from nothing.
        view.setScaleY(0);
        view.setScaleX(0);

        return view;
    }

    /**
     * Example: a counter at window position (100, 40) with width 200 and height 50 gives (200, 40)
     * in portrait and (200, -10) in landscape, one counter height higher.
     */
    private Point getTvCoords(){

        int[] coords = new int[2];
        gamePointCounter.getLocationInWindow(coords);

        return new Point(coords[0] + gamePointCounter.getWidth() / 2, activity.landscape ? coords[1] - gamePointCounter.getHeight() : coords[1]);
    }

}
