/*
 * Lets the user find nearby Bluetooth LE fan devices, pick one, connect to it and push the current
 * clock time to it before the screen closes. Each resume starts and binds BluetoothLEService. Once
 * the binding arrives, a three-second scan collects devices whose names begin with "RGBFan" or
 * "Pictur" into mDeviceList, which DeviceAdapter shows. Tapping a row closes every open peripheral
 * and connects to the chosen address, and mPeripheralCallback then reacts to connect, disconnect
 * and service-discovery events. showConnect switches between three screen states, and the static
 * mCurrentAddress and mnowpoint carry the chosen device and row across instances of the activity.
 */
package com.privavio.rgbfontflashfan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.eleven.app.bluetoothlehelper.BluetoothLEService;
import com.eleven.app.bluetoothlehelper.Peripheral;
import com.eleven.app.bluetoothlehelper.PeripheralCallback;
import com.privavio.rgbfontflashfan.adapters.DeviceAdapter;
import com.privavio.rgbfontflashfan.models.MyDevice;
import com.privavio.rgbfontflashfan.views.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements DeviceAdapter.Listener so that row taps in the list arrive in onSelected.
 */
public class BuletoothActivity extends AppCompatActivity implements DeviceAdapter.Listener {
    private static final String TAG = "DeviceListActivity";
    ListView mDeviceListView;
    private DeviceAdapter mDeviceAdapter;
    private List<MyDevice> mDeviceList;

    /**
     * Address of the device last asked to connect. It is static, so a later instance can look it
     * up in onServiceConnected, and it is reset to empty whenever a disconnect is seen.
     */
    public static String mCurrentAddress = "";


    /**
     * Row position recorded when onSelected starts a connection.
     */
    public static int mNowconnect = -1;
    private int mCurrentRow;

    Button mRefreshbtn;
    Button mSelectbtn;

    TextView mSelectText;
    RelativeLayout mRelayout;
    RelativeLayout mRelayout2;

    RelativeLayout mRelayout3;

    /**
     * 蓝牙部分
     */
    private LoadingView mProbar;



    protected BluetoothAdapter mBluetoothAdapter;
    protected BluetoothManager mBluetoothManager;
    private BluetoothLEService mBluetoothLEService;

    /**
     * Created when the activity is constructed on the main thread, so posting to it moves scan and
     * BLE callback work onto the UI thread, where the list and views may be touched.
     */
    private Handler mHandler = new Handler();

    /**
     * Set true just before the activity itself closes or disconnects peripherals, and set back to
     * false once a connection succeeds.
     */
    private boolean mUserDisconnect;
    private int mSelectNum = 1;

    private ImageButton mBackBtn;
    private ImageButton mRefreshBtn;
    private MediaPlayer mediaPlayer;
    /**
     * Last tapped row. It is static, so every adapter built by reloadData marks the same row as
     * selected, even in a later instance.
     */
    public static int mnowpoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buletooth);
         mDeviceListView = (ListView) findViewById(R.id.bule_tooth_listview);
        mSelectbtn= (Button) findViewById(R.id.bule_tooth_foot_btn);
        mSelectText= (TextView) findViewById(R.id.bule_tooth_foot_text);
        mRelayout= (RelativeLayout) findViewById(R.id.bule_tooth_midlayout);
        mRelayout2= (RelativeLayout) findViewById(R.id.bule_tooth_midlayout2);
         mRelayout.setVisibility(View.VISIBLE);
         mRelayout2.setVisibility(View.GONE);
        mRelayout3= (RelativeLayout) findViewById(R.id.bule_tooth_footlayout2);


        TextView backtext = (TextView) findViewById(R.id.blue_mianlayout_text);
        backtext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        mDeviceList = new ArrayList<>();

        mProbar = (LoadingView) findViewById(R.id.progressBar1);
         // reloadData has to run here because it creates mDeviceAdapter, which startScan and the
         // service binding use later.
         reloadData();

        mRefreshbtn= (Button) findViewById(R.id.try_ageain);
        mRefreshbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startScan dereferences mBluetoothLEService, so a refresh relies on the binding
                // started in onResume having completed.
                startScan(true);
                showConnect(1);//重新搜索
            }
        });

        //ZH 点击按钮的事件
         mSelectbtn.setVisibility(View.GONE);
         mSelectbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan(true);
                showConnect(1);//重新搜索

            }
        });

        //1搜索中 2显示设备列表 3没有设备
        showConnect(1);
    }

    //*****************菜单Demo
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_buletooth, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void updateStateText(final String state) {
        Log.e("DeviceListActivity", "updateStateText");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Posts a long toast through mHandler, so it can be called from any thread.
     */
    public void showStateText(final String state) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BuletoothActivity.this, state, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent serviceIntent = new Intent(this, BluetoothLEService.class);
        startService(serviceIntent);
        // Starting the service before binding keeps it running after onPause unbinds. Every resume
        // binds again and so triggers onServiceConnected again.
        bindService(serviceIntent, mServiceConnection, BIND_AUTO_CREATE);
        Log.d(TAG, "进入唤醒函数");

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers a pause that comes before the binding has completed.
        if (mBluetoothLEService != null)
            mBluetoothLEService.stopScan(mLeScanCallback);
        unbindService(mServiceConnection);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestory");

    }

    /**
     * With true, clears the adapter, reseeds it with devices the service still holds connected,
     * restarts the scan and schedules its end three seconds later. With false, it only stops the
     * scan.
     */
    private void startScan(boolean enable) {
        if (enable) {
            Log.d(TAG, "开始扫描");
            // The search sound starts before the scan and is stopped by the delayed runnable when
            // the scan ends.
            play(BaseActivity.TYPE.SEARCH,true);
            //开始一个新的搜索，首先把当前保存的搜索列表清空
            mDeviceAdapter.clear();
            List<Peripheral> peripherals = mBluetoothLEService.getConnectedPeripherals();
            for (Peripheral peripheral : peripherals) {
                mDeviceAdapter.add(peripheral.getBluetoothGatt().getDevice());
            }
            mDeviceAdapter.notifyDataSetChanged();

            // Stopping first ends any scan left running from an earlier call before the new one
            // begins.
            mBluetoothLEService.stopScan(mLeScanCallback);
            mBluetoothLEService.startScan(mLeScanCallback);
            //CallBack方法扫描结束后，添加所有搜索到的设备到扫描列表中

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //扫描结束之后
                    mBluetoothLEService.stopScan(mLeScanCallback);
                    showConnect(2);

                 mediaPlayer.stop();
                    mSelectbtn.setText(getResources().getString(R.string.searchcom));

                    if(mDeviceList.size()>0)
                    {

                    }else{
                        //没有设备
                        showConnect(3);
                    }

                }
            }, 3000);
        } else {

            mBluetoothLEService.stopScan(mLeScanCallback);

        }

    }

    /**
     * 重新加载数据
     */
    public void reloadData() {
        // A new adapter is built over mDeviceList on each call, so the list view reflects the
        // current list, with the mnowpoint row marked as selected.
        mDeviceAdapter=new DeviceAdapter(BuletoothActivity.this,  mDeviceList);
        mDeviceAdapter.setListener(BuletoothActivity.this);
        mDeviceAdapter.setSelectedIndex(mnowpoint);
        mDeviceListView.setAdapter(mDeviceAdapter);
        if (mDeviceList.size() > 0) {
            setupPreview(mDeviceList.get(0));
        }

    }

    public void onFinished() {

        if (mDeviceList.size() > 0) {
            // Wraps the row into the list's range: with 3 devices and mCurrentRow 4, the row
            // becomes 1. The size check above avoids a modulo by zero.
            mCurrentRow %= mDeviceList.size();
            setupPreview(mDeviceList.get(mCurrentRow));
        }
    }

    @Override
    public void onAddContent() {
    }

    private void setupPreview(MyDevice device) {
        }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice finalDevice, int rssi, byte[] scanRecord) {
            // Null devices and devices with an empty name are dropped here. A null name passes
            // this check but fails the length test inside the posted runnable.
            if (finalDevice == null) {
                Log.d(TAG, "设备不存在");
                return;
            }

            if (finalDevice.getName() != null) {
                if (finalDevice.getName().equals("")) {
                    Log.d(TAG, "设备名字为空");
                    return;
                }
            }

           // The list is changed inside a runnable posted to mHandler, so mDeviceList and the
           // adapter are only touched on the UI thread.
           BuletoothActivity.this.mHandler.post(new Runnable() {
                public void run() {
                    boolean isexist = false;
                    // Duplicates are found by address, so a device heard many times during one
                    // scan is listed once. Null entries are skipped.
                    for (int i = 0; i < mDeviceList.size(); i++) {
                        if (mDeviceList.get(i) != null) {
                            if (mDeviceList.get(i).getDeviceaddress().equals(finalDevice.getAddress())) {
                                isexist = true;
                                Log.d(TAG, "设备已经存在于显示列表中");
                                break;
                            }
                        }
                    }
                    // The name must be longer than six characters. "RGBFan01" gives the prefix
                    // "RGBFan" and is added, while a device named exactly "RGBFan" is rejected.
                    if (isexist == false && finalDevice.getName() != null && finalDevice.getName().length() > 6) {
                        String name = finalDevice.getName().substring(0, 6);
                        if (name.equals("RGBFan") || name.equals("Pictur")) {
                            MyDevice device = new MyDevice();
                            device.setDeviceaddress(finalDevice.getAddress());
                            String deviceName = finalDevice.getName();
                            device.setDevicename(deviceName);
                                mDeviceList.add(device);
                          mDeviceAdapter.add(finalDevice);
                                mDeviceAdapter.notifyDataSetChanged();
                                // Rebuilds the adapter over the updated mDeviceList so the new row
                                // appears.
                                reloadData();
                        }
                    }
                }
            });

        }

    };
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast works because the service runs in this process and hands back its
            // LocalBinder.
            mBluetoothLEService = ((BluetoothLEService.LocalBinder) service).getService();
            List<Peripheral> peripherals = mBluetoothLEService.getConnectedPeripherals();
            for (Peripheral peripheral : peripherals) {
                // Reattaching the callback lets this instance receive events for peripherals that
                // stayed connected in the service.
                peripheral.setCallback(mPeripheralCallback);
                mDeviceAdapter.add(peripheral.getBluetoothGatt().getDevice());
            }
            //刷新一下列表
            mDeviceAdapter.notifyDataSetChanged();
            //必须使用mCurrentAddress 之前的connect 方法，是只要之前连接过，不需要调用connect，就回直接调用回调，但是现在为了只连接一台设备
            Peripheral peripheral = mBluetoothLEService.findPeripheralWithAddress(mCurrentAddress);

            // State 0 is the value checkConnection counts as connected. State 2 also clears
            // mCurrentAddress, so the lost device is no longer looked up.
            if (peripheral != null) {
                if (peripheral.getState()==0) {
                    updateStateText("连接成功" + peripheral.getName());

                } else if (peripheral.getState()==1) {
                    updateStateText("连接失败" + peripheral.getName());

                } else if (peripheral.getState()==2) {
                    updateStateText("断开连接" + peripheral.getName());
                    mCurrentAddress = "";
                }
            }
//            要是有新活动的时候，就拥有连接的设备，然后不停的寻找，找到相应的之前连接的设备，绑定，然后连接
            if (peripherals.size() == 0) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadData();
                    }
                }, 500);
            }
            // The scan starts before the loop below runs. startScan therefore adds the devices
            // that are still connected to the list, and only afterwards are they disconnected.
            startScan(true);
            if (peripherals.size() > 0) {
                for (Peripheral peripheral1 : peripherals) {
                    //释放掉全部已经连接好的设备，形成只采用最新的0号蓝牙编号设备进行绑定
                    peripheral1.disconnect();
                }

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Callbacks are cleared before the service reference is dropped, so the peripherals
            // stop calling into this activity.
            List<Peripheral> peripherals = mBluetoothLEService.getConnectedPeripherals();
            for (Peripheral peripheral : peripherals) {
                peripheral.setCallback(null);
            }
            mBluetoothLEService = null;
        }
    };
    private final PeripheralCallback mPeripheralCallback = new PeripheralCallback() {
        private String TAG = "PeripheralCallback";


        @Override
        public void onConnected(Peripheral peripheral) {
            super.onConnected(peripheral);
            Log.d(TAG, "onConnected");
            // A successful connection clears the flag that onSelected sets before its deliberate
            // close.
            mUserDisconnect = false;
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    mDeviceAdapter.notifyDataSetChanged();
                }
            });
            // Hides the spinner, writes the current time to the device while it is connected, and
            // then closes this screen with finish().
            mProbar.setVisibility(View.GONE);
            //发送时间到硬件中
            sendtimer();
            //跳转到展示界面
            finish();
            //*********************要连接好的设备就播放！一声！
             play(BaseActivity.TYPE.BTSUCCESS,false);

        }

        @Override
        public void onDisconnected(Peripheral peripheral) {
            super.onDisconnected(peripheral);
            Log.d(TAG, "onDisconnected");
            mProbar.setVisibility(View.GONE);
             play(BaseActivity.TYPE.BREAKBT,false);
            showToast(getString(R.string.disconnect));
            // Returns to the nothing-found state and forgets the address, so a later binding does
            // not look this device up again.
            showConnect(3);
            mCurrentAddress = "";

        }
        @Override
        public void onConnecting(final Peripheral peripheral) {

            super.onConnecting(peripheral);
            Log.d(TAG, "onConnecting");
            updateStateText("连接中" + peripheral.getName());
        }

        @Override
        public void onServicesDiscovered(final Peripheral peripheral, int status) {
            super.onServicesDiscovered(peripheral, status);
            Log.d(TAG, "onServicesDiscovered");
            updateStateText("连接成功" + peripheral.getName());
            mHandler.post(new Runnable() {
                              @Override
                              public void run() {
                                  // Enables notifications on the transfer characteristic once
                                  // discovery has made the services known. The result is only
                                  // logged.
                                  if (peripheral.setNotify(AppConfig.TRANSFER_SERVICE_UUID, AppConfig.TRANSFER_CHARACTERISTIC_UUID, true) == true) {
                                      Log.d(TAG, "设置成功");
                                  } else {
                                      Log.d(TAG, "设置失败");
                                  }
                              }
                          }
            );
        }

    };

    @Override
    public void onSelected(final int position) {
        Log.d(TAG, "点击了设备" + position);
        mnowpoint=position;
        final MyDevice device = mDeviceList.get(position);
        final Peripheral peripheral = mBluetoothLEService.findPeripheralWithAddress(device.getDeviceaddress());

        if (peripheral != null && peripheral.getState() == 0) {
            showDisconnectAlertDialog(peripheral);
        } else {
            showConnect(1);
            mUserDisconnect = true;
            //关闭所有已经连接的设备
            mBluetoothLEService.closeAllPeripheral();
            Peripheral newPeripheral = mBluetoothLEService.connect(device.getDeviceaddress());
            newPeripheral.setCallback(mPeripheralCallback);
            mNowconnect = position;
            // Stored statically so that onServiceConnected in a later instance can look this
            // device up.
            mCurrentAddress = device.getDeviceaddress();
        }
    }

    private void showDisconnectAlertDialog(final Peripheral peripheral) {

        new MaterialDialog.Builder(this).content("disconnect")
                .positiveText("ok")
                .negativeText("canlce")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        materialDialog.dismiss();
                        // Marks the disconnect as user-requested before the peripheral reports it
                        // through onDisconnected.
                        mUserDisconnect = true;
                        peripheral.disconnect();
                    }

                    @Override
                    public void onNegative(MaterialDialog materialDialog) {
                        materialDialog.dismiss();
                    }
                }).build().show();
    }

    //下面的用来SHOW控件
    private void showConnect(int show) {
        // State 1 (searching) shows the spinner and text and hides the list. State 2 shows the
        // list and its footer. State 3 (nothing found) shows the alternate layout and the retry
        // button. Any other value changes nothing.
        if (show == 1) {
            mSelectbtn.setVisibility(View.GONE);
             mRelayout .setVisibility(View.VISIBLE);
            mRelayout3.setVisibility(View.GONE);
            mRelayout2.setVisibility(View.GONE);
            mProbar.setVisibility(View.VISIBLE);
            mDeviceListView.setVisibility(View.GONE);
            mSelectText.setVisibility(View.VISIBLE);
        } else if (show == 2) {
            mProbar.setVisibility(View.GONE);
            mDeviceListView.setVisibility(View.VISIBLE);
            mRelayout3.setVisibility(View.VISIBLE);
            mRelayout2.setVisibility(View.GONE);
            mSelectbtn.setVisibility(View.GONE);
            mRelayout.setVisibility(View.VISIBLE);
            mSelectText.setVisibility(View.GONE);
        } else if (show == 3) {
            mProbar.setVisibility(View.GONE);
            mDeviceListView.setVisibility(View.GONE);
            mRelayout3.setVisibility(View.GONE);
            mRelayout2.setVisibility(View.VISIBLE);
            mSelectbtn.setVisibility(View.VISIBLE);
            mRelayout.setVisibility(View.GONE);
            mSelectText.setVisibility(View.GONE);
        }


    }

    /**
     * runOnUiThread lets this be called from BLE callbacks that may arrive off the UI thread.
     */
    private void showToast(final String string) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Toast.makeText(BuletoothActivity.this, string, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 发送一次时间到硬件中
     */
    public void sendtimer() {
        // Nothing is sent unless the first connected peripheral reports state 0.
        if (!checkConnection()) {
            return;
        }
        Time t = new Time();
        t.setToNow(); // 取得系统时间。
        byte[] timerdate = new byte[3];
        int iHour = t.hour;
        // Hours above 12 become 12-hour values, so 15:07:42 gives {3, 7, 42}. Midnight stays 0 and
        // noon stays 12.
        timerdate[0] = (byte) (iHour > 12 ? iHour - 12 : iHour);
        timerdate[1] = (byte) t.minute;
        timerdate[2] = (byte) t.second;
        Peripheral peripheral = getPeripheral();
        peripheral.write(AppConfig.TRANSFER_SERVICE_UUID, AppConfig.TRANSFER_CHARACTERISTICTIMER_UUID, timerdate, false);

    }

    /**
     * True only when the service is bound, holds at least one connected peripheral, and the first
     * of them has state 0.
     */
    public boolean checkConnection() {
        boolean r = false;
        if (mBluetoothLEService != null) {
            Peripheral peripheral = getPeripheral();
            if (peripheral != null) {
                if (peripheral.getState() == 0)
                    r = true;
            }
        }
        return r;
    }

    /**
     * Returns the first peripheral the service lists as connected, or null when there is none. The
     * service is dereferenced without a check, so callers must make sure it is bound, as
     * checkConnection does.
     */
    public Peripheral getPeripheral() {
        List<Peripheral> peripherals = mBluetoothLEService.getConnectedPeripherals();
        if (peripherals.size() > 0)
            return peripherals.get(0);
        return null;
    }
    /**
     * Types without a matching branch fall back to the save sound. Each call releases the previous
     * MediaPlayer, which also ends a looping search sound, and replaces the field, so stop()
     * afterwards acts only on the latest one.
     */
    public void play(BaseActivity.TYPE type,boolean loop)
    {
        int resid= R.raw.save;
        if(type== BaseActivity.TYPE.SAVE)
        {
            resid=R.raw.save;
        }else   if(type== BaseActivity.TYPE.SENDBT)
        {
            resid=R.raw.sendbt;
        }else   if(type== BaseActivity.TYPE.SENDOK)
        {
            resid=R.raw.sendok;
        }else   if(type== BaseActivity.TYPE.SENDCANCLE)
        {
            resid=R.raw.sendcancle;
        }else   if(type== BaseActivity.TYPE.BREAKBT)
        {
            resid=R.raw.breakbt;
        }else   if(type== BaseActivity.TYPE.CHOICE)
        {
            resid=R.raw.choice;
        }else   if(type== BaseActivity.TYPE.CHANGEPAG)
        {
            resid=R.raw.changepag;
        }else   if(type== BaseActivity.TYPE.BTSUCCESS)
        {
            resid=R.raw.btsuccess;
        }else   if(type== BaseActivity.TYPE.WORD)
        {
            resid=R.raw.word;
        }else   if(type== BaseActivity.TYPE.TIMER)
        {
            resid=R.raw.timer;
        }else   if(type== BaseActivity.TYPE.PICTRUE)
        {
            resid= R.raw.pictrue;
        }else   if(type== BaseActivity.TYPE.PHOTO)
        {
            resid=R.raw.photo;
        }else   if(type== BaseActivity.TYPE.NOSEND)
        {
            resid=R.raw.nosend;
        }else   if(type== BaseActivity.TYPE.NOCONNECT)
        {
            resid=R.raw.noconnect;
        }else   if(type== BaseActivity.TYPE.NOSAVE)
        {
            resid=R.raw.nosave;
        }  else   if(type== BaseActivity.TYPE.CONNECTBT)
        {
            resid=R.raw.connecbt;
        } else   if(type== BaseActivity.TYPE.SEARCH)
        {
            // SEARCH is the sound that startScan plays while a scan is running.
            resid=R.raw.search;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(this, resid);
        mediaPlayer.start();


    }
}
