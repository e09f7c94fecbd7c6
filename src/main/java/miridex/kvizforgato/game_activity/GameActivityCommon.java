/*
 * Shared base for quiz game screens. onCreate opens the settings and question preferences, an
 * optional SoundManager, the question database and an interstitial ad, and onDestroy closes what
 * it opened. Subclasses call getNextIndex to draw question indices from a shuffled list kept in
 * preferences, so the order survives restarts until every index has been drawn once. Popups go
 * through showPopupWindow or showFullscreenPopupWindow, which defer showing while inBackground is
 * set; onPause sets that flag, and onResume clears it and shows any deferred popup.
 * showAdOrIncrementCount ties a count of right answers to the interstitial.
 */
package miridex.kvizforgato.game_activity;

import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Slide;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import miridex.kvizforgato.R;
import miridex.kvizforgato.custom_views.BottomMessageBar;
import miridex.kvizforgato.data.task.DatabaseHelper;
import miridex.kvizforgato.data.task.Table;
import miridex.kvizforgato.sound.SoundManager;
import miridex.kvizforgato.sound.SoundPlayer;
import miridex.kvizforgato.util.ConvertHelper;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class GameActivityCommon extends AppCompatActivity implements SoundPlayer {

    /**
     * Preferences file and key that hold the still-undrawn question indices as a JSON array
     * string.
     */
    public static final String QUESTION_PREF_NAME = "question_prefs";
    public static final String QUESTION_ARRAY = "questionsArray";

    /**
     * Null when the "sound_on" setting is off, so every use checks for null first.
     */
    protected SoundManager soundManager;
    protected SharedPreferences settings, questionPrefs;
    private DatabaseHelper mDBHelper;
    /**
     * Read-only handle opened in loadDb and used by createQuestionsArray and by subclasses;
     * onDestroy closes it through mDBHelper.
     */
    protected SQLiteDatabase mDb;

    protected Handler handler;

    protected ConstraintLayout main;
    protected BottomMessageBar bottomMessageBar;

    protected PopupWindow mPopupWindow;
    protected AlertDialog dialog;

    /**
     * inBackground is set between onPause and onResume; waitingPopup marks that mPopupWindow was
     * built during that time and still needs showing.
     */
    protected boolean inBackground, waitingPopup, landscape;

    /**
     * Zero until loadScreenData runs, so a subclass must call it before showFullscreenPopupWindow
     * sizes a popup from these.
     */
    protected int screenHeight, screenWidth;

    /**
     * Counts right answers since the last ad, running from 0 to 9.
     */
    private int rightAnswerCount = 0;

    public static final String TEST_AD_ID = "ca-app-pub-3940256099942544/1033173712";
    public static final String AD_ID = "ca-app-pub-0000000000000000/0000000000";
    private static final int RIGHT_ANSWERS_BEFORE_AD = 10;

    private InterstitialAd mInterstitialAd;
    private AdListener adListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();

        questionPrefs = getApplicationContext().getSharedPreferences(QUESTION_PREF_NAME, MODE_PRIVATE);

        landscape = getResources().getBoolean(R.bool.is_landscape);

        setupWindowAnimations();

        settings = getApplicationContext().getSharedPreferences("settings_prefs", MODE_PRIVATE);

        boolean soundOn = settings.getBoolean("sound_on", true);

        // With sound off no SoundManager exists, and playSound, onResume and onPause skip it.
        if (soundOn){
            soundManager = new SoundManager(this);
        }

        // The database is opened here, before any question request, which subclasses make later
        // from onResume.
        loadDb();
        loadInterstitial();

    }

    protected void loadInterstitial() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(AD_ID);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // After each closed ad a new one is requested, so the next showInterstitialAd can find one
        // loaded.
        adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        };

        mInterstitialAd.setAdListener(adListener);
    }

    private void loadDb(){
        mDBHelper = new DatabaseHelper(this);
        try {
            // An IOException here becomes an Error, so the activity start fails instead of
            // continuing without questions.
            mDBHelper.updateDataBase();
        } catch (IOException mIOException) {
            throw new Error("UnableToUpdateDatabase");
        }
        try {
            mDb = mDBHelper.getReadableDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }

        Log.d("DEBUG", "Loaded database!");
    }

    /**
     * Builds a centered popup sized to its content, or 450 converted by ConvertHelper wide in
     * landscape, and first dismisses any popup already showing.
     */
    protected void showPopupWindow(View view) {

        doBeforeShowNewPopup();

        mPopupWindow = new PopupWindow(
                view,
                landscape ? (int)ConvertHelper.convertDpToPixel(450, this) :  ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

        mPopupWindow.setElevation(5.0f);

        // Clears the field on any dismissal, so a later null check means no popup is open.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopupWindow = null;
            }
        });

        // While paused the popup is only stored; onResume shows it on main.
        if (inBackground){
            waitingPopup = true;
        } else {
            mPopupWindow.showAtLocation(main, Gravity.CENTER, 0, 0);
        }

    }

    protected void showFullscreenPopupWindow(View view){
        doBeforeShowNewPopup();

        // Portrait example: screenWidth 1085 gives 1085 / 10 * 9 = 108 * 9 = 972, because the
        // integer division runs first, and the smaller of that and the converted 500 is used;
        // landscape uses the full width as the first candidate instead of nine tenths.
        int width = landscape ? Math.min(getScreenWidth(), (int)ConvertHelper.convertDpToPixel(500, this)) : Math.min(getScreenWidth() / 10 * 9, (int)ConvertHelper.convertDpToPixel(500, this));
        // Height is four fifths of the screen, e.g. 1920 / 5 * 4 = 1536.
        int height = getScreenHeight() / 5 * 4;

        mPopupWindow = new PopupWindow(
                view,
                width,
                height
        );

        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

        mPopupWindow.setElevation(5.0f);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopupWindow = null;
            }
        });

        if (inBackground){
            waitingPopup = true;
        } else {
            mPopupWindow.showAtLocation(main, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Only one popup is tracked, so a showing one is dismissed before mPopupWindow is overwritten.
     */
    protected void doBeforeShowNewPopup() {
        if (mPopupWindow != null && mPopupWindow.isShowing()){
            mPopupWindow.dismiss();
        }
    }

    protected void dismissPopup(){
        if (mPopupWindow != null){
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        // A popup still waiting for onResume is dropped with it.
        waitingPopup = false;
    }

    // Takes the next question index from the stored shuffled list, rebuilding it when empty
    protected int getNextIndex(){
        // A missing key means no list was ever stored, so a fresh shuffled list is made.
        if (questionPrefs.contains(QUESTION_ARRAY)){
            try {
                // Example: a stored "[7,3,9]" returns 7 and writes back "[3,9]"; once "[]" is
                // stored, the next call reshuffles all indices.
                JSONArray array = new JSONArray(questionPrefs.getString(QUESTION_ARRAY, ""));
                if (array.length() == 0){
                    return createQuestionsArray();
                } else {
                    int res = array.getInt(0);
                    Log.d("DEBUG", "Removing");
                    array.remove(0);
                    questionPrefs.edit().putString(QUESTION_ARRAY, array.toString()).apply();
                    return res;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A stored string that is not a valid JSON array of ints ends up here and yields index
            // 0.
            return 0;
        } else {
            return createQuestionsArray();
        }
    }

    /**
     * Shuffles every index from Table.getAllIndices, returns the first and stores the rest, so a
     * table with 5 indices returns one now and leaves 4 for later calls. A null or empty result
     * returns 0 and stores nothing.
     */
    protected int createQuestionsArray(){
        ArrayList<Integer> integers = Table.getAllIndices(mDb);

        if (integers == null || integers.size() == 0){
            return 0;
        } else {
            Collections.shuffle(integers);
            int index = integers.remove(0);

            JSONArray array = new JSONArray();
            for (Integer i : integers){
                array.put(i);
            }

            questionPrefs.edit().putString(QUESTION_ARRAY, array.toString()).apply();
            return index;
        }
    }

    public boolean isLandscape() {
        return landscape;
    }

    @Override
    public void playSound(SoundManager.SoundType soundType) {
        // No sound plays when the setting turned sound off.
        if (soundManager != null)
            soundManager.playSoundEffect(soundType);
    }

    /**
     * Reads the current display size in pixels into screenHeight and screenWidth.
     */
    protected void loadScreenData() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    protected void hideDialogIfPresent() {
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Call once per right answer. The call that brings the count to 10 resets it and shows an ad,
     * so ads come on the 10th, 20th and later calls. The count starts again from 0 in each new
     * activity instance.
     */
    protected void showAdOrIncrementCount() {
        if (rightAnswerCount == RIGHT_ANSWERS_BEFORE_AD - 1){
            rightAnswerCount = 0;
            // The delayed call checks isLoaded again 250 ms later before it shows anything.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInterstitialAd();
                }
            }, 250);
            showInterstitialAd();
        } else {
            rightAnswerCount++;
        }
    }

    /**
     * Shows nothing if no ad has finished loading; the count is already reset by then, so the next
     * chance comes ten right answers later.
     */
    public void showInterstitialAd() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * The enter transition slides the screen in from the right edge over 500 ms and leaves the
     * status bar background out of the slide.
     */
    private void setupWindowAnimations() {
        Slide slide = new Slide();
        slide.setSlideEdge(Gravity.RIGHT);
        slide.excludeTarget(android.R.id.statusBarBackground, true);
        slide.setDuration(500);
        getWindow().setEnterTransition(slide);
    }

    /**
     * The screen stays on only while the activity is resumed: onResume sets the flag and onPause
     * clears it.
     */
    public void keepScreenOn(){
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void stopKeepingScreenOn(){
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {

        // Detaching the listener stops onAdClosed from requesting a new ad for a destroyed
        // activity.
        if (mInterstitialAd != null){
            mInterstitialAd.setAdListener(null);
        }

        if (handler != null) {
            // Drops every runnable pending on handler, such as delayed ads, popup dismissals and
            // round steps, so none of them runs after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The popup window and the database would otherwise outlive the activity.
        dismissPopup();
        mDBHelper.close();
    }

    @Override
    public void onResume(){
        super.onResume();

        inBackground = false;

        // Shows the popup built while paused; mPopupWindow is still set because its dismiss
        // listener has not run.
        if (waitingPopup){
            waitingPopup = false;
            mPopupWindow.showAtLocation(main, Gravity.CENTER, 0, 0);
        }

        keepScreenOn();

        // Sound resources are made in onResume and released in onPause, so they exist only while
        // the activity is in front.
        if (soundManager != null) {
            soundManager.create();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        stopKeepingScreenOn();
        inBackground = true;
        if (soundManager != null){
            soundManager.release();
        }
    }

}
