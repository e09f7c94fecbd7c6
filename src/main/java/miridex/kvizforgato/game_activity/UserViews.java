/*
 * startTimer shows the full count and posts tick on the activity's Handler. Each tick, a second
 * apart, lowers remainingSeconds and shows it. Then it either saves the value through
 * saveWithTimerState and posts itself again, or, at zero, calls onTimeOver and stops.
 */
package miridex.kvizforgato.game_activity;

import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import miridex.kvizforgato.R;

/**
 * The player's countdown. It ticks once a second on screen, saves the seconds left with every
 * tick, and tells the activity when the time is over.
 */
public class UserViews {

    private final SingleGameActivity activity;
    private final TextView timerView;

    int remainingSeconds;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remainingSeconds--;
            showRemainingSeconds();
            // From startTimer(60), the sixtieth tick reaches 0; no save and no repost follow, so
            // the chain ends there.
            if (remainingSeconds <= 0) {
                activity.onTimeOver();
            } else {
                activity.saveWithTimerState(remainingSeconds);
                activity.getHandler().postDelayed(this, 1000);
            }
        }
    };

    public UserViews(SingleGameActivity activity) {
        this.activity = activity;
        timerView = activity.findViewById(R.id.timerView);
    }

    public void setActive() {
        timerView.setVisibility(View.VISIBLE);
    }

    public void startTimer(int seconds) {
        // Drops a pending tick first, so a restart never leaves two chains counting down twice a
        // second.
        stopTimer();
        remainingSeconds = seconds;
        showRemainingSeconds();
        activity.getHandler().postDelayed(tick, 1000);
    }

    public void stopTimer() {
        activity.getHandler().removeCallbacks(tick);
    }

    public void onRoundEnd() {
        stopTimer();
        timerView.setVisibility(View.INVISIBLE);
    }

    private void showRemainingSeconds() {
        timerView.setText(String.format(Locale.getDefault(), "%d", remainingSeconds));
    }
}
