/*
 * Shows a bottom-anchored, full-width grid of nine mipmap images and reports the resource id of
 * the one tapped. onCreate fills data_list from iconIds through getData and binds it to the grid
 * with a SimpleAdapter. The tapped id is looked up in iconIds by grid position, so the array order
 * and grid order must match. mListener is read at tap time, so setListener works before or after
 * show.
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

public class FlashDialog extends Dialog {
    private List<String> mShowImageList = new ArrayList<>();
    private int mEffectSelected = 4;
    private GridView gview;
    private List<Map<String, Object>> data_list;//装载map数据
    private SimpleAdapter sim_adapter;//适配器
    private Listener mListener;

    /**
     * Grid position i shows and reports iconIds[i]. R.mipmap.smliebtn sits at both position 2 and
     * position 4, so those two cells send the same id and the listener cannot tell them apart.
     */
    private int[] iconIds={
            R.mipmap.addbtn,R.mipmap.sendbtn1,R.mipmap.smliebtn,R.mipmap.back,
            R.mipmap.smliebtn,R.mipmap.delete,
            R.mipmap.connectbtn, R.mipmap.swtichbtn, R.mipmap.delete2};




    public FlashDialog() {
        super(null);
    }

    public FlashDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public FlashDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public FlashDialog(Context mcontext) {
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
        window.setAttributes(layoutParams);
        gview=(GridView)findViewById(R.id.grid_image_view);
        // Created here so each onCreate starts from an empty list before getData appends to it.
        data_list = new ArrayList<Map<String, Object>>();
        getData();
        //适配器
        String [] from ={"text"};
        int [] to = {R.id.flash_imageviews};
        sim_adapter = new SimpleAdapter(getContext(), data_list, R.layout.image_items, from, to);
        //配置适配器
        gview.setAdapter(sim_adapter);
        gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(mListener!=null){
                    // Sends the resource id, not the grid position; for example, tapping position
                    // 5 sends R.mipmap.delete.
                    mListener.onImageSelected(iconIds[position]);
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
     * Appends one map per iconIds entry, keyed "text" with the Integer id, and returns data_list
     * itself. It relies on onCreate having created data_list, and a second call appends the nine
     * entries again.
     */
    public List<Map<String, Object>> getData() {
        for(int i=0;i<iconIds.length;i++){
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("text", iconIds[i]);
            data_list.add(map);
        }

        return data_list;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        /**
         * Receives an R.mipmap id from iconIds.
         */
        void onImageSelected(int resId);
    }

}
