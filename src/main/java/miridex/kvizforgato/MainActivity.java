/*
 * Runs the main menu: five buttons lead to a new game, continuing a saved game, or popups for
 * settings, results and rules. A click plays a sound, detaches every button listener for 100 ms
 * and then dispatches. A new game first checks the "SAVED" preferences for "single_game_saved"; if
 * present it offers to continue or discard, and then a count dialog starts SingleGameActivity with
 * a TASK_COUNT extra. Popups sit centred over main with transparentBg behind them, and a tap on
 * that backdrop closes them. The intro animation plays until MainViewModel records it; later
 * resumes snap views to their end state.
 */
package miridex.kvizforgato;

import android.animation.LayoutTransition;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.ads.MobileAds;

import miridex.kvizforgato.custom_views.ResultsLayout;
import miridex.kvizforgato.custom_views.RulesLayout;
import miridex.kvizforgato.custom_views.SettingsLayout;
import miridex.kvizforgato.data.task.Task;
import miridex.kvizforgato.game_activity.SingleGameActivity;
import miridex.kvizforgato.sound.SoundManager;
import miridex.kvizforgato.sound.SoundPlayer;
import miridex.kvizforgato.util.ConvertHelper;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, SoundPlayer,
        SettingsLayout.SettingsDialogListener, ResultsLayout.ResultsLayoutListener, RulesLayout.RulesLayoutListener {

    /**
     * Only the presence of "single_game_saved" is read; it sets the continue button's visibility
     * and decides whether a new game asks first.
     */
    SharedPreferences savedGamePrefs;

    /**
     * The no-argument Handler uses the creating thread's looper; onDestroy clears every pending
     * runnable posted here.
     */
    Handler handler;

    TextView title;
    TextView titleShadow;
    TextView continueGameButton;
    TextView newGameButton;
    TextView settingsButton;
    TextView resultsButton;
    TextView rulesButton;
    TextView questionText;
    View wheel;
    private View transparentBg;

    /**
     * Pixel size read once in onCreate and used only to bound popup dimensions.
     */
    int screenHeight;
    int screenWidth;

    MainViewModel viewModel;

    /**
     * Null whenever sound is off, which is why every use is null-checked.
     */
    private SoundManager soundManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        MobileAds.initialize(this);

        viewModel = new ViewModelProvider(this).get(MainViewModel.class);
        savedGamePrefs = getApplicationContext().getSharedPreferences("SAVED", MODE_PRIVATE);
        handler = new Handler();
        loadScreenSizes();

        loadViews();
        addListeners();

        // Sound defaults to on when the key is absent; the manager is only constructed here, and
        // onResume calls create().
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("settings_prefs", MODE_PRIVATE);
        boolean isSound = prefs.getBoolean("sound_on",true);
        if(isSound){
            soundManager = new SoundManager(this);
        }
    }

    private void loadViews() {
        questionText = findViewById(R.id.questionText);
        titleShadow = findViewById(R.id.titleShadow);
        title = findViewById(R.id.title);
        wheel = findViewById(R.id.wheel_bg);

        newGameButton = findViewById(R.id.newGameButton);
        continueGameButton = findViewById(R.id.continueButton);
        settingsButton = findViewById(R.id.settingsButton);
        resultsButton = findViewById(R.id.resultsButton);
        rulesButton = findViewById(R.id.rulesButton);

        main = findViewById(R.id.main);

        transparentBg = findViewById(R.id.transparentBg);
        // The backdrop gets its listener here rather than through setListenerForAllButtons, so it
        // stays clickable while the buttons are detached.
        transparentBg.setOnClickListener(this);
    }

    private void removeListeners(){
        setListenerForAllButtons(null);
    }

    private void addListeners(){
        setListenerForAllButtons(this);
    }

    private void setListenerForAllButtons(View.OnClickListener listener){
        // Passing null detaches the five menu buttons; transparentBg is not in this list.
        for(View v : new View[]{newGameButton,continueGameButton,settingsButton,resultsButton,rulesButton}){
            v.setOnClickListener(listener);
        }
    }

    @Override
    public void onClick(final View view) {
        // Plays for every click, backdrop taps included, before any branching.
        playSound(SoundManager.SoundType.CLICK);
        if(view==transparentBg){
            dismissPopup();
            return;
        }

        // Buttons ignore taps during the 100 ms delay, so a quick double tap cannot open two
        // dialogs or start the game twice; listeners return just before the dispatch.
        removeListeners();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addListeners();
                handleClick(view);
            }
        }, 100);
    }


    @Override
    public void onBackPressed() {
        // Back closes an open popup first and only leaves the activity when none is showing.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            dismissPopup();
        } else {
            super.onBackPressed();
        }
    }

    private void handleClick(View view) {
        if(view==newGameButton){
            // With a saved game present, the player must choose between continuing and discarding
            // before picking a length.
            if(savedGamePrefs.contains("single_game_saved")){
                showSavedGameDialog();
            }else{
                showStartGameDialog();
            }
        }else if(view==continueGameButton){
            // A count of 0 starts the game without a TASK_COUNT extra.
            showActivityWithTransition(0);
        }else if(view==settingsButton){
            showSettingsDialog();
        }else if(view==rulesButton){
            showRulesDialog();
        }else if(view== resultsButton){
            showResultsDialog();
        }
    }

    /**
     * At most one AlertDialog is tracked; each show method dismisses the previous one before
     * replacing it.
     */
    AlertDialog dialog;
    private void showStartGameDialog() {
        dismissPopup();
        if(dialog!=null && dialog.isShowing())dialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Labels follow the order of Task.GAME_QUESTION_COUNTS, so the tapped index maps straight
        // back; an entry of 10 shows as "10 feladvány".
        String[] lengths = new String[Task.GAME_QUESTION_COUNTS.length];
        for(int i = 0; i < Task.GAME_QUESTION_COUNTS.length; i++){
            lengths[i] = Task.GAME_QUESTION_COUNTS[i] + " feladvány";
        }
        builder.setTitle("\u2709\ufe0fHány feladványt tartalmazzon a játék?")
                .setNegativeButton("Mégse", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clearing the field on dismiss keeps onDestroy and hideDialogIfPresent
                        // from touching a dialog that is already gone.
                        MainActivity.this.dialog = null;
                    }
                })
                .setItems(lengths, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which>=0) {
                    int count = Task.GAME_QUESTION_COUNTS[which];
                    showActivityWithTransition(count);
                }
            }
        });
                dialog = builder.create();
        dialog.show();
    }

    private void showRulesDialog() {
        // Each popup view is inflated fresh and given this activity as its listener.
        RulesLayout rules = (RulesLayout) LayoutInflater.from(this).inflate(R.layout.rules_layout, null);
        rules.init(this);
        // Rules and results get a bounded size; settings wraps its content.
        showPopupWindow(rules, true);
    }

    private void showResultsDialog() {
        ResultsLayout results = (ResultsLayout) LayoutInflater.from(this).inflate(R.layout.results_layout, null);
        results.init(this);
        showPopupWindow(results, true);
    }


    private void showSettingsDialog() {
        SettingsLayout settings = (SettingsLayout) LayoutInflater.from(this).inflate(R.layout.settings_layout, null);
        settings.init(this);
        showPopupWindow(settings, false);
    }

    @Override
    public void onSoundSettingsChanged(boolean newSetting) {
        if(newSetting){
            if(soundManager==null){
                soundManager = new SoundManager(this);
                soundManager.create();
            }
        }else{
            if(soundManager!=null) {
                soundManager.release();
                soundManager = null;
            }
        }
    }

    private void showSavedGameDialog() {
        hideDialogIfPresent();

        View view = LayoutInflater.from(this).inflate(R.layout.saved_game, null);
        dialog =
                new AlertDialog.Builder(this)
                        .setView(view)
                        .setPositiveButton(R.string.newGameButtonDialog, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                playSound(SoundManager.SoundType.TICK);
                                // delete
                                savedGamePrefs.edit().remove("single_game_saved").commit();
                                continueGameButton.setVisibility(View.GONE);

                                // show new game dialog
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showStartGameDialog();
                                    }
                                }, 300);
                            }
                        })
                        .setNeutralButton(R.string.continueButtonDialog, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                playSound(SoundManager.SoundType.TICK);
                                showActivityWithTransition(0);
                            }
                        })
                        .create();
        dialog.show();
    }

    private void hideDialogIfPresent() {
        if(dialog!=null && dialog.isShowing()) dialog.dismiss();
    }


    @Override
    protected void onDestroy() {
        // Drops pending click dispatches, the delayed start animation and the delayed start dialog
        // so none of them run after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // A dialog or popup still showing when the activity is destroyed would leak its window.
        if(dialog!=null && dialog.isShowing()) dialog.dismiss();
        dismissPopup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with release() in onPause, so sound resources are held only while the activity is
        // in the foreground.
        if(soundManager!=null) soundManager.create();

        // Refreshed on every resume, so it matches the saved-game key after returning from the
        // game.
        continueGameButton.setVisibility(savedGamePrefs.contains("single_game_saved") ? View.VISIBLE : View.GONE);

        // The ViewModel outlives configuration changes, so a recreated activity does not replay
        // the intro; the flag is set only once runStartAnim actually starts, 500 ms later.
        if(!viewModel.startAnimRan){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runStartAnim();
                }
            }, 500);
        }else{
            setViewPosition();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(soundManager!=null) soundManager.release();
    }

    /**
     * Called on resume once the start animation has already run:
     * sets all views to their final state without animating.
     */
    private void setViewPosition() {
        // These values must equal the targets animated to in runStartAnim, or a resumed screen
        // would differ from an animated one.
        wheel.setAlpha(1);
        title.setAlpha(1);
        titleShadow.setAlpha(1);
        questionText.setAlpha(1);
        for(View v : new View[]{newGameButton,continueGameButton}){
            v.setRotationY(0);
        }

        for(View v : new View[]{settingsButton,resultsButton}){
            v.setTranslationX(0);
        }
        rulesButton.setTranslationY(0);
    }

    /**
     * Animate all views into their final state
     */
    private void runStartAnim() {
        // Layout transitions are restored in questionText's end action, which finishes last at
        // 1500+500 = 2000 ms, after the wheel (850), the flips (1600) and the buttons (1800).
        main.setLayoutTransition(null); // disable transitions with animate()

        // Set at the start rather than at the end, so a recreation during the animation does not
        // replay it.
        viewModel.startAnimRan = true;

        // wheel
        wheel.setScaleX(0);
        wheel.setScaleY(0);
        wheel.animate()
                .setStartDelay(50)
                .alpha(1)
                .scaleX(1)
                .scaleY(1)
                .setDuration(800);

        // title
        title.animate()
                .alpha(1)
                .setDuration(500)
                .setStartDelay(1500);
        titleShadow.animate()
                .alpha(1)
                .setDuration(500)
                .setStartDelay(1500);

        questionText
                .animate()
                .alpha(1)
                .setDuration(500)
                .setStartDelay(1500)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        main.setLayoutTransition(new LayoutTransition()); // re-enable transitions
                    }
                });

        // rotate games
        for(View v : new View[]{newGameButton,continueGameButton}){
            // Camera distance scales with width to soften the perspective of the Y rotation; a 300
            // px wide button gets 7500.
            v.setCameraDistance(v.getWidth() * 25);

            v.animate()
                    .setStartDelay(800)
                    .rotationY(0)
                    .setDuration(800);
        }

        // buttons
        for(View v : new View[]{settingsButton,resultsButton}){
            // Tension 0.5 lets the buttons overshoot past 0 slightly before settling.
            v.animate()
                    .setStartDelay(1100)
                    .translationX(0)
                    .setDuration(700)
                    .setInterpolator(new OvershootInterpolator(.5f));
        }

        rulesButton.animate()
                .setStartDelay(1100)
                .translationY(0)
                .setDuration(700)
                .setInterpolator(new OvershootInterpolator(.5f));
    }

    private void showActivityWithTransition(int taskCount){
// set up the animation
        ActivityOptionsCompat options = ActivityOptionsCompat.
                makeSceneTransitionAnimation(this);

// start the new activity
        Intent intent = new Intent(this, SingleGameActivity.class);
        // Omitting the extra for 0 lets the continue path start the game without a count.
        if(taskCount != 0) intent.putExtra("TASK_COUNT", taskCount);
        // The scene transition bundle animates the switch to the game screen.
        startActivity(intent, options.toBundle());
    }








    // SECTION popupwindow

    private PopupWindow mPopupWindow;
    /**
     * Root layout: the popups are anchored to it, and it owns the layout transition toggled by the
     * intro.
     */
    private ConstraintLayout main;

    private void loadScreenSizes(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    private void showPopupWindow(View popupContent, boolean setWidthHeight) {
        doBeforeShowNewPopup();

        // Sizes are capped by both dp limits and screen fractions: at density 2 on a 1080×1920
        // screen, width = min(800, 1080/8*7 = 945) = 800 and height = min(1200, 1920/5*4 = 1536) =
        // 1200.
        int maxWidth = (int) ConvertHelper.convertDpToPixel(400 ,this);
        int maxHeight = (int) ConvertHelper.convertDpToPixel(600 ,this);

        int width = !setWidthHeight ? ViewGroup.LayoutParams.WRAP_CONTENT : Math.min(maxWidth, screenWidth /8 *7);
        int height = !setWidthHeight ? ViewGroup.LayoutParams.WRAP_CONTENT : Math.min(maxHeight, screenHeight /5 *4);

        // With this constructor the popup is not focusable, so outside taps reach transparentBg
        // and back presses reach onBackPressed.
        mPopupWindow = new PopupWindow(
                popupContent, width, height);

        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        mPopupWindow.setElevation(5);

        // The backdrop is shown at full opacity behind each new popup.
        transparentBg.setAlpha(1f);
        transparentBg.setVisibility(View.VISIBLE);
        mPopupWindow.showAtLocation(main, Gravity.CENTER, 0, 0);
    }

    private void doBeforeShowNewPopup() {
        // Only dismisses; the field and the backdrop are replaced or reshown right after by
        // showPopupWindow.
        if(mPopupWindow!=null && mPopupWindow.isShowing()){
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void dismissPopup(){
        // Does nothing when no popup exists; otherwise it clears the field and hides the backdrop,
        // which onBackPressed relies on.
        if(mPopupWindow!=null
                ){
            mPopupWindow.dismiss();
            mPopupWindow = null;

            transparentBg.setVisibility(View.GONE);
        }
    }

    // SECTION SoundPlayer

    @Override
    public void playSound(SoundManager.SoundType type) {
        // Silently skipped while sound is disabled.
        if(soundManager!=null) soundManager.playSoundEffect(type);
    }
}
