/*
 * Holds one quiz question with its category, answer texts and the index of the correct one, plus
 * shared game settings.
 */
package miridex.kvizforgato.data.task;

public class Task
{
    public final int rightAnswerIndex;
    public final Category category;
    public final String question;
    public final String[] answers;

    private static String[] prefixes = { "a) ", "b) ", "c) ", "d) " };

    public static int[] GAME_QUESTION_COUNTS = {10,25,35,50,75,100};
    public static int ANSWER_TIME = 60;

    public Task(Category category, int rightAnswerIndex, String question, String[] answers)
    {
        this.category = category;
        this.rightAnswerIndex = rightAnswerIndex;
        this.question = question;
        this.answers = answers;
    }

    /**
     * Gives the right answer text, a newline, then the question, e.g. "Paris" and "Capital?" give
     * "Paris\nCapital?".
     */
    public String getGoodAnswerString()
    {
        return answers[rightAnswerIndex] + "\n" + question;
    }
}
