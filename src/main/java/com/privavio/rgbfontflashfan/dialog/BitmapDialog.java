/*
 * Shows a bottom-anchored, full-width grid of 24 text symbols and reports the one the user taps.
 * onCreate builds the layout, fills data_list through getData, and attaches a SimpleAdapter and a
 * click handler to the grid. The host registers a Listener with setListener; because the click
 * handler reads mListener at tap time, this can happen before or after show. The symbol reported
 * for a tap is looked up in iconName by grid position, so the grid order and the array order must
 * stay the same.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.privavio.rgbfontflashfan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BitmapDialog extends Dialog {
    private List<String> mShowImageList = new ArrayList<>();
    private int mEffectSelected = 4;
    private GridView gview;
    private List<Map<String, Object>> data_list;//装载map数据
    private SimpleAdapter sim_adapter;//适配器
    private Listener mListener;

    private String[] iconName = {
            "\u2764\ufe0e",//2764
            "\u2606",
            "\u2605",
            "\u25cf",
            "\u25c0\ufe0e",//25c0
            "\u25b6\ufe0e\ufe0e",//25b6
            "\u2660\ufe0e",//2660
            "\u2663",
            "\u2665",//2665
            "\u2666\ufe0e\ufe0e", //2666
            "\u2602",
            "\u2708\ufe0e",
            "\u2600\ufe0e",
            "\u2640",
            "\u2642",
            "\u00ae",
            "\u00a9",
            "\u2117",
            "\u2122",
            "\u276e",
            "\u276f",
            "@",
            "\u00a5",
            "$"
    };


    public BitmapDialog() {
        super(null);
    }

    public BitmapDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public BitmapDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public BitmapDialog(Context mcontext) {
        this(mcontext, R.style.PickerDialogThemetwo);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.image_dialog);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        // The gravity and width changes only take effect once they are written back with
        // setAttributes.
        window.setAttributes(layoutParams);
        gview=(GridView)findViewById(R.id.grid_image_view);
        // data_list must exist before getData runs, because getData appends to it; creating it
        // here means each onCreate starts from an empty list.
        data_list = new ArrayList<Map<String, Object>>();
        getData();
        //适配器
        String [] from ={"text"};
        int [] to = {R.id.showtypeName};
        sim_adapter = new SimpleAdapter(getContext(), data_list, R.layout.wheel_item, from, to);
        //配置适配器
        gview.setAdapter(sim_adapter);
        gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(mListener!=null){
                    // position indexes iconName directly, which is valid because getData added one
                    // map per iconName entry in array order.
                    mListener.onImageSelected(iconName[position]);
                }
            }
        });
    }

    private void setupList() {

        mShowImageList.add("\u2764\ufe0e");
        mShowImageList.add("\u2606");
        mShowImageList.add("\u2605");
        mShowImageList.add("\u25cf");
        mShowImageList.add("\u25c0\ufe0e");
        mShowImageList.add("\u25b6\ufe0e");
        mShowImageList.add("\u2660\ufe0e");
        mShowImageList.add("\u2663\ufe0e");
        mShowImageList.add("\u2665\ufe0e");
        mShowImageList.add("\u2666\ufe0e\ufe0e"); //2666
    }

    private void setupEffect() {
        setupList();
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Appends one map per iconName entry, keyed "text", to data_list and returns that same list,
     * not a copy. data_list is only created in onCreate, so this must run after it; a second call
     * appends all 24 entries again.
     */
    public List<Map<String, Object>> getData() {
        for(int i=0;i<iconName.length;i++){
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("text", iconName[i]);
            data_list.add(map);
        }

        return data_list;
    }

    /**
     * Replaces any earlier listener; with null, taps are not reported.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        void onImageSelected(String symbol);
    }

}
