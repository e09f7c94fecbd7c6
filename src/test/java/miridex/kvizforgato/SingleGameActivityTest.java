/*
 * Robolectric checks of a game reached through the menu: the round display against the database,
 * the pot and points, the half help, time over, the game end and stored result, resuming a left
 * game, an unreadable save, the ad after ten right answers, and how questions rotate. openGame
 * replays the intent the menu starts in a full activity lifecycle. answer taps a button and waits
 * until the question closes, and next closes the popup and waits for the new round.
 */
package miridex.kvizforgato;

import static miridex.kvizforgato.MainActivityTest.idle;
import static miridex.kvizforgato.MainActivityTest.played;
import static miridex.kvizforgato.MainActivityTest.popup;
import static miridex.kvizforgato.MainActivityTest.start;
import static miridex.kvizforgato.MainActivityTest.tap;
import static miridex.kvizforgato.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import miridex.kvizforgato.data.task.Task;
import miridex.kvizforgato.game_activity.SingleGameActivity;
import miridex.kvizforgato.results.ResultsData;

@RunWith(RobolectricTestRunner.class)
public class SingleGameActivityTest {

    /**
     * Same order as QuestionLayout's buttons, so ANSWERS[i] shows task.answers[i].
     */
    private static final int[] ANSWERS = {R.id.answer0, R.id.answer1, R.id.answer2, R.id.answer3};

    /**
     * Kept to pause, resume or destroy the game and to get the current activity.
     */
    private ActivityController<SingleGameActivity> controller;

    /** Opens the game that the menu starts, by New game and a length or by Continue. */
    static ActivityController<SingleGameActivity> openGame(MainActivity menu, int menuButton, int lengthIndex) {
        idle(3000); // the intro
        tap(menu, menuButton);
        // Continue opens no dialog, so lengthIndex matters only for New game.
        if (menuButton == R.id.newGameButton) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, lengthIndex, lengthIndex);
        }
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // setup runs create, start and resume on an activity built from the menu's intent.
        ActivityController<SingleGameActivity> controller = Robolectric.buildActivity(SingleGameActivity.class, intent).setup();
        idle(800);
        return controller;
    }

    private SingleGameActivity open(int menuButton, int lengthIndex) throws Exception {
        controller = openGame(start(), menuButton, lengthIndex);
        return controller.get();
    }

    private SingleGameActivity newGame() throws Exception {
        return open(R.id.newGameButton, 0);
    }

    private static Task task(SingleGameActivity game) {
        return game.getGame().getCurrentTask();
    }

    /** Taps the right or a wrong answer and waits for the popup. */
    private static void answer(SingleGameActivity game, boolean right) {
        int index = task(game).rightAnswerIndex;
        // The wrong pick is the next button round the four, so it never equals the right one:
        // right 3 taps answer0.
        game.findViewById(ANSWERS[right ? index : (index + 1) % 4]).performClick();
        // 1600 ms passes CLOSE_DELAY, which is 1500, so the question has closed and its popup can
        // be read.
        idle(1600);
    }

    /** Closes the popup; the next round starts. */
    private static void next() {
        popup().findViewById(R.id.popupButton).performClick();
        idle(600);
    }

    private static String rightAnswerInDatabase(SingleGameActivity game, String question) {
        // Reads the right answer straight from kviz.db by the question text, read-only; the first
        // matching row is used, and both the cursor and the database are closed.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(game.getDatabasePath("kviz.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT helyes_valasz FROM kviz WHERE kerdes = ?", new String[] {question})) {
            c.moveToFirst();
            return c.getString(0);
        } finally {
            db.close();
        }
    }

    private static int savedState(SingleGameActivity game) throws Exception {
        // Reads save_state from the JSON the game saved under single_game_saved.
        return new JSONObject(game.getSharedPreferences("SAVED", 0).getString("single_game_saved", null)).getInt("save_state");
    }

    @Test
    public void roundAsksADatabaseQuestionAndRightAnswersAddTheGrowingPot() throws Exception {
        SingleGameActivity game = newGame();
        Task task = task(game);
        assertEquals(task.question, text(game, R.id.questionTextView));
        for (int i = 0; i < 4; i++) {
            assertEquals(task.answers[i], text(game, ANSWERS[i]));
        }
        assertEquals(rightAnswerInDatabase(game, task.question), task.answers[task.rightAnswerIndex]);
        // A fresh game of the first length: pot 1000, round 1 of 10, and 60 seconds from the
        // default index 2.
        assertEquals("Tét: 1000 pont", text(game, R.id.potText));
        assertEquals("Kör: 1/10", text(game, R.id.roundCountView));
        assertEquals("60", text(game, R.id.timerView));
        idle(1000);
        // One second later the timer shows 59.
        assertEquals("59", text(game, R.id.timerView));

        answer(game, true);
        assertEquals("Helyes válasz!\n+1000 pont", text(popup(), R.id.popupText));
        assertEquals("Pontok: 1000", text(game, R.id.pointCountView));
        next();
        // The bottom message bar appears when the next round starts.
        assertEquals(View.VISIBLE, game.findViewById(R.id.bottomMessageBar).getVisibility());
        assertEquals("Indul a következő kör!", text(game, R.id.bottomMessageBar));
        assertEquals("Kör: 2/10", text(game, R.id.roundCountView));
        // The pot grows by 1000 for each right answer: 2000 in round 2, and the points then become
        // 1000 + 2000 = 3000.
        assertEquals("Tét: 2000 pont", text(game, R.id.potText));

        answer(game, true);
        assertEquals("Pontok: 3000", text(game, R.id.pointCountView));
        next();
        String rightAnswer = task(game).answers[task(game).rightAnswerIndex];
        answer(game, false);
        assertEquals("Rossz válasz!", text(popup(), R.id.popupTitle));
        assertTrue(text(popup(), R.id.popupText).contains(rightAnswer));
        // A wrong answer names the right one in the popup and leaves the points at 3000.
        assertEquals("Pontok: 3000", text(game, R.id.pointCountView));
        next();
        // After a wrong answer the pot falls back to 1000.
        assertEquals("Tét: 1000 pont", text(game, R.id.potText));
        assertEquals("Kör: 4/10", text(game, R.id.roundCountView));
    }

    @Test
    public void halfRemovesTwoWrongAnswersOnceUntilAWrongAnswer() throws Exception {
        SingleGameActivity game = newGame();
        View half = game.findViewById(R.id.halfButton);
        half.performClick();
        int hidden = 0;
        for (int i = 0; i < 4; i++) {
            boolean visible = game.findViewById(ANSWERS[i]).getVisibility() == View.VISIBLE;
            if (i == task(game).rightAnswerIndex) assertTrue(visible);
            if (!visible) hidden++;
        }
        // Exactly two answers must hide, the right one stays, and the half button locks.
        assertEquals(2, hidden);
        assertFalse(half.isEnabled());

        answer(game, true);
        next();
        // Still locked in the next round after a right answer.
        assertFalse(half.isEnabled());
        answer(game, false);
        next();
        // A wrong answer makes it usable again in the round after.
        assertTrue(half.isEnabled());
    }

    @Test
    public void timeOverPlaysAlarmAndLosesThePot() throws Exception {
        SingleGameActivity game = newGame();
        answer(game, true);
        next();
        // Round 2 has 60 s, so 61 s of idling lets the last tick fire: the alarm plays, the pot
        // drops to 0 and the saved state is 3.
        idle(61_000);
        assertTrue(played(game, R.raw.alarm));
        assertEquals(0, game.getGame().getPointsToGetThisRound());
        assertEquals(3, savedState(game));
        // The popup appears after CLOSE_DELAY.
        idle(1600);
        assertEquals("Lejárt az idő!", text(popup(), R.id.popupTitle));
        next();
        // The pot is back at 1000 in round 3.
        assertEquals("Tét: 1000 pont", text(game, R.id.potText));

        // Time runs out while the game is left; its popup waits, and is closed before the return.
        controller.pause();
        // 62.6 s covers the 60 s countdown and CLOSE_DELAY with margin; the popup is closed by
        // calling the listener method directly.
        idle(62_600);
        game.onBadAnswerPopupButtonClick();
        idle(600);
        controller.resume();
        // Resuming shows round 4, after the timed-out round 3.
        assertEquals("Kör: 4/10", text(game, R.id.roundCountView));
    }

    @Test
    public void gameEndShowsPointsStoresTheResultAndStartsANewGame() throws Exception {
        SingleGameActivity game = newGame();
        // Ten right answers earn 1000 + 2000 + ... + 10000 = 55000.
        for (int round = 0; round < 10; round++) {
            answer(game, true);
            next();
        }
        assertEquals(View.VISIBLE, game.findViewById(R.id.gameEndLayout).getVisibility());
        assertEquals("55000 pont", text(game, R.id.gameEndPoints));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.saveResultEditText)).setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        List<ResultsData.Result> results = ResultsData.getResults(game);
        // An emptied name is stored as Anonymous.
        assertEquals("Anonymous", results.get(0).name);
        assertEquals(55000, results.get(0).points);
        // The save is gone once the game ends.
        assertFalse(game.getSharedPreferences("SAVED", 0).contains("single_game_saved"));

        game.findViewById(R.id.gameEndNewGameButton).performClick();
        idle(1000);
        SingleGameActivity again = controller.get();
        assertEquals(View.GONE, again.findViewById(R.id.gameEndLayout).getVisibility());
        // New game hides the end screen and restarts at round 1 of 10.
        assertEquals("Kör: 1/10", text(again, R.id.roundCountView));
    }

    @Test
    public void longNamesAreCutAndEmptyScoresAskForNone() throws Exception {
        SingleGameActivity game = newGame();
        for (int round = 0; round < 10; round++) {
            // Only the last answer is right; after nine wrong answers the pot is 1000, so the
            // score is 1000.
            answer(game, round == 9);
            next();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.saveResultEditText)).setText("Kovács Jolán Erzsébet");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // A 21-character name is cut to its first 14 characters.
        assertEquals("Kovács Jolán E", ResultsData.getResults(game).get(0).name);

        // A second game, with every answer wrong.
        game = newGame();
        for (int round = 0; round < 10; round++) {
            answer(game, false);
            next();
        }
        assertEquals("0 pont", text(game, R.id.gameEndPoints));
        // With 0 points no name dialog shows, yet the end sound plays and the save is removed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(played(game, R.raw.game_ended));
        assertFalse(game.getSharedPreferences("SAVED", 0).contains("single_game_saved"));
    }

    @Test
    public void leftGameContinuesAtTheSameStepWithTheTimeLeft() throws Exception {
        SingleGameActivity game = newGame();
        answer(game, true);
        next();
        String question = task(game).question;
        // Five seconds pass in round 2 before the game is left and destroyed.
        idle(5000);
        controller.pause().stop().destroy();

        SingleGameActivity continued = open(R.id.continueButton, 0);
        assertEquals(question, text(continued, R.id.questionTextView));
        // Continue resumes the same question with 60 - 5 = 55 seconds, in round 2 with 1000
        // points.
        assertEquals("55", text(continued, R.id.timerView));
        assertEquals("Kör: 2/10", text(continued, R.id.roundCountView));
        assertEquals("Pontok: 1000", text(continued, R.id.pointCountView));

        answer(continued, false);
        // Left while the wrong-answer popup is up.
        controller.pause().stop().destroy();
        continued = open(R.id.continueButton, 0);
        // The continued game shows that popup again, and closing it moves on to round 3.
        assertEquals("Rossz válasz!", text(popup(), R.id.popupTitle));
        next();
        assertEquals("Kör: 3/10", text(continued, R.id.roundCountView));
    }

    @Test
    public void unreadableSaveStartsANewGame() throws Exception {
        MainActivityTest.saveAGame();
        SingleGameActivity game = open(R.id.continueButton, 0);
        // The {} save from saveAGame cannot be read, so a new game starts at round 1 with pot
        // 1000.
        assertEquals("Kör: 1/10", text(game, R.id.roundCountView));
        assertEquals("Tét: 1000 pont", text(game, R.id.potText));
    }

    @Test
    public void adIsShownAfterEveryTenRightAnswers() throws Exception {
        SingleGameActivity game = open(R.id.newGameButton, 1);
        // Length index 1 gives 25 rounds.
        assertEquals("Kör: 1/25", text(game, R.id.roundCountView));
        for (int round = 0; round < 9; round++) {
            answer(game, true);
            next();
        }
        // No InterstitialAd log appears after nine right answers; the tenth writes one.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
        answer(game, true);
        assertFalse(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
    }

    @Test
    public void questionsDoNotRepeatUntilAllHaveBeenAsked() throws Exception {
        SingleGameActivity game = newGame();
        Set<String> asked = new HashSet<>();
        asked.add(task(game).question);
        // Each getTask call must give a question not asked before, until 37 differ; then
        // questionsArray is stored as [] and getTask still returns a task.
        while (asked.size() < 37) {
            assertTrue(asked.add(game.getTask().question));
        }
        assertEquals("[]", game.getSharedPreferences("question_prefs", 0).getString("questionsArray", null));
        assertNotNull(game.getTask());
    }
}
