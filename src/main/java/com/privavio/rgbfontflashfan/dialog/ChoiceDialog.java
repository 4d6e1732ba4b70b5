/*
 * Shows a right-aligned menu of five option rows and a send button, and forwards each tap to the
 * host through Listener. onCreate inflates modle_choice_list and gives each row a click handler
 * that calls onJumpOther with a fixed index. It also hides the switch and only then applies the
 * window position and width. Every handler checks mListener at tap time, so setListener can be
 * called before or after show; with no listener, taps do nothing.
 */
package com.privavio.rgbfontflashfan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.privavio.rgbfontflashfan.R;
import com.privavio.rgbfontflashfan.adapters.WordAdapter;
import com.privavio.rgbfontflashfan.views.MySwitchButton;

import java.util.ArrayList;
import java.util.List;

public class ChoiceDialog extends Dialog implements WordAdapter.Listener {
    private Listener mListener;
    LinearLayout mAddWord,mSelectTime,mSelectMusic,mPictrue,mFlash;
    ListView mWordListView;
    WordAdapter mWordAdapter;
    private List<String> mShowEffectList = new ArrayList<>();
    private int mEffectSelected = 4;
    MySwitchButton mMySwitchButton;

    public ChoiceDialog() {
        super(null);
    }

    public ChoiceDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public ChoiceDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public ChoiceDialog(Context mcontext) {
        this(mcontext, R.style.PickerDialogTheme);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.modle_choice_list);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // layoutParams.y is a pixel offset from the position that gravity picks; here it moves the
        // right-aligned dialog 160 pixels from that spot.
        layoutParams.gravity = Gravity.RIGHT;
        layoutParams.y=-160;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Each row sends a fixed index keyed to its view id: add_word_modle 0, select_time_modle
        // 1, select_musice_modle 2, pic_display_modle 3, flash_modle 4. The host's onJumpOther
        // must use the same numbering.
        mAddWord=(LinearLayout)findViewById(R.id.add_word_modle);
        mSelectTime=(LinearLayout)findViewById(R.id.select_time_modle);
        mSelectMusic=(LinearLayout)findViewById(R.id.select_musice_modle);
        mPictrue=(LinearLayout)findViewById(R.id.pic_display_modle);
        mFlash=(LinearLayout)findViewById(R.id.flash_modle);

        mAddWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    mListener.onJumpOther(0);
                }
            }
        });

        mSelectTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    mListener.onJumpOther(1);
                }
            }
        });
        mSelectMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    mListener.onJumpOther(2);
                }
            }
        });

        mPictrue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    mListener.onJumpOther(3);
                }
            }
        });
        mFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    mListener.onJumpOther(4);
                }
            }
        });

        mMySwitchButton = (MySwitchButton) findViewById(R.id.id_trun_swtichbtn);
        mMySwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        // GONE hides the switch and frees its space, so the user cannot toggle it while the dialog
        // is open.
        mMySwitchButton.setVisibility(View.GONE);

        // Unlike the rows, the send button calls onSendlist, which carries no index.
        Button sendBtn= (Button) findViewById(R.id.list_send_btn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    mListener.onSendlist();
                }
            }
        });
        // Applied last, after all views are wired; the gravity, y offset and width set at the top
        // of onCreate have no effect until this call.
        window.setAttributes(layoutParams);
    }


    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onSelected(int index) {
    }

    /**
     * Replaces any earlier listener; with null, all six click handlers do nothing.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * onJumpOther receives 0 to 4 from the five rows; onSendlist comes from the send button.
     */
    public interface Listener {
        void onJumpOther(int index);
        void onSendlist();
    }

}
