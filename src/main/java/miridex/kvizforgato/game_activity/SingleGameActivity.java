/*
 * Runs a single-player quiz of a set number of rounds on top of GameActivityCommon, with a Game
 * object holding the points and rounds. Each round runs showQuestion, then startDoingTask with a
 * timer, then an answer or onTimeOver, then onQuestionClosed and a good or bad answer popup; that
 * popup's button leads to onRoundEnd, which starts the next round or ends the game. After each
 * step the state is saved through SavedGameData, so onResume can restore a saved game at the
 * question with its remaining seconds or at the answer popup. At the end, a score that has a place
 * in the results is saved under a name the player types.
 */
package miridex.kvizforgato.game_activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import miridex.kvizforgato.R;
import miridex.kvizforgato.custom_views.BadAnswerPopup;
import miridex.kvizforgato.custom_views.BottomMessageBar;
import miridex.kvizforgato.custom_views.GameEndLayout;
import miridex.kvizforgato.custom_views.GoodAnswerPopup;
import miridex.kvizforgato.custom_views.QuestionLayout;
import miridex.kvizforgato.data.task.Table;
import miridex.kvizforgato.data.task.Task;
import miridex.kvizforgato.game.Game;
import miridex.kvizforgato.game.saved.SavedGameData;
import miridex.kvizforgato.results.ResultsData;
import miridex.kvizforgato.settings.SettingsData;
import miridex.kvizforgato.sound.SoundManager;

public class SingleGameActivity extends GameActivityCommon implements Game.GameListener, QuestionLayout.QuestionLayoutListener, GoodAnswerPopup.GoodAnswerPopupListener, BadAnswerPopup.BadAnswerPopupListener, GameEndLayout.GameEndLayoutListener {

    protected QuestionLayout questionLayout;
    protected UserViews userViews;

    protected GameEndLayout gameEndLayout;

    SingleGameViews singleGameViews;

    /**
     * Set only while the result dialog exists; the dialog's dismiss listener clears it.
     */
    EditText dialogEditText;

    Game game;

    /**
     * Guards the one-time setup in onResume, which runs on every resume; recreate builds a new
     * instance in which it is false again.
     */
    protected boolean initialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_game);

        // Task.ANSWER_TIME is static, so this setting applies to every Task used afterwards; with
        // no stored value, the array entry at index 2 is used.
        Task.ANSWER_TIME = SettingsData.SECONDS_TO_ANSWER_ARRAY[settings.getInt("seconds_to_answer", 2)];

        // The screen size is read here, before any popup needs it.
        loadScreenData();

        initViews();

    }

    private void initViews(){

        main = findViewById(R.id.main);
        questionLayout = findViewById(R.id.questionLayout);
        gameEndLayout = findViewById(R.id.gameEndLayout);

        questionLayout.init(this);

        bottomMessageBar = findViewById(R.id.bottomMessageBar);

        singleGameViews = new SingleGameViews(this);

        userViews = new UserViews(this);

    }

    @Override
    public Task getTask(){
        // Each call draws the next index from the shuffled list and loads that task from the
        // database.
        int index = getNextIndex();
        return Table.getTask(mDb, index);
    }

    @Override
    public void onResume(){
        super.onResume();

        if (!initialized){

            initialized = true;

            final SavedGameData.SaveState state;

            final int timerState;


            // A non-null result means a game was saved and not yet removed, and play continues
            // from it.
            SavedGameData.SingleGameWithState gameWithState = SavedGameData.getSavedSingleGame(this);

            if (gameWithState == null){
                state = null;
                timerState = 0;

                // The round count comes from the "TASK_COUNT" extra, or 10 when it is absent.
                int rounds = getIntent().getIntExtra("TASK_COUNT", 10);

                game = new Game(rounds, this);

            } else {
                timerState = gameWithState.timerState;
                state = gameWithState.saveState;
                game = gameWithState.singleGame;
            }

            singleGameViews.init(game);

            // The first question or restored step starts 750 ms after the first resume.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (state != null){
                        continueSavedGame(state, timerState);
                    } else {
                        showQuestion();
                    }
                }
            }, 750);

        }
    }

    /**
     * A positive score with a place in the results keeps the saved game until OK is pressed in the
     * name dialog; any other end removes it at once.
     */
    public void onLastRoundEnded() {

        int gamePoints = game.getPlayerPoints();

        gameEndLayout.show(gamePoints, this);

        if (gamePoints > 0 && ResultsData.isThereAPlaceForResult(this, gamePoints)){
            playSound(SoundManager.SoundType.NEW_RECORD);
            showResultDialog(gamePoints);
        } else {
            playSound(SoundManager.SoundType.GAME_ENDED);
            removeSavedGame();
        }
    }

    private void removeSavedGame(){
        SavedGameData.removeSavedGame(this);
    }

    private void showResultDialog(final int gamePoints){

        hideDialogIfPresent();

        LayoutInflater inflater = LayoutInflater.from(this);

        View dialogView = inflater.inflate(R.layout.result_name_dialog, null);

        dialogEditText = dialogView.findViewById(R.id.saveResultEditText);

        // The dialog cannot be cancelled and has only an OK button, so a player who closes it goes
        // through OK, which saves the result.
        dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        playSound(SoundManager.SoundType.TICK);

                        // An empty name becomes "Anonymous", and a name longer than 14 characters
                        // is cut, so a 20-character name keeps its first 14.
                        String name = dialogEditText.getText().toString();
                        if (name.equals("")){
                            name = "Anonymous";
                        } else if (name.length() > 14){
                            name = name.substring(0, 14);
                        }

                        ResultsData.saveResult(SingleGameActivity.this, name, gamePoints);

                        removeSavedGame();

                    }
                })
                .setCancelable(false)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        dialog = null;
                        dialogEditText = null;
                    }
                })
                .create();

        dialog.show();

    }

    public void showGoodAnswerPopup(int pointsGained) {
        GoodAnswerPopup goodAnswerPopup = (GoodAnswerPopup) LayoutInflater.from(this).inflate(R.layout.popup_good_answer, null);

        goodAnswerPopup.init(this, pointsGained);

        showPopupWindow(goodAnswerPopup);
    }


    public ConstraintLayout getMainLayout() {
        return main;
    }

    @Override
    public void saveGame(SavedGameData.SaveState state) {
        Log.d("DEBUG", "state: " + state.name());
        SavedGameData.saveSingleGame(this, state, game, Task.ANSWER_TIME);
    }

    /**
     * Saves DOING_TASK with the seconds left, so a restore after the half was used restarts the
     * timer from that value rather than the full time.
     */
    public void saveWithTimerState(int state) {
        Log.d("DEBUG", "timer state: " + state);
        SavedGameData.saveSingleGame(this, SavedGameData.SaveState.DOING_TASK, game, state);
    }

    @Override
    public void onGoodAnswerPopupClick() {
        // The popup closes 200 ms after the click and the round moves on at 500 ms, both timed
        // from the click.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissPopup();
            }
        }, 200);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onRoundEnd();
            }
        }, 500);
    }

    @Override
    public void onNewGameButtonClick() {
        // After 200 ms a new instance replaces this one, and its onResume checks for a saved game
        // again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recreate();
            }
        }, 200);
    }

    @Override
    public void onBadAnswerPopupButtonClick() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissPopup();
            }
        }, 200);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onRoundEnd();
            }
        }, 500);
    }

    public void showBadAnswerPopup(String goodAnswer, boolean outOfTime) {
        BadAnswerPopup badAnswerPopup = (BadAnswerPopup) LayoutInflater.from(this).inflate(R.layout.popup_bad_answer, null);

        badAnswerPopup.init(this, outOfTime, goodAnswer);

        showPopupWindow(badAnswerPopup);
    }

    protected void showQuestion(){
        // startRound comes first because showQuestionLayout reads the current task and points from
        // game.
        game.startRound();
        showQuestionLayout();
    }

    protected void showQuestionLayout(){
        // Saving before the timer starts means a restart during the question resumes it with the
        // full answer time.
        saveGame(SavedGameData.SaveState.DOING_TASK);
        startDoingTask(Task.ANSWER_TIME);
    }

    /**
     * startValue is the timer's starting seconds: Task.ANSWER_TIME for a new round, or the saved
     * remaining seconds on restore.
     */
    protected void startDoingTask(int startValue){
        userViews.setActive();

        userViews.startTimer(startValue);

        questionLayout.show(getGame().getCurrentTask(), getGame().getPointsToGetThisRound(), getGame().hasUsedHalf());
    }

    @Override
    public void onUsedHalf() {
        // The game records the used half first, so the save that follows includes it along with
        // the seconds left.
        getGame().onUsedHalf();
        saveWithTimerState(userViews.remainingSeconds);
    }

    protected void continueSavedGame(SavedGameData.SaveState state, int timerState){
        Log.d("DEBUG", "Init " + state.name());
        switch (state){
            case DOING_TASK: {
                // A restored question resumes with the saved seconds, not a full timer.
                startDoingTask(timerState);
                break;
            }
            case AFTER_GOOD_ANSWER: {
                // A restored good answer goes straight to the popup without
                // showAdOrIncrementCount, so it does not count toward an ad.
                doAfterGoodAnswer();
                break;
            }
            case AFTER_BAD_ANSWER:{
                doAfterBadAnswer(false);
                break;
            }
            case AFTER_TIME_OVER: {
                doAfterBadAnswer(true);
                break;
            }
        }
    }

    @Override
    public void onAnswerButtonClicked(boolean correct) {
        // Stops the timer, records the answer in game and saves the matching AFTER state, so a
        // restart shows that answer's popup.
        userViews.stopTimer();

        if (correct){
            getGame().onPlayerGuessedRight();
            saveGame(SavedGameData.SaveState.AFTER_GOOD_ANSWER);
        } else {
            getGame().onPlayerGuessedWrong();
            saveGame(SavedGameData.SaveState.AFTER_BAD_ANSWER);
        }
    }

    public void onTimeOver(){
        playSound(SoundManager.SoundType.ALARM);
        // A round lost on time counts as a wrong answer.
        getGame().onPlayerGuessedWrong();
        saveGame(SavedGameData.SaveState.AFTER_TIME_OVER);
        questionLayout.onTimeOver();
    }

    @Override
    public void onQuestionClosed(boolean good, boolean outOfTime) {
        if (good){

            // Only good answers closed here count toward the interstitial.
            showAdOrIncrementCount();

            doAfterGoodAnswer();
        } else {
            doAfterBadAnswer(outOfTime);
        }
    }

    @Override
    public Handler getHandler(){
        return handler;
    }

    protected void doAfterBadAnswer(boolean outOfTime){

        Log.d("DEBUG", "After bad answer");

        userViews.onRoundEnd();

        playSound(SoundManager.SoundType.ROUND_END_LOST);

        showBadAnswerPopup(game.getGoodAnswerString(), outOfTime);
    }

    protected void doAfterGoodAnswer() {

        Log.d("DEBUG", "After good answer");

        userViews.onRoundEnd();

        playSound(SoundManager.SoundType.GOOD_ANSWER_ASK);

        // The value becomes the floating "+N", while the counter shows the total from
        // game.getPlayerPoints.
        final int pointsGained = getGame().getPointsToGetThisRound();

        showGoodAnswerPopup(pointsGained);

        onGamePointsChanged(pointsGained);

    }

    private void onRoundEnd(){

        // After the last round the end layout appears; otherwise the round count goes up and the
        // next question starts.
        if (game.isLastRound()){
            onLastRoundEnded();
        } else {
            startNextRound();
        }
    }

    private void onGamePointsChanged(int pointsChanged){
        singleGameViews.showPointsAdded(pointsChanged);
        singleGameViews.changeGamePoints(game.getPlayerPoints());
    }

    private void startNextRound(){

        // The round index is incremented before the counter and the new question use it.
        game.incrementRoundCount();
        bottomMessageBar.showMessage(getResources().getString(R.string.nextRoundStarts), R.color.dark_blue_text, 2000);
        singleGameViews.changeRoundCount(game.getRoundIndex(), game.getRoundCount());

        showQuestion();
    }

    public Game getGame() {
        return game;
    }

}
