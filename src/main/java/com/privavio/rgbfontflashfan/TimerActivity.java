/*
 * Wires the clock screen's controls to fan commands from the base activity, each followed by a
 * matching sound. The clock switch sends the clock on or off, the unit switch sends the
 * temperature unit, and four buttons share one helper that sends a display interval of 1, 3, 5 or
 * 7 seconds.
 */
package com.privavio.rgbfontflashfan;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.privavio.rgbfontflashfan.views.MySwitchButton;

/**
 * The clock screen: the clock face, the fan's clock display and temperature unit switches, and
 * the 1, 3, 5 and 7 second display intervals.
 */
public class TimerActivity extends TitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The 1 marks the clock screen in MainActivity.ACTIVITYTYPE.
        setContentView(R.layout.activity_timer, 1);

        MySwitchButton clockSwitch = (MySwitchButton) findViewById(R.id.timer_clock_switch);
        clockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sendtimertimer(isChecked);
                // Every control sends its command first and plays its sound second.
                play(isChecked ? TYPE.TIMERON : TYPE.TIMEROFF, false);
            }
        });

        MySwitchButton unitSwitch = (MySwitchButton) findViewById(R.id.timer_unit_switch);
        unitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // On: Fahrenheit; off: Celsius.
                sendtimertemp(isChecked);
                play(isChecked ? TYPE.HUASHI : TYPE.SHESHI, false);
            }
        });

        setupInterval(R.id.timer_one_btn, 1, TYPE.ONE);
        setupInterval(R.id.timer_three_btn, 3, TYPE.THREE);
        setupInterval(R.id.timer_five_btn, 5, TYPE.FIVE);
        setupInterval(R.id.timer_seven_btn, 7, TYPE.SENVEN);
    }

    /**
     * seconds and sound are final so the click listener can capture them; each button gets its own
     * listener, so timer_three_btn sends 3 and plays TYPE.THREE.
     */
    private void setupInterval(int buttonId, final int seconds, final TYPE sound) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendtimercut(seconds);
                play(sound, false);
            }
        });
    }
}
