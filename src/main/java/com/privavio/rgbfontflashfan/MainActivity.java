/*
 * Runs the word screen: onResume loads the first stored Pattern, or a default "LED FAN" one built
 * on the up-to-down effect, gives its text to the PreviewView and queues its open, middle and
 * close effects. As the preview's finish listener, onFinished queues the same three effects again.
 * The colour strip and rainbow switch keep the state saveWord reads; saveWord renders the font
 * bitmap with it, writes that and the preview's coloured word as PNG files, adds both paths to the
 * show list through initiconlist and refreshes the grid's LoopHAdapter.
 */
package com.privavio.rgbfontflashfan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;

import com.privavio.rgbfontflashfan.adapters.LoopHAdapter;
import com.privavio.rgbfontflashfan.db.DBHelper;
import com.privavio.rgbfontflashfan.models.Effect;
import com.privavio.rgbfontflashfan.models.MatrixString;
import com.privavio.rgbfontflashfan.models.Pattern;
import com.privavio.rgbfontflashfan.utils.ImageManger;
import com.privavio.rgbfontflashfan.views.MySeek;
import com.privavio.rgbfontflashfan.views.MySwitchButton;
import com.privavio.rgbfontflashfan.views.PreviewView;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher and word screen: previews the stored word, colours it from the strip or as a
 * rainbow, saves it into the show list and shows that list.
 */
public class MainActivity extends TitleBarActivity implements PreviewView.OnFinishedListener {

    /**
     * The screen on show: 0 word, 1 clock, 2 picture, 3 photo, 4 voice.
     */
    public static int ACTIVITYTYPE = 0;

    private PreviewView mPreviewView;
    private MySeek mColorSeek;
    private LoopHAdapter mLoopHAdapter;
    private Pattern mPattern;
    /**
     * Read only by saveWord, so the font bitmap takes the colour from the last release of the
     * strip; red until the strip is first released.
     */
    private int mColor = Color.RED;
    private boolean mRainbow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The 0 marks the word screen in MainActivity.ACTIVITYTYPE and sets up the shared title
        // bar.
        setContentView(R.layout.activity_main, 0);

        mPreviewView = (PreviewView) findViewById(R.id.main_preview);
        mPreviewView.setOnFinishedListener(this);

        findViewById(R.id.main_edit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MainActivity.this, AddWordActivity.class), REQUEST_EDIT_PATTERN);
            }
        });

        mColorSeek = (MySeek) findViewById(R.id.main_color_seek);
        mColorSeek.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The strip sets its thumb on each move; the colour under it is taken on release.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mColor = mColorSeek.getColor();
                    mPreviewView.setTextColor(mColor);
                }
                // Returning false lets the strip still handle every event itself, so its thumb
                // keeps moving.
                return false;
            }
        });

        MySwitchButton rainbow = (MySwitchButton) findViewById(R.id.main_rainbow_switch);
        rainbow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mRainbow = isChecked;
                // The preview is told at once, while mRainbow keeps the choice for the font bitmap
                // saveWord builds.
                mPreviewView.setstartcolor(0, isChecked);
            }
        });

        mOkbtn = (Button) findViewById(R.id.main_save_btn);
        mOkbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWord();
            }
        });

        GridView showList = (GridView) findViewById(R.id.main_show_list);
        mLoopHAdapter = new LoopHAdapter(this);
        showList.setAdapter(mLoopHAdapter);
        showList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mLoopHAdapter.setindex(position);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The word follows what AddWordActivity stored.
        List<Pattern> patterns = DBHelper.getInstance(this).queryAllPattern();
        // With no stored pattern the screen falls back to a default word rather than showing
        // nothing.
        if (patterns.size() > 0) {
            mPattern = patterns.get(0);
        } else {
            Effect effect = Effect.effectWithId(Effect.UP2DOWN);
            mPattern = new Pattern("LED FAN", effect, effect);
            // The middle effect is set apart from the two constructor arguments, so the middle
            // slot onFinished reads holds the same effect.
            mPattern.setMiddleEffect(effect);
        }
        mPreviewView.setText(mPattern.getText());
        // Called directly so the preview gets its effects on every resume, not only after a finish
        // callback.
        onFinished();
    }

    @Override
    public void onFinished() {
        // A new list each time, always in the order open, middle, close.
        List<Effect> effectList = new ArrayList<Effect>();
        effectList.add(mPattern.getOpenEffect());
        effectList.add(mPattern.getMiddleEffect());
        effectList.add(mPattern.getCloseEffect());
        mPreviewView.setEffectList(effectList);
    }

    private void saveWord() {
        MatrixString matrixString = new MatrixString(this);
        matrixString.setString(mPattern.getText());
        Bitmap font = matrixString.buildbmpAndGetDataWithHeight(mRainbow, 0, mColor);
        String fontPath = newPicturePath("font");
        ImageManger.savePic(fontPath, font);
        String picturePath = newPicturePath("word");
        ImageManger.savePic(picturePath, mPreviewView.Getcolorforword());
        // Word entries pass the font path first and the thumbnail second; the photo and picture
        // screens pass an empty first path.
        initiconlist(fontPath, picturePath);
        // Refreshes the show grid once the entry is added.
        mLoopHAdapter.notifyDataSetChanged();
    }
}
