/*
 * Base screen that keeps a Bluetooth LE link to the fan device and streams saved items to it,
 * sends short clock and stop commands, and plays a sound for user events. Binding to
 * BluetoothLEService in onResume attaches mPeripheralCallback to the connected peripherals, and
 * once their services are discovered it turns on notifications for the transfer characteristic. A
 * batch starts in onSendlist, which turns each saved ShowModle into one row of bytes on a worker
 * thread. sendData then splits that row into 14-byte chunks, encrypts each chunk and writes it
 * behind a one-byte flag. Each notification that echoes the flag advances the flag and releases
 * the next packet, row or item, while checkTimeout fails the send if three seconds pass without
 * one. mHandler, the progress dialog and the send counters are state shared by these paths, and
 * endSend resets them.
 */
package com.privavio.rgbfontflashfan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.eleven.app.bluetoothlehelper.BluetoothLEService;
import com.eleven.app.bluetoothlehelper.Peripheral;
import com.eleven.app.bluetoothlehelper.PeripheralCallback;
import com.privavio.rgbfontflashfan.adapters.LoopHAdapter;
import com.privavio.rgbfontflashfan.db.DBHelper;
import com.privavio.rgbfontflashfan.dialog.ChoiceDialog;
import com.privavio.rgbfontflashfan.models.MyColor;
import com.privavio.rgbfontflashfan.models.ShowModle;
import com.privavio.rgbfontflashfan.utils.ImageManger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BaseActivity extends AppCompatActivity implements ChoiceDialog.Listener {


    private static final String TAG = BaseActivity.class.getSimpleName();

    public static final int REQUEST_ENABLE_BT = 1;
    public static final int REQUEST_EDIT_PATTERN = 2;

    // number of data bytes per packet
    private static final int PRE_DATA_LENGTH = 14;

    /**
     * Made when the activity is built, so every Runnable posted here runs on the main thread,
     * including packet steps, timeouts, toasts and failure reports.
     */
    private Handler mHandler = new Handler();

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager mBluetoothManager;

    /**
     * Null until the service connection arrives and again after onServiceDisconnected;
     * checkConnection tests this before getPeripheral is used.
     */
    private BluetoothLEService mBluetoothLEService;

    // packet flag, incremented on every matching notification
    // used to check receive feedback
    private byte mReceivedNotify = 0;

    /**
     * Rows of the current item, each a list of plain bytes that sendRow and sendData cut into
     * packets; the senders in this class build exactly one row per item.
     */
    private List<List<Byte>> mDataToSend;

    private int mCurrentRow;
    private boolean mSending; // send data in process

    private boolean mCancel; // cancel sending
    private boolean mUserDisconnect; // user intended disconnect

    /**
     * Packets still unacknowledged in the current row; it counts down from the value sendRow sets,
     * and the row is done at zero.
     */
    private int mDataSendCount;

    /**
     * Index into mDataToSend of the row being sent; reaching mDataToSend.size() ends the current
     * item.
     */
    private int mDataCurrentRow;
    /**
     * Offset in the current row of the first byte not yet packed; sendData moves it forward by up
     * to PRE_DATA_LENGTH per packet.
     */
    private int mDataCurrentIndex;

    public ProgressBar msendbar;

    private MaterialDialog mProgressDialog;


    /*-------------------------------------------------------------------------------------*/
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // Each peripheral that is already connected gets this activity's callback, so
            // acknowledgements, disconnects and service discovery are all reported here.
            mBluetoothLEService = ((BluetoothLEService.LocalBinder) service).getService();
            for (Peripheral peripheral : mBluetoothLEService.getConnectedPeripherals()) {
                peripheral.setCallback(mPeripheralCallback);
            }

            mUserDisconnect = false;


            // The connection icon is a view, so it is updated on the UI thread; it shows connect2
            // only when checkConnection passes.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (checkConnection()) {
                        mConnectimg.setImageResource(R.mipmap.connect2);
                    } else {
                        mConnectimg.setImageResource(R.mipmap.connect1);
                    }
                }
            });

            // One second after binding, the current clock time is pushed to the device; sendtimer
            // does nothing if no peripheral is connected yet.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendtimer();
                }
            }, 1000);

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Callbacks are removed before the service reference is dropped, so no peripheral
            // keeps calling into this activity.
            for (Peripheral peripheral : mBluetoothLEService.getConnectedPeripherals()) {
                peripheral.setCallback(null);
            }
            mBluetoothLEService = null;
        }
    };


    /**
     * Every event that plays a sound; play maps each constant to its own raw audio resource.
     */
    public enum TYPE {
        SAVE,         //保存
        SENDBT,          //发送到手环提示音
        SENDOK,        //发送完成提示音
        SENDCANCLE,        //取消发送完成提示音
        BREAKBT,        //蓝牙断开
        CHOICE,         //切换页面音
        CHANGEPAG,       //点击切换
        BTSUCCESS,       //蓝牙连接成功
        WORD,            //文字
        TIMER,          //时钟
        PICTRUE,         //图片
        PHOTO,            //照片
        NOSEND,              //没有发送
        NOCONNECT,              //蓝牙没有连接
        NOSAVE,              //没有保存文件
        CONNECTBT,            //文件编辑
        SEARCH,                //上拉读取列表
        ONE,                 //点击1秒变化
        THREE,               //三秒点击变化
        FIVE,                //5秒点击变化
        SENVEN,               //7秒点击变化
        COMPLE,                //发送完成某一个图片
        TIMERON,              //时钟蓝牙打开
        TIMEROFF,            //时钟蓝牙关闭
        HUASHI,             //华氏温度
        SHESHI,             //摄氏温度
    }

    /**
     * Receives the result of a send; onFailed is reached through sendFail, which posts it to
     * mHandler.
     */
    public interface OnSendDataListener {
        void onFinish();

        void onFailed();
    }

    private OnSendDataListener mOnSendDataListener;
    public ImageView mConnectimg;

    /**
     * Items of the batch still to be finished, counting the one being sent; onSendlist sets it to
     * the list size and it drops by one as each item completes.
     */
    public int mSendlistcont = 1;
    /**
     * Finished items in the current batch; it picks the circled digit in the progress text and is
     * reset to zero on completion, failure, cancel or disconnect.
     */
    int sentCount = 0;
    String sendingText;

    MediaPlayer mediaPlayer;
    public static int mnowaddingindex;
    public static int mnowchoiceindex = 0;
    /**
     * Packet count of the current row when it started; the progress formula divides the remaining
     * mDataSendCount by it.
     */
    int rowPacketCount;

    private PeripheralCallback mPeripheralCallback = new PeripheralCallback() {

        private String TAG = PeripheralCallback.class.getSimpleName();

        @Override
        public void onConnected(Peripheral peripheral) {
            super.onConnected(peripheral);

            // A new connection gets the current time straight away, in the same way as a fresh
            // service binding.
            sendtimer();
        }

        @Override
        public void onDisconnected(Peripheral peripheral) {
            super.onDisconnected(peripheral);
            Log.e(TAG, "onDisconnected");
            play(TYPE.BREAKBT, false);
            // Only a transfer that is running is reported as failed; the progress dialog is
            // swapped for a non-cancelable failure dialog that has just a Cancel button.
            if (mSending) {
                sentCount = 0;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        mProgressDialog = new MaterialDialog.Builder(BaseActivity.this)
                                .content(R.string.transmissionfail)
                                .cancelable(false)
                                .negativeText(R.string.cancel)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        super.onNegative(dialog);
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                });
            }


            showToast(getString(R.string.disconnect));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mConnectimg.setImageResource(R.mipmap.connect1);
                }
            });
        }

        @Override
        public void onConnecting(Peripheral peripheral) {
            super.onConnecting(peripheral);
            showToast(getString(R.string.try_reconnect));
        }

        @Override
        public void onServicesDiscovered(final Peripheral peripheral, int status) {
            super.onServicesDiscovered(peripheral, status);
            showToast(getString(R.string.connect_success));
            // Notifications on the transfer characteristic carry the acknowledgements that drive
            // sending, so they are switched on once services are known; the post runs the call on
            // the main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    peripheral.setNotify(AppConfig.TRANSFER_SERVICE_UUID,AppConfig.TRANSFER_CHARACTERISTIC_UUID, true);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final Peripheral peripheral, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(peripheral, characteristic);
            byte[] data = characteristic.getValue();


            // The first byte of a notification must equal the flag of the last packet written;
            // anything else is ignored and no step is taken.
            byte value = data[0];
            Log.d(TAG, "onCharacteristicChanged value " + value);
            if (value != mReceivedNotify) {
                // drop data
                return;
            }

            // The flag is a byte, so after 127 it wraps to -128 and goes on; packets and
            // notifications are compared byte to byte, so the wrap needs no special case.
            mReceivedNotify++;

            // Each acknowledged packet releases exactly one next step on the main thread: the next
            // packet of the row, the next row, the next item, or the end of the batch.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSending) {
                        Log.e(TAG, "SEND: " + System.currentTimeMillis());
                        mDataSendCount--;
                        if (mDataSendCount == 0) {
                            // send next row
                            mDataCurrentRow++;
                            Log.e(TAG, "发完一行 下一行: " + mDataCurrentRow);
                            // Every row of the current item has been acknowledged; the item is
                            // complete and the batch counters move on.
                            if (mDataCurrentRow == mDataToSend.size()) {
                                // finished
                                Log.e(TAG, "发送完成");
                                mSending = false;

                                mHandler.removeCallbacks(checkTimeout);
                                sentCount++;
                                mSendlistcont--;

                                // No items remain, so the batch is finished: the progress dialog
                                // closes and the success sound plays.
                                if (mSendlistcont <= 0) {
                                    sentCount = 0;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mProgressDialog.dismiss();
                                            Toast.makeText(BaseActivity.this, getString(R.string.send_success), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    play(TYPE.SENDOK, false);
                                } else {
                                    play(TYPE.COMPLE, false);

                                    // The next item is loaded 150 ms later from index size minus
                                    // remaining. Example: with 3 items the first send sets
                                    // mSendlistcont to 3 and uses index 0; after it finishes the
                                    // count is 2, giving index 1, then 1, giving index 2, then 0,
                                    // which ends the batch.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ShowModle modle = LoopHAdapter.mShowList.get(LoopHAdapter.mShowList.size() - mSendlistcont);
                                            // State 1 items are sent from the file at getStr
                                            // through sendFontdata; any other state is sent from
                                            // the file at getBmp through sendImagedata, in the
                                            // same way onSendlist picks for the first item.
                                            if (modle.getState() == 1) {
                                                Bitmap bitmap = BitmapFactory.decodeFile(modle.getStr());
                                                sendFontdata(bitmap);
                                            } else {
                                                Bitmap bitmap = BitmapFactory.decodeFile(modle.getBmp());
                                                sendImagedata(bitmap);

                                            }
                                        }
                                    }, 150);

                                }
                            } else {
                                sendRow(mDataToSend.get(mDataCurrentRow));
                            }
                        } else {
                            sendData();
                        }
                    }
                }
            });


            // The three-second timeout restarts on every accepted notification, so it only fires
            // after a gap of three seconds; checkTimeout acts only while mSending is set.
            mHandler.removeCallbacks(checkTimeout);
            mHandler.postDelayed(checkTimeout, 3000);

            // Progress combines whole rows done with the fraction of the current row. Example: 1
            // row of 100 bytes gives rowPacketCount 8; with mDataSendCount 8 the result is
            // (1 - 8/8 + 0) / 1 * 100 = 0.
            final int percent = (int) (((1.0 - ((double) mDataSendCount / rowPacketCount) + mDataCurrentRow) / mDataToSend.size() * 100));


            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.setProgress(percent);
                }
            });

            // sentCount counts finished items and picks a circled digit one to ten
            // (U+2460..U+2469). The list is capped at 10 entries, so indices 0..9 cover it.
            if (sentCount == 0) {
                sendingText = getResources().getString(R.string.sending) + "\u2460" + " of " + LoopHAdapter.mShowList.size();
            }
            if (sentCount == 1) {
                sendingText = getResources().getString(R.string.sending) + "\u2461" + " of " + LoopHAdapter.mShowList.size();
            }
            if (sentCount == 2) {
                sendingText = getResources().getString(R.string.sending) + "\u2462" + " of " + LoopHAdapter.mShowList.size();
            }
            if (sentCount == 3) {
                sendingText = getResources().getString(R.string.sending) + "\u2463" + " of " + LoopHAdapter.mShowList.size();
            }
            if (sentCount == 4) {
                sendingText = getResources().getString(R.string.sending) + "\u2464" + " of " + LoopHAdapter.mShowList.size();
            }
            if (sentCount == 5) {
                sendingText = getResources().getString(R.string.sending) + "\u2465" + " of " + LoopHAdapter.mShowList.size();
            }
            if (sentCount == 6) {
                sendingText = getResources().getString(R.string.sending) + "\u2466" + " of " + LoopHAdapter.mShowList.size();
            }
            if (sentCount == 7) {
                sendingText = getResources().getString(R.string.sending) + "\u2467" + " of " + LoopHAdapter.mShowList.size();
            }
            if (sentCount == 8) {
                sendingText = getResources().getString(R.string.sending) + "\u2468" + " of " + LoopHAdapter.mShowList.size();
            }
            if (sentCount == 9) {
                sendingText = getResources().getString(R.string.sending) + "\u2469" + " of " + LoopHAdapter.mShowList.size();
            }


            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.setContent(sendingText);
                }
            });

        }

        @Override
        public void onCharacteristicWrite(Peripheral peripheral, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(peripheral, characteristic, status);
            Log.d(TAG, "onCharacteristicWrite value");

        }


    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LoopHAdapter.mShowList = DBHelper.getInstance(this).queryAllShowModle();
        sendingText = getResources().getString(R.string.sending) + "\u2460";
        // A send that fails (the fan stops answering, a write is refused) ends as Cancel ends it,
        // so it is reported once and the next send numbers from one; it closes the progress
        // dialog and tells the user.
        setOnSendDataListener(new OnSendDataListener() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onFailed() {
                endSend();
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                showToast(getString(R.string.transmissionfail));
            }
        });
    }


    /**
     * Starts sending one item. It returns without sending if no peripheral is connected, and shows
     * a toast if services are not yet discovered. The first packet is written at once and the
     * timeout is armed.
     */
    public void sendData(List<List<Byte>> datas) {

        if (!checkConnection()) {
            return;
        }

        if (!getPeripheral().isServiceDiscovered()) {
            showToast(getString(R.string.connecting));
            return;
        }

        Log.d(TAG, "一共发送: " + datas.size() + "行");

        mDataToSend = datas;
        mDataCurrentRow = 0;
        mSending = true;
        mCancel = false;
        // Packets of a new item start with flag 0x01, and the first acknowledgement must echo it.
        mReceivedNotify = 0x01;
        sendRow(mDataToSend.get(mDataCurrentRow));
        mHandler.postDelayed(checkTimeout, 3000);


    }

    /**
     * Computes how many packets the row takes and sends the first one. A partial chunk counts as
     * one more packet: for example 28 bytes give 2 packets and 29 give 3.
     */
    private void sendRow(List<Byte> row) {
        if ((row.size() % PRE_DATA_LENGTH) == 0) {
            mDataSendCount = row.size() / PRE_DATA_LENGTH;
        } else {
            mDataSendCount = row.size() / PRE_DATA_LENGTH + 1;
        }
        // The row's packet count, 8 for 100 bytes, kept for the progress formula.
        rowPacketCount = mDataSendCount;
        mDataCurrentIndex = 0;
        Log.d(TAG, "send count " + mDataSendCount);
        Log.d(TAG, "data length " + row.size());

        sendData();
    }

    /**
     * Sends the next chunk of the current row. Nothing is sent once mCancel is set, which stops
     * the acknowledgement chain at that point.
     */
    private void sendData() {


        if (mCancel) {
            Log.d(TAG, "取消发送");
            return;
        }


        List<Byte> row = mDataToSend.get(mDataCurrentRow);
        // A new 14-byte buffer each time, so a short last chunk is padded with zeros. Example: a
        // 100-byte row's eighth packet copies indices 98 and 99, and the other 12 bytes stay 0.
        byte data[] = new byte[PRE_DATA_LENGTH];
        int end = mDataCurrentIndex + PRE_DATA_LENGTH;
        int start = mDataCurrentIndex;
        if (end > row.size()) {
            end = row.size();
        }
        int arrayIndex = 0;
        for (int i = start; i < end; i++) {
            data[arrayIndex++] = row.get(i);
        }
        mDataCurrentIndex = end;


        byte[] encryptedData = encrypt(data);


        // The written value is the flag byte followed by the 15 encrypted bytes, 16 bytes in all.
        byte[] ret = new byte[encryptedData.length + 1];

        // flag
        ret[0] = mReceivedNotify;

        // encrypted data
        for (int i = 0; i < encryptedData.length; i++) {
            Log.e(TAG, "data[" + i + "] = " + String.format("%02x", encryptedData[i]));
            ret[i + 1] = encryptedData[i];
        }

        // A failed write reports failure through the listener, which ends the send.
        boolean isOk = getPeripheral().write(AppConfig.TRANSFER_SERVICE_UUID, AppConfig.TRANSFER_CHARACTERISTIC_UUID, ret, false);
        if (!isOk) {
            sendFail();
        }

    }




    //时钟传输蓝牙
    public void sendtimer() {
        // Writes the current wall-clock time to the timer characteristic as a command byte
        // followed by hour, minute and second. It sends no flag, is not encrypted and waits for no
        // acknowledgement.
        if (!checkConnection()) {


            return;
        }
        Time time = new Time();
        time.setToNow();
        int hour = time.hour;
        byte data[] = new byte[4];
        // Hours 13 to 23 become 1 to 11, while 0 and 12 are sent as they are. Example: 15:07:42 is
        // sent as hour 3, minute 7, second 42.
        if (hour > 12) {
            hour = hour - 12;
        }
        data[0] = (byte) 0xA0;
        data[1] = (byte) hour;
        data[2] = (byte) time.minute;
        data[3] = (byte) time.second;
        boolean isOk = getPeripheral().write(AppConfig.TRANSFER_SERVICE_UUID, AppConfig.TRANSFER_CHARACTERISTICTIMER_UUID, data, false);
        if (!isOk) {
            sendFail();
        }


    }


    //时钟传输蓝牙
    public void sendtimertimer(boolean istrue) {
        if (!checkConnection()) {


            return;
        }

        // Two-byte command on the timer characteristic: a fixed command byte and then an on/off
        // byte.
        byte data[] = new byte[2];

        data[0] = (byte) 0xD0;
        // The second byte is 0x0f for true and 0xF0 for false; the same convention is used in
        // sendtimertemp.
        if (istrue) {

            data[1] = (byte) 0x0f;
        } else {
            data[1] = (byte) 0xF0;
        }

        boolean isOk = getPeripheral().write(AppConfig.TRANSFER_SERVICE_UUID, AppConfig.TRANSFER_CHARACTERISTICTIMER_UUID, data, false);
        if (!isOk) {
            sendFail();
        }


    }


    //时钟传输蓝牙
    public void sendtimertemp(boolean istrue) {
        if (!checkConnection()) {


            return;
        }

        // Two-byte command on the timer characteristic, with 0xB0 as its command byte; the second
        // byte follows the same 0x0f/0xF0 convention as sendtimertimer.
        byte data[] = new byte[2];

        data[0] = (byte) 0xB0;
        if (istrue) {

            data[1] = (byte) 0x0f;
        } else {
            data[1] = (byte) 0xF0;
        }

        boolean isOk = getPeripheral().write(AppConfig.TRANSFER_SERVICE_UUID, AppConfig.TRANSFER_CHARACTERISTICTIMER_UUID, data, false);
        if (!isOk) {
            sendFail();
        }


    }


    //时钟传输蓝牙
    public void sendtimercut(int seconds) {
        if (!checkConnection()) {


            return;
        }


        // Two-byte command: command byte 0xE0 and then the seconds value.
        byte data[] = new byte[2];

        data[0] = (byte) 0xE0;

        // Only the low 8 bits of seconds are sent.
        data[1] = (byte) seconds;

        boolean isOk = getPeripheral().write(AppConfig.TRANSFER_SERVICE_UUID, AppConfig.TRANSFER_CHARACTERISTICTIMER_UUID, data, false);
        if (!isOk) {
            sendFail();
        }


    }


    //停止
    public void sendstop() {
        // Sends the single command byte 0xE8 on the timer characteristic; the Cancel button of the
        // progress dialog calls this after ending the send.
        if (!checkConnection()) {
            return;
        }

        byte data[] = new byte[1];

        data[0] = (byte) 0xE8;


        boolean isOk = getPeripheral().write(AppConfig.TRANSFER_SERVICE_UUID, AppConfig.TRANSFER_CHARACTERISTICTIMER_UUID, data, false);
        if (!isOk) {
            sendFail();
        }


    }



    /*-------------------------------------------------------------------------------------*/


    // no notify within 3 seconds: cancel sending and report failure
    private Runnable checkTimeout = new Runnable() {
        @Override
        public void run() {
            // The timeout does nothing if the send has already finished or been ended.
            if (mSending) {
                Log.d(TAG, "发送超时");
                mCancel = true;
                sendFail();
            }
        }
    };

    /**
     * Uses only the first connected peripheral and returns null when there is none; callers check
     * checkConnection first.
     */
    public Peripheral getPeripheral() {
        List<Peripheral> peripherals = mBluetoothLEService.getConnectedPeripherals();
        if (peripherals.size() > 0) {
            return peripherals.get(0);
        }
        return null;
    }

    /**
     * True only when the service is bound and a first connected peripheral exists whose getState()
     * is 0.
     */
    public boolean checkConnection() {
        if (mBluetoothLEService != null) {
            Peripheral p = getPeripheral();
            if (p != null && p.getState() == 0) {
                return true;
            }
        }
        return false;
    }

    /*-------------------------------------------------------------------------------------*/

    private byte[] encrypt(byte[] data) {
        // Turns the 14 data bytes into 15: the last output byte is a random value from 0 to 254,
        // new for each packet, and every other byte depends on it. The input must hold at least 14
        // bytes, because data[13] is read.
        byte[] ret = new byte[data.length + 1];
        Random random = new Random();
        int r = random.nextInt(255);

        ret[ret.length - 1] = (byte) r;

        // Byte 13 is computed first because each earlier byte uses it.
        byte temp = (byte) ((data[13] - ret[ret.length - 1] + 88) ^ 0x41);
        ret[13] = temp;

        byte flag = (byte) 0xBF;
        // The loop runs downward because ret[i] needs ret[i+1], which is already computed. Since +
        // binds tighter than ^, the step is ((data[i] ^ ret[13]) + ret[i+1]) ^ 0x58. flag
        // alternates between 0xBF (-65 as a byte) and 65, starting with 0xBF at index 12.
        for (int i = 12; i >= 0; i--) {
            temp = (byte) ((data[i] ^ ret[13]) + ret[i + 1] ^ 0x58);
            ret[i] = (byte) (temp + flag);
            flag = (byte) -flag;
        }

        return ret;
    }

    /**
     * Posting makes the listener run on the main thread after the current callback has returned,
     * whichever thread reported the failure.
     */
    private void sendFail() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnSendDataListener != null) {
                    mOnSendDataListener.onFailed();
                }
            }
        });
    }

    /**
     * Toasts are shown through the main-thread handler, so BLE callbacks can call this directly.
     */
    public void showToast(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    public OnSendDataListener getOnSendDataListener() {
        return mOnSendDataListener;
    }

    public void setOnSendDataListener(OnSendDataListener onSendDataListener) {
        mOnSendDataListener = onSendDataListener;
    }

    /**
     * Builds one row for an image item on a worker thread and hands it to sendData through a
     * Handler bound to the calling thread's Looper. The row has a fixed header, then the item
     * count, a zero, a first-item marker and the colour bytes from ImageManger.
     */
    public void sendImagedata(final Bitmap bitmap) {
        final Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<List<Byte>> data = new ArrayList<List<Byte>>();
                List<Byte> sb = new ArrayList<Byte>();
                Byte head = 0x06;
                sb.add(head);
                sb.add((byte) 0xff);
                sb.add(head);
                sb.add((byte) LoopHAdapter.mShowList.size());
                sb.add((byte) 0x0);

                // size - mSendlistcont + 1 is the 1-based position of this item in the batch.
                // Example: with 3 items, the first gives 3 - 3 + 1 = 1 and gets 0xAA, and the
                // later items get 0x0A.
                if (LoopHAdapter.mShowList.size() - mSendlistcont + 1 == 1) {
                    sb.add((byte) 0xAA);
                } else {
                    sb.add((byte) 0x0A);
                }

                List<MyColor> colors = ImageManger.GetDotsColorFromImageInFan(bitmap);
                sb.addAll(ImageManger.getintArray(colors));
                data.add(sb);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A cancelled batch sends no further entry.
                        if (!mCancel) {
                            sendData(data);
                        }
                    }
                });
            }
        });
        thread.start();
    }

    //样式发送蓝牙字库
    public void sendFontdata(final Bitmap bitmap) {
        // Same row layout and handoff as sendImagedata; only the ImageManger routine that turns
        // the bitmap into dot colours differs.
        final Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<List<Byte>> data = new ArrayList<List<Byte>>();
                List<Byte> sb = new ArrayList<Byte>();

                Byte head = 0x06;
                sb.add(head);
                sb.add((byte) 0xff);
                sb.add(head);
                sb.add((byte) LoopHAdapter.mShowList.size());
                sb.add((byte) 0x0);

                if (LoopHAdapter.mShowList.size() - mSendlistcont + 1 == 1) {
                    sb.add((byte) 0xAA);
                } else {
                    sb.add((byte) 0x0A);
                }

                List<MyColor> colors = ImageManger.GetDotsColorsqrtFromImageInFan(bitmap);
                sb.addAll(ImageManger.getintArray(colors));
                data.add(sb);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A cancelled batch sends no further entry.
                        if (!mCancel) {
                            sendData(data);
                        }
                    }
                });
            }
        });


        thread.start();


    }

    private void test(List<List<Byte>> data) {
        File binFile = new File("/sdcard/mytestbin.bin");
        try {
            binFile.createNewFile();
        } catch (IOException e) {
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(binFile);

            for (int i = 0; i < data.size(); i++) {
                for (int j = 0; j < data.get(i).size(); j++) {
                    try {
                        fos.write(data.get(i).get(j));
                    } catch (IOException e) {
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //切换功能
    @Override
    public void onJumpOther(int index) {
        if (index == 0) {    //文字
            play(TYPE.WORD, false);

            if (MainActivity.ACTIVITYTYPE == 0) {
                //移除
                choiceDialog.dismiss();
            } else {
                startActivityForResult(new Intent(this, MainActivity.class), 100);
                finish();

            }
        } else if (index == 1) {  //时钟
            play(TYPE.TIMER, false);
            if (MainActivity.ACTIVITYTYPE == 1) {
                //移除
                choiceDialog.dismiss();
            } else {
                startActivityForResult(new Intent(this, TimerActivity.class), 99);
                finish();

            }
        } else if (index == 2) { //语音
            // The voice screen always starts and this activity finishes, with no sound and no
            // check of ACTIVITYTYPE.
            startActivityForResult(new Intent(this, VoiceActivity.class), 98);
            finish();
        } else if (index == 3) {  //图片
            play(TYPE.PICTRUE, false);
            if (MainActivity.ACTIVITYTYPE == 2) {
                //移除
                choiceDialog.dismiss();
            } else {
                startActivityForResult(new Intent(this, PictrueActivity.class), 97);
                finish();

            }


        } else if (index == 4) { //照片
            play(TYPE.PHOTO, false);
            if (MainActivity.ACTIVITYTYPE == 3) {
                //移除
                choiceDialog.dismiss();
            } else {
                startActivityForResult(new Intent(this, PhonePicActivity.class), 96);
                finish();

            }
        } else if (index == 5) { //蓝牙连接
            // The Bluetooth screen opens on top of this one, which stays open.
            startActivityForResult(new Intent(this, BuletoothActivity.class), 100);
        }


    }


    @Override
    protected void onResume() {
        super.onResume();
        Intent gattServiceIntent = new Intent(this, BluetoothLEService.class);
        // Binding again on every resume brings onServiceConnected, which re-attaches the callback,
        // refreshes the icon and schedules a clock sync.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

        //后台唤醒
        pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        //获取
        mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
        // The lock keeps the screen bright while this activity is in front.
        mWakeLock.acquire();

    }

    @Override
    protected void onPause() {
        super.onPause();


        // Each resume binds and each pause unbinds, so the two must stay paired.
        unbindService(mServiceConnection);
        // The lock taken in onResume is released here; the next onResume takes a new one.
        mWakeLock.release();
        // Every pending post is dropped, including the timeout, a delayed next item and queued
        // packet steps.
        mHandler.removeCallbacksAndMessages(null);
    }

    PowerManager.WakeLock mWakeLock;
    PowerManager pManager;

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }


    /**
     * mCancel is read by sendData before each packet and by the item builders before they call
     * sendData.
     */
    public void setCancel(boolean cancel) {
        mCancel = cancel;
    }

    /**
     * Ends the send: no further packet or entry, no timeout, and the item counter reset so the
     * next send numbers from one.
     */
    private void endSend() {
        setCancel(true);
        mSending = false;
        mHandler.removeCallbacks(checkTimeout);
        sentCount = 0;
    }

    public void showProgressDialog() {
        // A determinate dialog with a range of 0 to 100. It can't be dismissed by touch or the
        // back key, so the Cancel button is the only way out while a send runs.
        mProgressDialog = new MaterialDialog.Builder(this)
                .content(R.string.sending)
                .progress(false, 100)
                .cancelable(false)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                        // Cancelling ends the send and sends the stop command to the device.
                        endSend();
                        sendstop();
                        play(TYPE.SENDCANCLE, false);

                    }
                })
                .show();
    }

    public Button mOkbtn;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press, with no key repeat, asks for confirmation; confirming ends the
        // whole process through System.exit, and the event is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            new MaterialDialog.Builder(this)
                    .content(R.string.tishi)
                    .positiveText(R.string.suer)
                    .negativeText(R.string.cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            System.exit(0);

                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            dialog.dismiss();
                        }
                    })
                    .show();
            return true;
        }


        return super.onKeyDown(keyCode, event);

    }

    public ChoiceDialog choiceDialog;

    @Override
    public void onSendlist() {

        // A batch needs a connected peripheral and at least one saved item. Without a connection,
        // a dialog offers to open the Bluetooth screen.
        if (checkConnection()) {
            if (LoopHAdapter.mShowList.size() > 0) {
                showProgressDialog();
                // The progress dialog is shown first, because the acknowledgement path updates it
                // and dismisses it.
                mSendlistcont = LoopHAdapter.mShowList.size();
                // Clears any cancel left over from an earlier batch, so the builders and sendData
                // will send again.
                setCancel(false);
                ShowModle modle = LoopHAdapter.mShowList.get(0);
                if (modle.getState() == 1) {
                    Bitmap bitmap = BitmapFactory.decodeFile(modle.getStr());
                    sendFontdata(bitmap);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(modle.getBmp());
                    sendImagedata(bitmap);

                }

                play(TYPE.SENDBT, false);
            } else {
                play(TYPE.NOSAVE, false);
                showToast("Please save at least one picture");
            }

        } else {
            play(TYPE.NOSEND, false);


            new MaterialDialog.Builder(this)
                    .content(getString(R.string.connect_fisrt))
                    .positiveText(getString(R.string.ok))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();
                            Intent i = new Intent(BaseActivity.this, BuletoothActivity.class);
                            startActivity(i);
                        }
                    })
                    .build()
                    .show();

        }

    }


    // save the content into the show list
    public void initiconlist(String path, String picpath) {

        // The list is reloaded from the database first, so the cap of 10 counts what is stored.
        LoopHAdapter.mShowList = DBHelper.getInstance(this).queryAllShowModle();
        ShowModle modle = new ShowModle();
        // An empty path makes a state 2 entry, which is sent from picpath; otherwise it is a state
        // 1 entry, sent from the file at path.
        if (path.equals("")) {
            modle.setState(2);
            modle.setBmp(picpath);
            modle.setStr(path);
        } else {
            modle.setState(1);
            modle.setBmp(picpath);
            modle.setStr(path);
        }
        // With 10 or more entries nothing is inserted and the NOCONNECT sound plays; the list is
        // reloaded in either case.
        if (LoopHAdapter.mShowList.size() >= 10) {
            showToast("Maximum 10 contents saved！");
            play(TYPE.NOCONNECT, false);
        } else {
            play(TYPE.SAVE, false);

            DBHelper.getInstance(this).insertShowModle(modle);
        }

        LoopHAdapter.mShowList = DBHelper.getInstance(this).queryAllShowModle();
    }


    public void play(TYPE type, final boolean isloop) {
        // The save sound is the default, for any type not matched below.
        int resId = R.raw.save;

        if (type == TYPE.SAVE) {
            resId = R.raw.save;
        } else if (type == TYPE.SENDBT) {
            resId = R.raw.sendbt;
        } else if (type == TYPE.SENDOK) {
            resId = R.raw.sendok;
        } else if (type == TYPE.SENDCANCLE) {
            resId = R.raw.sendcancle;
        } else if (type == TYPE.BREAKBT) {
            resId = R.raw.breakbt;
        } else if (type == TYPE.CHOICE) {
            resId = R.raw.choice;
        } else if (type == TYPE.CHANGEPAG) {
            resId = R.raw.changepag;
        } else if (type == TYPE.BTSUCCESS) {
            resId = R.raw.btsuccess;
        } else if (type == TYPE.WORD) {
            resId = R.raw.word;
        } else if (type == TYPE.TIMER) {
            resId = R.raw.timer;
        } else if (type == TYPE.PICTRUE) {
            resId = R.raw.pictrue;
        } else if (type == TYPE.PHOTO) {
            resId = R.raw.photo;
        } else if (type == TYPE.NOSEND) {
            resId = R.raw.nosend;
        } else if (type == TYPE.NOCONNECT) {
            resId = R.raw.noconnect;
        } else if (type == TYPE.NOSAVE) {
            resId = R.raw.nosave;
        } else if (type == TYPE.CONNECTBT) {
            resId = R.raw.connecbt;
        } else if (type == TYPE.SEARCH) {
            resId = R.raw.search;
        } else if (type == TYPE.ONE) {
            resId = R.raw.onesecond;
        } else if (type == TYPE.THREE) {
            resId = R.raw.threesecond;
        } else if (type == TYPE.FIVE) {
            resId = R.raw.fivesecond;
        } else if (type == TYPE.SENVEN) {
            resId = R.raw.sevensecond;
        } else if (type == TYPE.COMPLE) {
            resId = R.raw.comple;
        } else if (type == TYPE.TIMERON) {
            resId = R.raw.timeron;
        } else if (type == TYPE.TIMEROFF) {
            resId = R.raw.timeroff;
        } else if (type == TYPE.HUASHI) {
            resId = R.raw.huashi;
        } else if (type == TYPE.SHESHI) {
            resId = R.raw.sheshi;
        }
        // A new player for every call, so sounds can overlap; the field keeps only the latest one.
        mediaPlayer = MediaPlayer.create(this, resId);
        mediaPlayer.start();
        // A sound that has played to its end gives its player back.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        // The loop request is applied only inside this prepared callback.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                if (isloop) {
                    mp.setLooping(true);
                }


            }

        });


    }

}
