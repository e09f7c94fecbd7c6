/*
 * Reads quiz rows from the kviz table and turns them into Task objects. getAllIndices collects
 * every row id, getTask loads one row by id and shuffles its four answers, and testTasks scans all
 * rows and logs any whose answers are inconsistent. Each method closes its cursor in a finally
 * block, including on early return.
 */
package miridex.kvizforgato.data.task;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

public class Table
{
    //Táblanév és oszlopok nevei
    //Table name and columns name
    final static String TABLE_NAME = "kviz",
            ID = "id",
            QUESTION = "kerdes",
            ANSWER_0 = "valasz1",
            ANSWER_1 = "valasz2",
            ANSWER_2 = "valasz3",
            ANSWER_3 = "valasz4",
            CATEGORY = "kategoria",
            RIGHT_ANSWER = "helyes_valasz";

    //Összes kérdés indexeinek lekérdezése
    //Query of all indices
    public static ArrayList<Integer> getAllIndices(SQLiteDatabase db)
    {
        Log.d("DEBUG", "Get all tasks");
        Cursor c = null;
        try
        {
            // An empty selection string adds no WHERE clause, so every row's id is returned.
            c = db.query(TABLE_NAME, new String[] {ID}, "", null, null, null, null);
            // An empty table yields null, not an empty list, so callers must check for null.
            if(c.getCount() > 0)
            {
                c.moveToFirst();
                ArrayList<Integer> list = new ArrayList<>();
                do
                {
                    list.add(c.getInt(0)); // <<Mezők számozása 0-tól kezdődik!! >> |<<  Numbering of th fields starting from 0 >>|
                }
                while(c.moveToNext());
                return list;
            }
            else
                Log.d("DEBUG", "Not found any questions");
        }
        finally
        {
            if(c != null)
            {
                c.close();
            }
        }
        return null;
    }

    //Feladat lekérdezése indexel
    //Query task with index
    public static Task getTask(SQLiteDatabase db, int index)
    {
        Log.d("DEBUG", "Get task with index " + index);
        Cursor c = null;
        try
        {
            // Column positions follow this array: 0 question, 1 to 4 answers, 5 right answer, 6
            // category.
            c = db.query(TABLE_NAME,
                    new String[] {QUESTION, ANSWER_0, ANSWER_1, ANSWER_2, ANSWER_3, RIGHT_ANSWER, CATEGORY},
                    ID + "=?", new String[] {String.valueOf(index)}, null, null, null);
            if(c.getCount() > 0)
            {
                c.moveToFirst();
                String currentQuestion = c.getString(0);
                String category = c.getString(6);
                // valueOf requires the stored text to equal a Category constant name exactly, and
                // throws IllegalArgumentException otherwise.
                Category categoryValueof = Category.valueOf(category);
                ArrayList<String> answersList = new ArrayList<>();
                String rightAnswer = c.getString(5);
                for(int i = 0; i < 4; ++i)
                {
                    answersList.add(c.getString(i + 1)); // <<Mezők számozása 0-tól kezdődik!! >> |<<  Numbering of th fields starting from 0 >>|
                }
                // After shuffling, the right answer's position is found by text: answers A, B, C,
                // D with right answer C shuffled to B, C, D, A give index 1. If two answers have
                // the same text the first match wins, and no match gives -1.
                Collections.shuffle(answersList);
                int rightAnswerIndex = answersList.indexOf(rightAnswer);
                return new Task(categoryValueof,
                        rightAnswerIndex,
                        currentQuestion,
                        answersList.toArray(new String[0]));

            }
            else
                Log.d("DEBUG", "Not found " + index);
        }
        finally
        {
            if(c != null)
            {
                c.close();
            }
        }
        // Reached when no row has this id.
        return null;
    }

    public static void testTasks(SQLiteDatabase db)
    {
        Cursor c = null;
        try
        {
            // Here the columns shift by one: 0 id, 1 question, 2 to 5 answers, 6 right answer.
            c = db.query(TABLE_NAME,
                    new String[] {ID, QUESTION, ANSWER_0, ANSWER_1, ANSWER_2, ANSWER_3, RIGHT_ANSWER},
                    "", null, null, null, null);
            if(c.getCount() > 0)
            {
                c.moveToFirst();
                do
                {

                    int id = c.getInt(0);
                    String currentQuestion = c.getString(1);
                    String[] answersList = new String[4];

                    String rightAnswer = c.getString(6);
                    int rightAnswerIndex = -1;
                    for(int i = 0; i < 4; ++i)
                    {
                        String answer = c.getString(i + 2);
                        if(answer.equals(rightAnswer))
                            rightAnswerIndex = i;
                        answersList[i] = answer;
                    }
                    // Logged when the right answer matches none of the four answers exactly.
                    if(rightAnswerIndex == -1)
                    {
                        Log.d("DEBUG", "Error at question " + currentQuestion + " " + id);
                    }
                    // Compares every ordered pair, so one duplicated pair is logged twice, once as
                    // i, j and once as j, i.
                    for(int i = 0; i < 4; ++i)
                    {
                        for(int j = 0; j < 4; ++j)
                        {
                            if(i != j && answersList[i].equals(answersList[j]))
                            {
                                Log.d("DEBUG", "Error at question " + currentQuestion + " " + id);
                            }
                        }
                    }
                }
                while(c.moveToNext());
                Log.d("DEBUG", "Test ready!");
            }
        }
        finally
        {
            if(c != null)
            {
                c.close();
            }
        }
    }
}
