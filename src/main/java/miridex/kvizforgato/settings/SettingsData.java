package miridex.kvizforgato.settings;

public class SettingsData
{
    /**
     * The seconds to answer that the settings offer. The seconds_to_answer setting is an index
     * into it, 2 by default.
     */
    public static final int[] SECONDS_TO_ANSWER_ARRAY = {30, 45, 60, 90, 120};
}
