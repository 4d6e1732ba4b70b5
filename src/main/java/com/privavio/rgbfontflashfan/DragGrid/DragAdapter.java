/*
 * Backs a drag grid of image cells with the list of maps it is given, each holding a drawable
 * resource id under "item_image", and carries out the hides, moves and removals the dragging grid
 * asks for through DragGridListener. Each change edits the shared list in place and then calls
 * notifyDataSetChanged, so the grid redraws from the new order, while the last entry is guarded
 * against moving or removal.
 */
package com.privavio.rgbfontflashfan.DragGrid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privavio.rgbfontflashfan.R;

import java.util.HashMap;
import java.util.List;

/**
 * One image cell per entry of the list it is given, held by reference. The last entry is the add
 * tile: it never moves and is never removed.
 */
public class DragAdapter extends BaseAdapter implements DragGridListener {
    private Context mContext;
    private List<HashMap<String, Object>> mList;
    /**
     * Position of the cell drawn invisible; -1 matches no position, so every cell shows.
     */
    private int mHidePosition = -1;

    public DragAdapter(Context context, List<HashMap<String, Object>> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.drag_item, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.drag_item_image);
        // The cast needs each map to hold an Integer under "item_image"; a missing key fails here.
        image.setImageResource((Integer) mList.get(position).get("item_image"));
        // The cell being dragged stays in place but invisible, leaving a gap.
        if (position == mHidePosition) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public void reorderItems(int originalPosition, int newPosition) {
        int last = mList.size() - 1;
        // A move from or onto the last index is dropped as a whole, so no item can land behind the
        // add tile.
        if (originalPosition == last || newPosition == last) {
            return;
        }
        // Remove then insert shifts the items between: moving 0 to 2 in [A, B, C, +] gives [B, C,
        // A, +].
        HashMap<String, Object> item = mList.remove(originalPosition);
        mList.add(newPosition, item);
        notifyDataSetChanged();
    }

    @Override
    public void setHideItem(int hidePosition) {
        mHidePosition = hidePosition;
        notifyDataSetChanged();
    }

    @Override
    public void removeItem(int position) {
        if (position == mList.size() - 1) {
            return;
        }
        mList.remove(position);
        notifyDataSetChanged();
    }
}
