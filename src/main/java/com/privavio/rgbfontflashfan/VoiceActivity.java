package com.privavio.rgbfontflashfan;

import android.os.Bundle;

/**
 * The voice screen: the title bar only.
 */
public class VoiceActivity extends TitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice, 4);
    }
}
