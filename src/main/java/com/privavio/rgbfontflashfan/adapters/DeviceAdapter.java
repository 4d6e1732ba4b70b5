/*
 * Lists Bluetooth devices by name and address from the MyDevice list it is given. add turns a
 * found BluetoothDevice into a MyDevice unless its address is already listed, and clear empties
 * the list; neither calls notifyDataSetChanged, so the caller has to. A tap on a row reports its
 * position to the Listener, and setSelectedIndex highlights one row and redraws.
 */
package com.privavio.rgbfontflashfan.adapters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privavio.rgbfontflashfan.R;
import com.privavio.rgbfontflashfan.models.MyDevice;

import java.util.List;

/**
 * Shows the devices of the list it is given, held by reference, so rows show what that list holds
 * after the next notifyDataSetChanged.
 */
public class DeviceAdapter extends BaseAdapter {
    private Context mContext;
    private List<MyDevice> mDeviceList;
    /**
     * Starts at 0, so the first row shows highlighted before any selection is set.
     */
    private int mSelectedIndex;
    /**
     * May stay null; taps then do nothing.
     */
    private Listener mListener;

    public interface Listener {
        void onSelected(int position);

        void onAddContent();
    }

    public DeviceAdapter(Context context, List<MyDevice> devices) {
        mContext = context;
        mDeviceList = devices;
    }

    @Override
    public int getCount() {
        return mDeviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.device_item, parent, false);
        }
        MyDevice device = mDeviceList.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.device_item_name);
        TextView address = (TextView) convertView.findViewById(R.id.device_item_address);
        name.setText(device.getDevicename());
        address.setText(device.getDeviceaddress());

        // The selected row gets the unselect_color resource, every other row black.
        if (position == mSelectedIndex) {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.unselect_color));
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.black));
        }

        // A new listener on each bind keeps the captured position right when a recycled row shows
        // another position. A tap only reports; the highlight moves only when the caller calls
        // setSelectedIndex.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSelected(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Adds a row for the device unless a row with its address is listed already.
     */
    public void add(BluetoothDevice device) {
        // Matching is by address alone, so a device found twice keeps one row, with the name from
        // its first sighting.
        for (MyDevice myDevice : mDeviceList) {
            if (myDevice.getDeviceaddress().equals(device.getAddress())) {
                return;
            }
        }
        MyDevice myDevice = new MyDevice();
        // getName may return null, which the row then shows as empty text.
        myDevice.setDevicename(device.getName());
        myDevice.setDeviceaddress(device.getAddress());
        mDeviceList.add(myDevice);
    }

    public void clear() {
        // Empties the caller's list as well, since it is held by reference.
        mDeviceList.clear();
    }

    public void setSelectedIndex(int selectedIndex) {
        mSelectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }
}
