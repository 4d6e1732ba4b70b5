/*
 * Shows a list of strings as text rows and tracks one selected row. Each bound row gets a click
 * listener that first calls setSelectedIndex, which stores the index and redraws so the highlight
 * moves, and then reports the index to the Listener if one is set. The list is held by reference,
 * so edits to it show after the next notifyDataSetChanged.
 */
package com.privavio.rgbfontflashfan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privavio.rgbfontflashfan.R;

import java.util.List;

/**
 * One text row per string. A tap marks the row as selected and then tells the listener.
 */
public class WordAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mWordList;
    /**
     * Starts at 0, so the first row is highlighted until a tap or setSelectedIndex moves it.
     */
    private int mSelectedIndex;
    private Listener mListener;

    public interface Listener {
        void onSelected(int index);
    }

    public WordAdapter(Context context, List<String> words) {
        mContext = context;
        mWordList = words;
    }

    @Override
    public int getCount() {
        return mWordList.size();
    }

    @Override
    public Object getItem(int position) {
        return mWordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.word_item, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.word_item_text);
        text.setText(mWordList.get(position));

        if (position == mSelectedIndex) {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.unselect_color));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.black));
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting before notifying means the listener is called with the highlight
                // already moved; the redraw also rebinds each row's listener to its current
                // position.
                setSelectedIndex(position);
                if (mListener != null) {
                    mListener.onSelected(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Marks a row without a tap; the listener is not called from here.
     */
    public void setSelectedIndex(int selectedIndex) {
        mSelectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }
}
