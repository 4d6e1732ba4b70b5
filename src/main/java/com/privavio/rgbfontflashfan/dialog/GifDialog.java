/*
 * Shows a small dialog centered on screen using the gif_dialog layout and a fixed window size.
 * onSelected takes an index from WordAdapter, looks up the matching string in mShowEffectList and
 * passes it to the registered Listener.
 */
package com.privavio.rgbfontflashfan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.privavio.rgbfontflashfan.R;
import com.privavio.rgbfontflashfan.adapters.WordAdapter;

import java.util.ArrayList;
import java.util.List;

public class GifDialog extends Dialog implements WordAdapter.Listener {
    private Listener mListener;
    ListView mWordListView;
    WordAdapter mWordAdapter;
    private List<String> mShowEffectList = new ArrayList<>();
    private int mEffectSelected = 4;

    public GifDialog() {
        super(null);
    }

    public GifDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public GifDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public GifDialog(Context mcontext) {
        this(mcontext, R.style.PickerDialogAnimationthree);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.gif_dialog);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        // Width and height here are in pixels, so the 200 by 200 window has a different physical
        // size on screens of different density.
        layoutParams.width = 200;
        layoutParams.height= 200 ;
        window.setAttributes(layoutParams);
    }


    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onSelected(int index) {
        // index goes straight into mShowEffectList.get, so it must be within that list's size;
        // with no listener, the selection is dropped.
        if(mListener != null){
            mListener.onWordSelected(mShowEffectList.get(index));
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        void onWordSelected(String word);

    }

}
