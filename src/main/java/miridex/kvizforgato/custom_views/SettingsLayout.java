/*
 * Binds the settings popup to the settings_prefs preferences. The sound switch writes sound_on and
 * tells the listener at once. The seconds group is built from SettingsData and writes the chosen
 * index to seconds_to_answer. The close button asks the listener to dismiss the popup.
 */
package miridex.kvizforgato.custom_views;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import miridex.kvizforgato.R;
import miridex.kvizforgato.settings.SettingsData;

/**
 * Settings popup: sound on or off, applied at once, and the seconds to answer, read when a game
 * starts.
 */
public class SettingsLayout extends LinearLayout {

    public SettingsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(final SettingsDialogListener listener) {
        final SharedPreferences prefs = getContext().getApplicationContext().getSharedPreferences("settings_prefs", Context.MODE_PRIVATE);

        CompoundButton soundSwitch = findViewById(R.id.soundSwitch);
        // Set before the listener is attached, so showing the stored value neither writes it back
        // nor calls onSoundSettingsChanged.
        soundSwitch.setChecked(prefs.getBoolean("sound_on", true));
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                prefs.edit().putBoolean("sound_on", isChecked).apply();
                listener.onSoundSettingsChanged(isChecked);
            }
        });

        RadioGroup secondsGroup = findViewById(R.id.secondsGroup);
        // An index, not seconds: the default 2 selects the third entry, 60 seconds.
        int selected = prefs.getInt("seconds_to_answer", 2);
        for (int i = 0; i < SettingsData.SECONDS_TO_ANSWER_ARRAY.length; i++) {
            RadioButton button = new RadioButton(getContext());
            button.setText(getResources().getString(R.string.seconds, SettingsData.SECONDS_TO_ANSWER_ARRAY[i]));
            secondsGroup.addView(button);
            // Checked after addView, inside the group, and before the group's listener is set, so
            // the initial choice is not written again.
            button.setChecked(i == selected);
        }
        secondsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // indexOfChild maps the checked id back to its position, which equals the array
                // index while the group holds only these buttons; tapping the first button stores
                // 0, that is 30 seconds.
                prefs.edit().putInt("seconds_to_answer", group.indexOfChild(group.findViewById(checkedId))).apply();
            }
        });

        findViewById(R.id.closeButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.dismissPopup();
            }
        });
    }

    public interface SettingsDialogListener {
        void onSoundSettingsChanged(boolean newSetting);
        void dismissPopup();
    }
}
