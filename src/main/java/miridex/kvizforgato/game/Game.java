/*
 * Tracks one quiz game: the current round, the score and the points at stake. A round begins with
 * startRound, which pulls a Task from the listener and raises the stake by 1000; a right guess
 * adds the stake to the score without resetting it, while a wrong guess clears the stake and the
 * used-half flag. The second constructor restores a saved state instead of starting at round 1.
 */
package miridex.kvizforgato.game;

import java.util.Random;

import miridex.kvizforgato.data.task.Task;
import miridex.kvizforgato.game.saved.SavedGameData;

public class Game
{
    protected Random random;
    private GameListener listener;


    protected int roundCount; //Max kérdések száma
    protected Task currentTask;
    protected boolean usedHalf;

    /**
     * roundIndex is 1-based; isLastRound holds when it equals roundCount.
     */
    protected int roundIndex, playerPoints;

    /**
     * Grows across consecutive rounds: three right answers in a row add 1000, 2000 and 3000, for
     * 6000 points.
     */
    protected int pointsToGetThisRound;


    public Game(int roundCount, GameListener listener)
    {
        commonInit(roundCount,listener);

        usedHalf = false;
        roundIndex = 1;
        pointsToGetThisRound = 0;
    }

    public Game(GameListener listener, int roundCount, int playerPoints,
                int pointsToGetThisRound, int roundIndex, Task currentTask,
                boolean usedHalf)
    {
        commonInit(roundCount,listener);

        this.currentTask = currentTask;
        this.usedHalf = usedHalf;

        this.playerPoints = playerPoints;
        this.pointsToGetThisRound = pointsToGetThisRound;
        this.roundIndex = roundIndex;
    }

    private void commonInit(int roundCount, GameListener listener)
    {
        this.listener = listener;

        this.roundCount = roundCount;

        random = new Random();
    }

    public boolean isLastRound()
    {
        return roundCount == roundIndex;
    }

    private void loadNextTask()
    {
        currentTask = listener.getTask();
    }

    public void onPlayerGuessedRight()
    {
        playerPoints += pointsToGetThisRound;
    }

    public void onPlayerGuessedWrong()
    {
        pointsToGetThisRound = 0;
        usedHalf = false;
    }

    public void startRound()
    {
        loadNextTask();
        pointsToGetThisRound += 1000;
    }

    public void incrementRoundCount()
    {
        // Advances roundIndex, not roundCount; isLastRound compares the two.
        ++roundIndex;
    }

    public int getPointsToGetThisRound()
    {
        return pointsToGetThisRound;
    }

    public int getRoundCount()
    {
        return roundCount;
    }

    public Task getCurrentTask()
    {
        return currentTask;
    }

    public int getPlayerPoints()
    {
        return playerPoints;
    }

    public int getRoundIndex()
    {
        return roundIndex;
    }

    public String getGoodAnswerString()
    {
        return currentTask.getGoodAnswerString();
    }

    public boolean hasUsedHalf()
    {
        return usedHalf;
    }

    public void onUsedHalf()
    {
        usedHalf = true;
    }

    /**
     * Supplies each new Task and receives save requests.
     */
    public interface GameListener
    {
        Task getTask();
        void saveGame(SavedGameData.SaveState saveState);

    }
}
