/*
 * Persists one single-player game as a JSON string in private SharedPreferences and rebuilds it
 * later. saveSingleGame writes the Game's counters, the optional current task, the save state and
 * a timer value under one key; getSavedSingleGame reads them back into a new Game bound to the
 * activity as its listener, and removeSavedGame deletes the key. Only one saved game exists at a
 * time, since each save overwrites the same key.
 */
package miridex.kvizforgato.game.saved;

import android.content.Context;
import android.content.SharedPreferences;

import miridex.kvizforgato.data.task.Task;
import miridex.kvizforgato.game.Game;
import miridex.kvizforgato.game_activity.SingleGameActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SavedGameData
{
    public static final String SAVED_SINGLE_GAME_NAME = "single_game_saved";
    public static final String SAVED_GAME_PREFS = "SAVED";

    public static final String SAVE_STATE = "save_state";
    public static final String CURRENT_TASK = "current_task";
    public static final String TIMER_STATE = "timer_state";
    public static final String POINTS_TO_GET = "points_to_get";
    public static final String ROUND_COUNT = "round_count";
    public static final String ROUND_INDEX = "roundIndex";
    public static final String GAME_POINTS = "gamePoints";
    public static final String USED_HALF = "used_half";

    /**
     * Stored by ordinal, so reordering or inserting constants changes the meaning of already saved
     * games.
     */
    public enum SaveState
    {
        DOING_TASK, AFTER_GOOD_ANSWER,
        AFTER_BAD_ANSWER, AFTER_TIME_OVER

    }

    /**
     * Pairs a restored Game with the save state and timer value it was saved with.
     */
    public static class SingleGameWithState
    {
        public final Game singleGame;
        public final SaveState saveState;
        public final int timerState;

        public SingleGameWithState(Game singleGame,SaveState saveState,int timerState)
        {
            this.singleGame = singleGame;
            this.saveState = saveState;
            this.timerState = timerState;
        }
    }

    public static void saveSingleGame(Context context, SaveState saveState, Game game,
                                      int timerState)
    {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(SAVED_GAME_PREFS, Context.MODE_PRIVATE);

        try
        {
            JSONObject object = new JSONObject();
            // Ordinal, not name: DOING_TASK is stored as 0 and AFTER_TIME_OVER as 3.
            object.put(SAVE_STATE,saveState.ordinal());

            // A missing task is left out of the JSON, and restoring then leaves the game's task
            // null.
            if(game.getCurrentTask() != null)
            {
                object.put(CURRENT_TASK, SavedTask.getTaskObject(game.getCurrentTask()));
            }

            object.put(USED_HALF,game.hasUsedHalf());
            object.put(TIMER_STATE,timerState);
            object.put(POINTS_TO_GET,game.getPointsToGetThisRound());
            object.put(ROUND_COUNT,game.getRoundCount());
            object.put(ROUND_INDEX,game.getRoundIndex());
            object.put(GAME_POINTS,game.getPlayerPoints());

            // apply writes in the background; a failed JSON build skips the write and leaves any
            // earlier save in place.
            sharedPreferences.edit().putString(SAVED_SINGLE_GAME_NAME,object.toString()).apply();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public static SingleGameWithState getSavedSingleGame(SingleGameActivity activity)
    {
        SharedPreferences sharedPreferences = activity.getApplicationContext().getSharedPreferences(SAVED_GAME_PREFS, Context.MODE_PRIVATE);
        String savedSingleGameString = sharedPreferences.getString(SAVED_SINGLE_GAME_NAME,null);
        // Returns null when nothing was saved.
        if(savedSingleGameString == null)
            return null;
        try
        {
            JSONObject object = new JSONObject(savedSingleGameString);
            SaveState saveState = SaveState.values()[object.getInt(SAVE_STATE)];
            int timerState = object.getInt(TIMER_STATE);
            Task currentTask = null;
            if(object.has(CURRENT_TASK))
                currentTask = SavedTask.getSavedTask(object.getJSONObject(CURRENT_TASK));

            int pointsToGetThisRound = object.getInt(POINTS_TO_GET);
            int roundIndex = object.getInt(ROUND_INDEX);
            int roundCount = object.getInt(ROUND_COUNT);
            int playerPoints = object.getInt(GAME_POINTS);
            boolean usedHalf = object.getBoolean(USED_HALF);

            // The activity is passed as the GameListener, so restored rounds draw new tasks from
            // it.
            Game game = new Game(activity,roundCount,
                    playerPoints,pointsToGetThisRound,roundIndex,currentTask,
                    usedHalf);
            return new SingleGameWithState(game,saveState,timerState);
        }
        catch (JSONException e)
        {
            // Any missing or mistyped key makes the whole save unreadable and yields null.
            return null;
        }

    }

    public static void removeSavedGame(Context context)
    {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(SAVED_GAME_PREFS, Context.MODE_PRIVATE);
        // commit writes synchronously, so the save is gone before this returns.
        sharedPreferences.edit().remove(SAVED_SINGLE_GAME_NAME).commit();
    }
}
