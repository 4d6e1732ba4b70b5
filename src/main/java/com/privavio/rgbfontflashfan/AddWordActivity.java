/*
 * Edits the text shown on an LED fan and picks one display effect for it, previewing the result in
 * two alternating preview views. onCreate loads the first stored Pattern or builds a default.
 * onResume, text edits and effect changes each re-split that pattern through
 * Stringsqlite.splitString and pass the next row to setupPreview. Buttons and horizontal flings
 * call animationChange, which slides the front fan layout out and the other in, then swaps which
 * preview is current via nowtype. The OK button writes the pattern back through DBHelper, with its
 * id set to 0.
 */
package com.privavio.rgbfontflashfan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.privavio.rgbfontflashfan.db.DBHelper;
import com.privavio.rgbfontflashfan.dialog.BitmapDialog;
import com.privavio.rgbfontflashfan.dialog.WordDialog;
import com.privavio.rgbfontflashfan.models.Effect;
import com.privavio.rgbfontflashfan.models.Pattern;
import com.privavio.rgbfontflashfan.utils.Stringsqlite;
import com.privavio.rgbfontflashfan.views.PreviewView;

import java.util.ArrayList;
import java.util.List;

public class AddWordActivity extends AppCompatActivity implements PreviewView.OnFinishedListener,GestureDetector.OnGestureListener,View.OnTouchListener
,WordDialog.Listener,BitmapDialog.Listener{
    /**
     * Rows produced by splitting mcustomPattern; the whole list is replaced on each re-split.
     */
    private List<Pattern> mPatternList;
    /**
     * Index of the row last sent to a preview. It is advanced before use and reduced modulo the
     * list size, so with 3 rows a value of 2 becomes 0.
     */
    private int mCurrentRow;
    private ImageButton mBackbtn;
    private ImageButton  mDelete;
    private ImageButton  mLeftbtn;
    private ImageButton mRightbtn;
    private ImageButton  mLovebtn;
    private ImageButton mWordbtn;
    private ImageButton mOkbtn;
    private EditText  mEditwordtext;
    private PreviewView mPreviewView;
    private PreviewView mPreviewView2;
    private RelativeLayout mfanLayout;
    private RelativeLayout mfanLayout2;
    public  Pattern mcustomPattern;
    /**
     * Effect id applied to all three phases of the pattern, kept in 0..9 by the wraparound in
     * animationChange.
     */
    private int mnoweffectid = 0;
    /**
     * Which fan is in front: 1 means mfanLayout and mPreviewView, 2 means mfanLayout2 and
     * mPreviewView2; setupPreview writes only to the preview it names.
     */
    private int nowtype = 1;
    WordDialog mWorddialog;
    BitmapDialog mBitmapdialog;
    /**
     * Receives the touch events forwarded by onTouch and reports flings back to onFling, since the
     * activity is its own listener.
     */
    GestureDetector mygesture = new GestureDetector(this);
    /**
     * A fling must cover at least this many pixels horizontally, and exceed the velocity below in
     * pixels per second, before onFling changes the effect.
     */
    private static final int FLING_MIN_DISTANCE = 120;
    private static final int FLING_MIN_VELOCITY = 200;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_word);
        mBackbtn = (ImageButton) findViewById(R.id.custom_fan_connect_btn);
        mDelete = (ImageButton) findViewById(R.id.custom_fan_time_btn);
        mLeftbtn = (ImageButton) findViewById(R.id.custom_left_btn);
        mRightbtn =(ImageButton) findViewById(R.id.custom_right_btn);
        mEditwordtext = (EditText) findViewById(R.id.custom_edit_text);
        mWordbtn = (ImageButton) findViewById(R.id.custom_edit_btn);
        mLovebtn = (ImageButton) findViewById(R.id.custom_love_btn);
        mOkbtn =(ImageButton) findViewById(R.id.custom_ok_btn);
        mPreviewView = (PreviewView) findViewById(R.id.custom_preview);
        mPreviewView.setOnFinishedListener(this);
        mPreviewView2 = (PreviewView) findViewById(R.id.custom_preview2);
        mPreviewView2.setOnFinishedListener(this);
        mfanLayout =  (RelativeLayout) findViewById(R.id.custom_fan_layout);
        mfanLayout2 = (RelativeLayout) findViewById(R.id.custom_fan2_layout);
        // Only the first stored pattern is edited here.
        List<Pattern> pList = DBHelper.getInstance(this).queryAllPattern();
        mPreviewView2.setX(mPreviewView2.getMeasuredWidth());
        if (pList.size()>0)
        {
            mcustomPattern = pList.get(0);
            // Runs before setTouch attaches the text watcher, so it does not trigger a re-split
            // while mPatternList is still unassigned; it is first filled in onResume.
            mEditwordtext.setText(mcustomPattern.getText());

        } else
        {
                // With no stored pattern, start from "LED FAN" with the UP2DOWN effect for
                // opening, middle and closing, so getOpenEffect below has a value.
                mcustomPattern = new Pattern();
                Effect effect1 = Effect.effectWithId(Effect.UP2DOWN);
                mcustomPattern.setText("LED FAN");
                mcustomPattern.setCloseEffect(effect1);
                mcustomPattern.setMiddleEffect(effect1);
                mcustomPattern.setOpenEffect(effect1);
             }
        // The open effect's id seeds the 0..9 cycle that animationChange steps through.
        mnoweffectid = mcustomPattern.getOpenEffect().getId();
             setTouch();
    }
    @Override
    protected void onResume(){
        super.onResume();
        // Long-clickable layouts consume ACTION_DOWN, so the later move and up events of a gesture
        // still reach onTouch and the detector can recognise a fling.
        mfanLayout.setOnTouchListener(this);
        mfanLayout2.setOnTouchListener(this);
        mfanLayout.setLongClickable(true);
        mfanLayout2.setLongClickable(true);
        // Each resume re-splits the pattern and shows the next row, so coming back to the activity
        // steps one row forward.
        mPatternList = Stringsqlite.splitString(this,mcustomPattern);
        if(mPatternList.size() > 0){
            mCurrentRow++;
            mCurrentRow = mCurrentRow % mPatternList.size();
            setupPreview(mPatternList.get(mCurrentRow));
                    }
    }
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_add_word, menu);
            return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // action_settings is consumed without any action; other items go to the default
            // handling.
            int id = item.getItemId();
            if (id == R.id.action_settings) {
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    private void setTouch() {
        mBackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This button also only closes the activity; nothing is removed from the database.
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLeftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Left selects the previous effect id, right the next.
                animationChange(false);
            }
        });
        mRightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationChange(true);
            }
        });
        mWordbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showdialog(2);
            }
        });
        mLovebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showdialog(1);
            }
        });
        mOkbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single stored pattern is kept: insert when the table is empty, otherwise
                // update; both paths set id 0 before writing.
                if (DBHelper.getInstance(AddWordActivity.this).count() == 0) {
                    mcustomPattern.setId(0);
                    DBHelper.getInstance(AddWordActivity.this).insertPattern(mcustomPattern);
                } else {
                    mcustomPattern.setId(0);
                    DBHelper.getInstance(AddWordActivity.this).updatePattern(mcustomPattern);

                }
            }
        });

        mEditwordtext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change stores the new text, rebuilds the rows and previews the next
                // one.
                mcustomPattern.setText(s.toString());
                mPatternList.clear();
                mPatternList = Stringsqlite.splitString(AddWordActivity.this,mcustomPattern);
                if(mPatternList.size() > 0){
                    mCurrentRow++;
                    mCurrentRow = mCurrentRow % mPatternList.size();
                    setupPreview(mPatternList.get(mCurrentRow));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    /**
     * Request codes 100 and 99 both open this activity again, 93 opens BuletoothActivity; any
     * other id does nothing.
     */
    private void jumpOtherView(int id) {
        if (id == 0) {
            Intent intent = new Intent(this, AddWordActivity.class);
            startActivityForResult(intent, 100);
        } else if(id == 1){
            Intent intent = new Intent(this, AddWordActivity.class);
            startActivityForResult(intent, 99);
        }
        else if(id == 2){
            Intent intent = new Intent(this, BuletoothActivity.class);
            startActivityForResult(intent, 93);
        }
    }

    @Override
    public void onFinished() {
        // When a preview run ends, it restarts with the whole pattern rather than a split row, on
        // whichever preview nowtype names.
        setupPreview(mcustomPattern);
    }
    private void setupPreview(Pattern data) {
        // Effects are listed in open, middle, close order.
        List<Effect> effectList = new ArrayList<Effect>();
        effectList.add(data.getOpenEffect());
        effectList.add(data.getMiddleEffect());
        effectList.add(data.getCloseEffect());
        if(nowtype ==1) {
            mPreviewView.setText(data.getText());
            mPreviewView.setEffectList(effectList);
        }
        else{
            mPreviewView2.setText(data.getText());
            mPreviewView2.setEffectList(effectList);
        }
    }
    // Slides the two fan previews past each other and cycles the effect id (0..9).
    private void  animationChange(boolean upDown){
        // Filled before the new effect id is applied, so this list holds the previous effects. The
        // incoming preview is given them until setupPreview below sends the new row, which happens
        // only when splitting yields rows.
        List<Effect> effectList = new ArrayList<Effect>();
           effectList.add(mcustomPattern.getOpenEffect());
            effectList.add(mcustomPattern.getMiddleEffect());
            effectList.add(mcustomPattern.getCloseEffect());
        if(nowtype ==1) {
            // Going right, the front layout slides right by its own width while the other starts
            // one and a half preview widths to the left and slides to translation 0. The id steps
            // up, so 9 wraps to 0.
            if (upDown) {
                mfanLayout.setX(0);
                mfanLayout.animate().translationX(mfanLayout.getMeasuredWidth()).setDuration(500).setInterpolator(new FastOutSlowInInterpolator()).start();
                mfanLayout2.setX(-mPreviewView2.getMeasuredWidth() * 3 / 2);
                mfanLayout2.animate().translationX(0).setDuration(500).setInterpolator(new FastOutSlowInInterpolator()).start();
                    mnoweffectid++;
                if(mnoweffectid > 9)
                    mnoweffectid = 0;
            } else {
                // The mirror image: slide out to the left, enter from the right, and step the id
                // down, so 0 wraps to 9.
                mfanLayout.setX(0);
                mfanLayout.animate().translationX(-mfanLayout.getMeasuredWidth()).setDuration(500).setInterpolator(new FastOutSlowInInterpolator()).start();
                mfanLayout2.setX(mPreviewView2.getMeasuredWidth() * 3 / 2);
                mfanLayout2.animate().translationX(0).setDuration(500).setInterpolator(new FastOutSlowInInterpolator()).start();
                mnoweffectid--;
                if(mnoweffectid < 0)
                    mnoweffectid = 9;
            }
            // Switched before setupPreview below, so the new row goes to mPreviewView2, which is
            // now in front.
            nowtype = 2;
                    // All three phases get the same effect.
                    Effect temp = Effect.effectWithId(mnoweffectid);
                    mcustomPattern.setOpenEffect(temp);
                    mcustomPattern.setMiddleEffect(temp);
                   mcustomPattern.setCloseEffect(temp);
                    mPreviewView2.setText(mcustomPattern.getText());
                    mPreviewView2.setEffectList(effectList);
                    mPatternList.clear();
                mPatternList = Stringsqlite.splitString(this,mcustomPattern);
            if(mPatternList.size() > 0){
                mCurrentRow++;
                mCurrentRow = mCurrentRow % mPatternList.size();
                setupPreview(mPatternList.get(mCurrentRow));
            }
        }
        else if(nowtype ==2){
            // Same steps as the nowtype 1 branch with the two layouts and previews swapped;
            // afterwards mPreviewView is current again.
            if (upDown) {
                mfanLayout2.setX(0);
                mfanLayout2.animate().translationX(mfanLayout2.getMeasuredWidth()).setDuration(500).setInterpolator(new FastOutSlowInInterpolator()).start();
                mfanLayout.setX(-mPreviewView.getMeasuredWidth() * 3 / 2);
                mfanLayout.animate().translationX(0).setDuration(500).setInterpolator(new FastOutSlowInInterpolator()).start();
                mnoweffectid++;
                if(mnoweffectid > 9)
                    mnoweffectid = 0;
            } else {
                mfanLayout2.setX(0);
                mfanLayout2.animate().translationX(-mfanLayout2.getMeasuredWidth()).setDuration(500).setInterpolator(new FastOutSlowInInterpolator()).start();
                mfanLayout.setX(mPreviewView.getMeasuredWidth() * 3 / 2);
                mfanLayout.animate().translationX(0).setDuration(500).setInterpolator(new FastOutSlowInInterpolator()).start();
                mnoweffectid--;
                if(mnoweffectid < 0)
                    mnoweffectid = 9;
            }
            nowtype = 1;
                Effect temp = Effect.effectWithId(mnoweffectid);
                mcustomPattern.setOpenEffect(temp);
                mcustomPattern.setMiddleEffect(temp);
                mcustomPattern.setCloseEffect(temp);
                mPreviewView.setText(mcustomPattern.getText());
                mPreviewView.setEffectList(effectList);
            mPatternList.clear();
            mPatternList = Stringsqlite.splitString(this,mcustomPattern);
            if(mPatternList.size() > 0){
                mCurrentRow++;
                mCurrentRow = mCurrentRow % mPatternList.size();
                setupPreview(mPatternList.get(mCurrentRow));
            }
        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event to the view's own handling, which keeps the gesture's
        // later events coming.
        mygesture.onTouchEvent(event);
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A move of more than 120 px to the left selects the previous effect. For example,
            // going from x 400 to 250 covers 150 px, which counts if the horizontal speed is over
            // 200 px/s.
            if(e1.getX()-e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY)
                animationChange(false);
            // A rightward move under the same limits selects the next effect; a fling that misses
            // either limit changes nothing.
            if(e2.getX()-e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY )
                animationChange(true);
            Log.d("TAG","onFlingASDASDASDASDAD");
            return false;
    }
    @Override
    public void onImageSelected(String data) {
        // Appends the chosen item to the current text; setText fires the text watcher, which
        // updates the pattern and the preview.
        String newText = String.format("%s%s", mEditwordtext.getText(), data);
        mEditwordtext.setText(newText);
        mBitmapdialog.dismiss();
    }

    @Override
    public void onWordSelected(String word) {
        String newText = String.format("%s%s", mEditwordtext.getText(), word);
        mEditwordtext.setText(newText);
        mWorddialog.dismiss();
    }
    private void showdialog(int type){
        // Type 1 opens the image picker and any other type the word picker. Each dialog is created
        // once, given this activity as listener, and reused.
        if (type == 1)
        {
            if (mBitmapdialog == null)
            {
                mBitmapdialog = new BitmapDialog(this);
                mBitmapdialog .setListener(this);
            }
            mBitmapdialog.show();
        }else{
            if (mWorddialog == null)
            {
                mWorddialog = new WordDialog(this);
                mWorddialog .setListener(this);
            }
            mWorddialog.show();
        }
    }
}
