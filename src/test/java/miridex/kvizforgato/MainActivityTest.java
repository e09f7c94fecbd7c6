/*
 * Robolectric checks of the main menu: the intro animation, Continue shown only with a saved game,
 * the new-game length dialog, dropping or continuing a save, the results, settings and rules
 * popups and how they close, and click sounds. Its static helpers are shared with
 * SingleGameActivityTest. idle moves the main looper's clock, tap clicks and waits past the menu
 * delay, popup and text read what is shown, saveAGame writes a save, and played checks the sound
 * pool.
 */
package miridex.kvizforgato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import miridex.kvizforgato.game_activity.SingleGameActivity;
import miridex.kvizforgato.results.ResultsData;
import miridex.kvizforgato.sound.SoundManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static void idle(long millis) {
        // Runs what the main looper has scheduled within the given time; for example, idle(3000)
        // lets the intro finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static MainActivity start() throws Exception {
        return (MainActivity) StartApp.launch();
    }

    /** Taps a menu button; the menu handles the tap 100 ms later. */
    static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // 150 ms leaves a 50 ms margin over that delay.
        idle(150);
    }

    static View popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Null when no popup was opened or the latest one is dismissed, so closing can be checked
        // with assertNull.
        return popup != null && popup.isShowing() ? popup.getContentView() : null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity activity, int id) {
        // Searches the whole window through the decor view.
        return text(activity.getWindow().getDecorView(), id);
    }

    static void saveAGame() {
        // A save that only has to exist: Continue becomes visible, but
        // unreadableSaveStartsANewGame shows the game cannot resume from it; commit writes at
        // once, before the next start.
        RuntimeEnvironment.getApplication().getSharedPreferences("SAVED", 0).edit()
                .putString("single_game_saved", "{}").commit();
    }

    @Test
    public void startRunsIntroAndShowsContinueOnlyWithSave() throws Exception {
        MainActivity activity = start();
        View newGame = activity.findViewById(R.id.newGameButton);
        // Before the looper runs, the intro has not started: New game is turned edge-on, and
        // Continue is gone because there is no save.
        assertEquals(90f, newGame.getRotationY(), 0.01);
        assertEquals(View.GONE, activity.findViewById(R.id.continueButton).getVisibility());

        // After 3 s every intro animation has ended at its rest value.
        idle(3000);
        assertEquals(1f, activity.findViewById(R.id.title).getAlpha(), 0.01);
        assertEquals(1f, activity.findViewById(R.id.questionText).getAlpha(), 0.01);
        assertEquals(1f, activity.findViewById(R.id.wheel_bg).getScaleX(), 0.01);
        assertEquals(0f, newGame.getRotationY(), 0.01);
        assertEquals(0f, activity.findViewById(R.id.settingsButton).getTranslationX(), 0.01);
        assertEquals(0f, activity.findViewById(R.id.rulesButton).getTranslationY(), 0.01);

        saveAGame();
        assertEquals(View.VISIBLE, start().findViewById(R.id.continueButton).getVisibility());
    }

    @Test
    public void newGameDialogListsLengthsStartsGameOrCancels() throws Exception {
        MainActivity activity = start();
        tap(activity, R.id.newGameButton);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Six lengths; the first item holds 10 and the last holds 100.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("10 feladvány", list.getAdapter().getItem(0));
        assertEquals("100 feladvány", list.getAdapter().getItem(5));

        list.performItemClick(null, 2, 2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleGameActivity.class.getName(), started.getComponent().getClassName());
        // Item 2 starts SingleGameActivity with 35 in TASK_COUNT.
        assertEquals(35, started.getIntExtra("TASK_COUNT", 0));

        tap(activity, R.id.newGameButton);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        // The negative button only closes the dialog; no activity starts.
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void newGameWithSaveOffersContinueOrDroppingTheSave() throws Exception {
        saveAGame();
        MainActivity activity = start();
        tap(activity, R.id.newGameButton);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(100);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleGameActivity.class.getName(), started.getComponent().getClassName());
        // With a save, the neutral button continues it, so no TASK_COUNT is passed.
        assertFalse(started.hasExtra("TASK_COUNT"));

        tap(activity, R.id.newGameButton);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(400);
        // The positive button drops the save, hides Continue and then opens the length dialog; the
        // 400 ms wait gives that time.
        assertFalse(activity.getSharedPreferences("SAVED", 0).contains("single_game_saved"));
        assertEquals(View.GONE, activity.findViewById(R.id.continueButton).getVisibility());
        AlertDialog lengths = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(lengths.isShowing());
        assertEquals(6, lengths.getListView().getAdapter().getCount());
    }

    @Test
    public void resultsListBestFirstOrSaysThereAreNone() throws Exception {
        MainActivity activity = start();
        tap(activity, R.id.resultsButton);
        // With nothing stored, the popup shows the noResults text.
        assertEquals("Még nincs eredmény.", text(popup(), R.id.resultsText));
        // Closed directly, so the next tap opens a fresh popup that reads the new results.
        activity.dismissPopup();

        ResultsData.saveResult(activity, "Anna", 3000);
        ResultsData.saveResult(activity, "Béla", 6000);
        tap(activity, R.id.resultsButton);
        // The lower score was saved first, yet the list shows the best first, ranked from 1, with
        // no trailing newline.
        assertEquals("1. Béla: 6000 pont\n2. Anna: 3000 pont", text(popup(), R.id.resultsText));
    }

    @Test
    public void resultsKeepOnlyTheTenBest() throws Exception {
        MainActivity activity = start();
        // Ten results, from 1000 to 10000, fill the list.
        for (int points = 1000; points <= 10000; points += 1000) {
            ResultsData.saveResult(activity, "Anna", points);
        }
        // 1000 only ties the lowest and is refused; 1500 beats it.
        assertFalse(ResultsData.isThereAPlaceForResult(activity, 1000));
        assertTrue(ResultsData.isThereAPlaceForResult(activity, 1500));
        ResultsData.saveResult(activity, "Béla", 1500);
        List<ResultsData.Result> results = ResultsData.getResults(activity);
        assertEquals(10, results.size());
        assertEquals(10000, results.get(0).points);
        // The list stays at ten: 1000 is dropped and the new 1500 comes last.
        assertEquals("Béla", results.get(9).name);
    }

    @Test
    public void settingsSwitchSoundAtOnceAndKeepTheSecondsToAnswer() throws Exception {
        MainActivity activity = start();
        tap(activity, R.id.settingsButton);
        View settings = popup();
        CompoundButton sound = settings.findViewById(R.id.soundSwitch);
        assertTrue(sound.isChecked());
        RadioGroup seconds = settings.findViewById(R.id.secondsGroup);
        // Index 2 is checked by default.
        assertEquals(2, seconds.indexOfChild(seconds.findViewById(seconds.getCheckedRadioButtonId())));

        sound.performClick();
        // Switching sound off clears the activity's soundManager at once.
        assertNull(ReflectionHelpers.getField(activity, "soundManager"));
        seconds.getChildAt(0).performClick();
        SharedPreferences prefs = activity.getSharedPreferences("settings_prefs", 0);
        assertFalse(prefs.getBoolean("sound_on", true));
        // Both choices are stored as soon as they are made.
        assertEquals(0, prefs.getInt("seconds_to_answer", 2));

        MainActivity restarted = start();
        // A new menu reads sound_on as false and builds no SoundManager.
        assertNull(ReflectionHelpers.getField(restarted, "soundManager"));
        tap(restarted, R.id.settingsButton);
        sound = popup().findViewById(R.id.soundSwitch);
        assertFalse(sound.isChecked());
        sound.performClick();
        // Switching sound on again builds one.
        assertNotNull(ReflectionHelpers.getField(restarted, "soundManager"));
        restarted.dismissPopup();
        SingleGameActivity game = SingleGameActivityTest.openGame(restarted, R.id.newGameButton, 0).get();
        // Seconds index 0, saved above, makes a new game count down from 30.
        assertEquals("30", text(game, R.id.timerView));
    }

    @Test
    public void rulesPopupShowsHowToPlay() throws Exception {
        MainActivity activity = start();
        tap(activity, R.id.rulesButton);
        String rules = StartApp.texts(popup());
        // Only checks that two expected phrases occur in the popup's texts.
        assertTrue(rules.contains("1000 ponttal"));
        assertTrue(rules.contains("felezés"));
    }

    @Test
    public void backdropTapAndBackClosePopupsAndBackLeavesWithoutOne() throws Exception {
        MainActivity activity = start();
        View backdrop = activity.findViewById(R.id.transparentBg);
        tap(activity, R.id.rulesButton);
        // The backdrop shows while a popup is open.
        assertEquals(View.VISIBLE, backdrop.getVisibility());
        backdrop.performClick();
        assertNull(popup());
        // A tap on the backdrop closes the popup and hides the backdrop with GONE.
        assertEquals(View.GONE, backdrop.getVisibility());

        tap(activity, R.id.settingsButton);
        activity.onBackPressed();
        assertNull(popup());
        // Back with a popup open closes the popup, not the activity.
        assertFalse(activity.isFinishing());

        tap(activity, R.id.resultsButton);
        popup().findViewById(R.id.closeButton).performClick();
        assertNull(popup());

        activity.onBackPressed();
        // Back with no popup finishes the activity.
        assertTrue(activity.isFinishing());
    }

    /** Whether the screen's SoundManager has played the sound in res/raw. */
    static boolean played(Object screen, int rawId) {
        // Needs sound on; with it off the screen holds no SoundManager, as the last test shows.
        SoundManager sounds = ReflectionHelpers.getField(screen, "soundManager");
        SoundPool pool = ReflectionHelpers.getField(sounds, "soundPool");
        return shadowOf(pool).wasResourcePlayed(rawId);
    }

    @Test
    public void clicksPlaySoundOnlyWhileSoundIsOn() throws Exception {
        MainActivity activity = start();
        tap(activity, R.id.rulesButton);
        // Menu taps play the click sound.
        assertTrue(played(activity, R.raw.click));

        RuntimeEnvironment.getApplication().getSharedPreferences("settings_prefs", 0).edit()
                .putBoolean("sound_on", false).commit();
        assertNull(ReflectionHelpers.getField(start(), "soundManager"));
    }
}
