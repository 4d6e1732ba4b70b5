/*
 * Adapts a pattern list with one extra slot after the last pattern. For example, 3 patterns give 4
 * rows, and position 3 is the extra slot, for which getItem returns null. getView attaches a click
 * listener to the view it is given. The extra slot's click calls onAddContent. Any other row's
 * click stores its position as the selection, which redraws only when the value changes, and then
 * reports it through onSelected.
 */
package com.privavio.rgbfontflashfan.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privavio.rgbfontflashfan.models.Pattern;

import java.util.List;

public class PatternAdapter extends BaseAdapter {
    private Context mContext;
    private List<Pattern> mPatternList;
    /**
     * Defaults to 0, so the first pattern counts as selected before any click.
     */
    private int mSelectedIndex;
    private Listener mListener;

    public interface Listener {
        void onAddContent();

        void onSelected(int index);
    }

    public PatternAdapter(Context context, List<Pattern> patterns) {
        mContext = context;
        mPatternList = patterns;
    }

    @Override
    public int getCount() {
        // The +1 is the trailing add slot that follows the patterns.
        return mPatternList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if(position < mPatternList.size()) {
            return mPatternList.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        if(position == mPatternList.size()) {

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null) {
                        mListener.onAddContent();
                    }
                }
            });

            return convertView;
        }else {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedIndex(position);
                    if (mListener != null) {
                        mListener.onSelected(position);
                    }
                }
            });
        }

        return convertView;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Clicking the already selected row skips the redraw, although the listener is still told
        // about the click.
        if(selectedIndex == mSelectedIndex) {
            return ;
        }

        mSelectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public Listener getListener() {
        return mListener;
    }

    public void setListener(Listener mListener) {
        this.mListener = mListener;
    }
}
