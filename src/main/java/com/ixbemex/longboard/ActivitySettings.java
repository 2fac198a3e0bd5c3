/*
 * Shows two check boxes, each bound to a boolean in the default SharedPreferences. bind() first
 * sets each box from the stored value, or from the given default when nothing is stored, and then
 * writes every change straight back. There is no save step.
 */
package com.ixbemex.longboard;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Settings: vibrate when a recording starts, and export rides to Google Fit on their own.
 */
public class ActivitySettings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Vibration defaults to on and auto-export to off until the user first toggles them.
        bind(R.id.chkVibrateOnRecordingStart, "vibrateOnRouteRecordingStart", true);
        bind(R.id.chkSyncGoogleFit, "syncAutoWithGoogleFit", false);
    }

    private void bind(int checkBoxId, final String key, boolean defaultValue) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        CheckBox checkBox = (CheckBox) findViewById(checkBoxId);
        // The state is set before the listener is attached, so loading the value does not write it
        // back.
        checkBox.setChecked(preferences.getBoolean(key, defaultValue));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() writes asynchronously, so the activity can finish right after a toggle
                // without waiting.
                preferences.edit().putBoolean(key, isChecked).apply();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up simply finishes this screen and returns to the one that opened it.
        finish();
        return true;
    }
}
