/*
 * Multiplies by display density: 10 dp at density 2 gives 20 px.
 */
package miridex.kvizforgato.util;

import android.content.Context;

public class ConvertHelper
{
    public static float convertDpToPixel(float dp, Context context)
    {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
