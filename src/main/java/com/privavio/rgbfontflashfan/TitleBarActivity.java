package com.privavio.rgbfontflashfan;

import android.view.View;
import android.widget.ImageView;

import com.privavio.rgbfontflashfan.dialog.ChoiceDialog;

import java.io.File;

/**
 * The title bar the word, clock, voice, picture and photo screens share (layout title_bar): the
 * connect icon opens the Bluetooth screen, the menu button shows the screen chooser.
 */
public abstract class TitleBarActivity extends BaseActivity {

    /**
     * Shows the screen's layout, marks it as the screen on show (MainActivity.ACTIVITYTYPE) and
     * sets up its title bar.
     */
    protected void setContentView(int layoutResID, int activityType) {
        setContentView(layoutResID);
        MainActivity.ACTIVITYTYPE = activityType;
        mConnectimg = (ImageView) findViewById(R.id.title_connect_img);
        mConnectimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onJumpOther(5);
            }
        });
        findViewById(R.id.title_menu_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceDialog = new ChoiceDialog(TitleBarActivity.this);
                choiceDialog.setListener(TitleBarActivity.this);
                choiceDialog.show();
            }
        });
    }

    /**
     * A new PNG path in the app's files, for ImageManger.savePic.
     */
    protected String newPicturePath(String prefix) {
        return new File(getFilesDir(), prefix + System.currentTimeMillis() + ".png").getPath();
    }
}
