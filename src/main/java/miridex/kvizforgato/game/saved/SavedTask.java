/*
 * Converts a Task to and from a JSON object so it can be stored inside a saved game.
 */
package miridex.kvizforgato.game.saved;

import miridex.kvizforgato.data.task.Category;
import miridex.kvizforgato.data.task.Task;

import org.json.JSONException;
import org.json.JSONObject;

public class SavedTask
{
    public static final String RIGHT_ANSWER_INDEX = "right_answer_index";
    public static final String CATEGORY = "category";
    public static final String QUESTION = "question";

    public static JSONObject getTaskObject(Task task) throws JSONException
    {
        JSONObject jsonObject = new JSONObject();

        // Category goes in as its ordinal, so it only restores correctly while Category's constant
        // order stays the same.
        jsonObject.put(CATEGORY,task.category.ordinal());
        jsonObject.put(QUESTION,task.question);
        jsonObject.put(RIGHT_ANSWER_INDEX,task.rightAnswerIndex);

        String[] answers = task.answers;

        // Exactly four answers are written under keys "0" to "3"; the task must have at least
        // four.
        for(int i = 0; i < 4; ++i)
        {
            jsonObject.put(String.valueOf(i),answers[i]);
        }

        return jsonObject;
    }

    public static Task getSavedTask(JSONObject jsonObject) throws JSONException
    {
        Category category = Category.values()[jsonObject.getInt(CATEGORY)];
        String question = jsonObject.getString(QUESTION);
        // The index is kept as saved, and it stays valid because the answers are restored in the
        // same order.
        int rightAnswerIndex = jsonObject.getInt(RIGHT_ANSWER_INDEX);

        String[] answers = new String[4];

        for(int i = 0; i < answers.length; ++i)
        {
            answers[i] = jsonObject.getString(String.valueOf(i));
        }

        return new Task(category,rightAnswerIndex,question,answers);
    }
}
