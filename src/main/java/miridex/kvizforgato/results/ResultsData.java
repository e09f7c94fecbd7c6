/*
 * getResults parses the stored array into Result objects. saveResult reads it, inserts the new
 * entry by points, keeps the first MAX_RESULTS and writes the array back with apply.
 * isThereAPlaceForResult tells whether a score would stay in the kept list.
 */
package miridex.kvizforgato.results;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the best results, best first, as one JSON array in the results_prefs preferences.
 */
public class ResultsData
{
    private static final String RESULTS_PREFS = "results_prefs";
    private static final String RESULTS = "results";
    private static final String NAME = "name";
    private static final String POINTS = "points";
    private static final int MAX_RESULTS = 10;

    public static class Result
    {
        public final String name;
        public final int points;

        public Result(String name, int points)
        {
            this.name = name;
            this.points = points;
        }
    }

    public static List<Result> getResults(Context context)
    {
        List<Result> results = new ArrayList<>();
        try
        {
            // With nothing stored, the default "[]" yields an empty list; a bad entry stops the
            // loop, and the entries parsed before it are still returned.
            JSONArray array = new JSONArray(getPrefs(context).getString(RESULTS, "[]"));
            for(int i = 0; i < array.length(); ++i)
            {
                JSONObject object = array.getJSONObject(i);
                results.add(new Result(object.getString(NAME), object.getInt(POINTS)));
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return results;
    }

    public static boolean isThereAPlaceForResult(Context context, int points)
    {
        List<Result> results = getResults(context);
        // Short-circuits, so an empty list never reaches get. Once the list is full, a score must
        // beat the last one strictly: with 1000 last, 1000 gives false and 1500 gives true.
        return results.size() < MAX_RESULTS || points > results.get(results.size() - 1).points;
    }

    public static void saveResult(Context context, String name, int points)
    {
        List<Result> results = getResults(context);
        // A new result goes below the equal ones already stored.
        int index = 0;
        // Skips every result with at least as many points, so ties land below: into 3000, 2000 a
        // new 2000 goes at index 2.
        while(index < results.size() && results.get(index).points >= points)
            ++index;
        results.add(index, new Result(name, points));

        JSONArray array = new JSONArray();
        try
        {
            // The list can hold eleven entries after the insert; subList keeps the ten best and
            // drops the lowest.
            for(Result result : results.subList(0, Math.min(results.size(), MAX_RESULTS)))
                array.put(new JSONObject().put(NAME, result.name).put(POINTS, result.points));
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        getPrefs(context).edit().putString(RESULTS, array.toString()).apply();
    }

    private static SharedPreferences getPrefs(Context context)
    {
        return context.getApplicationContext().getSharedPreferences(RESULTS_PREFS, Context.MODE_PRIVATE);
    }
}
