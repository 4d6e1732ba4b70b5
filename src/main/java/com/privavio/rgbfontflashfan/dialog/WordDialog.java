/*
 * Shows a bottom-anchored, full-width list of preset phrases and reports the one the user picks.
 * onCreate finds the list view, builds mShowEffectList through setupEffect, and then calls
 * reloadData. reloadData binds the list to a WordAdapter with this dialog as its listener, so
 * selections come back through onSelected as indexes into the same list.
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

public class WordDialog extends Dialog implements WordAdapter.Listener {
    private Listener mListener;
    ListView mWordListView;
    WordAdapter mWordAdapter;
    private List<String> mShowEffectList = new ArrayList<>();
    private int mEffectSelected = 4;
    /**
     * Assigned only by the single-argument constructor; setupList reads string resources through
     * it.
     */
    Context mcontext;

    public WordDialog() {
        super(null);
    }

    public WordDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public WordDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public WordDialog(Context mcontext) {
        this(mcontext, R.style.PickerDialogThemetwo);
        this.mcontext=mcontext;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.word_dialog);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        window.setAttributes(layoutParams);
        mWordListView = (ListView) findViewById(R.id.word_listview);
        // The list must be filled before reloadData, because the adapter is built from
        // mShowEffectList at that moment.
        setupEffect();
        reloadData();
    }

    private void setupList() {
        // When the locale's country is "CN", three fixed phrases go first, so the list holds 12
        // entries there and 9 elsewhere. Resources are then added in the order showtext1, 2, 9, 3
        // to 8, so index 3 gives showtext1 in the first case and showtext3 in the second.
        if(getContext().getResources().getConfiguration().locale.getCountry().equals("CN")){
            mShowEffectList.add("\ufe0f\u2764\ufe0f\ufe0f我爱你 \u2764\ufe0f\ufe0f\ufe0f");
            mShowEffectList.add("宝贝生日快乐");
            mShowEffectList.add("我的女神,生日快乐");
        }
        mShowEffectList.add(mcontext.getResources().getString(R.string.showtext1));
        mShowEffectList.add(mcontext.getResources().getString(R.string.showtext2));
        mShowEffectList.add(mcontext.getResources().getString(R.string.showtext9));
        mShowEffectList.add(mcontext.getResources().getString(R.string.showtext3));
        mShowEffectList.add(mcontext.getResources().getString(R.string.showtext4));
        mShowEffectList.add(mcontext.getResources().getString(R.string.showtext5));
        mShowEffectList.add(mcontext.getResources().getString(R.string.showtext6));
        mShowEffectList.add(mcontext.getResources().getString(R.string.showtext7));
        mShowEffectList.add(mcontext.getResources().getString(R.string.showtext8));
    }

    /**
     * Builds a new adapter over the current mShowEffectList on each call, registers this dialog
     * for its selections and preselects row 0. mWordListView must already be set, which onCreate
     * does first.
     */
    public void reloadData() {
        mWordAdapter = new WordAdapter(getContext(), mShowEffectList);
        mWordAdapter.setListener(this);
        mWordAdapter.setSelectedIndex(0);
        mWordListView.setAdapter(mWordAdapter);
    }
    private void setupEffect() {
        setupList();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onSelected(int index) {
        if(mListener != null){
            // The adapter index maps straight into mShowEffectList, so the adapter and this list
            // must hold the same entries in the same order.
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
