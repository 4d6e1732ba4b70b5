/*
 * Shows up to four chosen images in a drag grid that ends with a fixed add tile, and mirrors them
 * in four ImageViews that fade and shift places every half second. Tapping the add tile opens a
 * reused FlashDialog, whose onImageSelected callback puts the chosen resource id at the front of
 * the list that the adapter and the animation share. A Timer started in onCreate posts
 * startAnimate to the main-thread handler every 500 ms. startAnimate fades the views and, 500 ms
 * later, calls animatePlay, which picks the visible views from the image count and the bitmaps
 * from mindex. The more button opens a ChoiceDialog whose onJumpOther starts one of five other
 * activities, and onDestroy clears the list and stops the timer.
 */
package com.privavio.rgbfontflashfan;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privavio.rgbfontflashfan.DragGrid.DragAdapter;
import com.privavio.rgbfontflashfan.DragGrid.DragGridView;
import com.privavio.rgbfontflashfan.dialog.ChoiceDialog;
import com.privavio.rgbfontflashfan.dialog.FlashDialog;
import com.privavio.rgbfontflashfan.models.MyPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tyrantgit.explosionfield.ExplosionField;

/**
 * Each map in dataSourceList holds a drawable resource id under "item_image", and the same key is
 * read back when bitmaps are decoded. The grid adapter and animatePlay both read this one list, so
 * a change to it shows in both.
 */
public class FlashActivity extends BaseActivity
		implements FlashDialog.Listener, AdapterView.OnItemClickListener, ChoiceDialog.Listener {
	// 手指点击控件
	public ExplosionField mExplosionField;
	// 消息关闭按钮
	private ImageButton mButton;
	// 中心内容
	DragGridView mDragGridView;
	// 拖动的数据
	private List<HashMap<String, Object>> dataSourceList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Replaced by a fresh adapter over the same list each time an image is added.
	 */
	private DragAdapter mDragAdapter;
	// 线程handler
	private Handler mHandler = new Handler();
	List<MyPoint> pointArray;
	// 需要显示的数字
	int num;
	// 当前改变的位置
	int mindex;
	// 需要显示的图片数
	private final static int VISIBLE_NUMS = 4;
	// 四个图片
	ImageView image1;
	ImageView image2;
	ImageView image3;
	ImageView image4;
	// 定时器
	public Timer mTimer;
	// 连接按钮
	ImageButton mConnectbtn;
	// 更多按钮
	ImageButton mMorebtn;
	// 主布局
	RelativeLayout mMainLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flash);
		// 手指快速点击界面某处后，这处会像被炸开一样
		mExplosionField = ExplosionField.attach2Window(this);
		// 关闭按钮
		mButton = (ImageButton) findViewById(R.id.flash_delete_btn);
		// 拖动界面
		mDragGridView = (DragGridView) findViewById(R.id.flash_dragGridView);
		// 主布局
		mMainLayout = (RelativeLayout) findViewById(R.id.flash_mainview);

		mMorebtn = (ImageButton) findViewById(R.id.flash_fan_time_btn);

		mConnectbtn = (ImageButton) findViewById(R.id.flash_fan_connect_btn);
		mConnectimg = mConnectbtn;
		mConnectbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		mMorebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// showdialog(int) acts only on type 0, so this opens a new ChoiceDialog.
				showdialog(0);
			}
		});

		// 四个图片
		image1 = (ImageView) findViewById(R.id.flash_imag1);
		image2 = (ImageView) findViewById(R.id.flash_imag2);
		image3 = (ImageView) findViewById(R.id.flash_imag3);
		image4 = (ImageView) findViewById(R.id.flash_imag4);

		pointArray = new ArrayList<MyPoint>();

		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The blast effect plays on the tapped close button itself, through the field
				// attached to the window above.
				mExplosionField.explode(v);
			}
		});
		mDragGridView.setOnItemClickListener(this);
		// The only starting entry is the add tile. With just this entry the list size is 1, so
		// animatePlay computes num 0 and hides all four views.
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("item_image", R.mipmap.addbtn);
		dataSourceList.add(hashMap);

		mDragAdapter = new DragAdapter(this, dataSourceList);
		mDragGridView.setAdapter(mDragAdapter);
		// 摇动是否需要抖动
		mDragGridView.setNeedShake(true);

		// 初始化
		num = hashMap.size() - 1;
		// 需要改变的位置
		mindex = 0;

		// The four views start hidden, and animatePlay decides which of them to show.
		image1.setVisibility(View.GONE);
		image2.setVisibility(View.GONE);
		image3.setVisibility(View.GONE);
		image4.setVisibility(View.GONE);

		// num was set from hashMap.size() - 1, which is 0 here, and animatePlay recomputes it
		// from the list. This first call fills the views before the timer's first tick.
		animatePlay();
		// Must follow animatePlay, because the timer's first tick runs with no delay and wraps
		// mindex against the num that animatePlay has just set.
		timerTask();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_flash, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed here with no further action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	FlashDialog mFlashDialog;

	/**
	 * The dialog and its two listeners are created only on the first call, and later calls show
	 * the same instance.
	 */
	private void showdialog() {
		if (mFlashDialog == null) {
			mFlashDialog = new FlashDialog(this);
			mFlashDialog.setListener(this);

			mFlashDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					// Slides the main layout up 400 pixels over 200 ms while the dialog is open,
					// and the dismiss listener slides it back to 0.
					mMainLayout.animate().translationY(-400).setDuration(200).start();
				}
			});
			mFlashDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mMainLayout.animate().translationY(0).setDuration(200).start();
				}
			});
		}
		mFlashDialog.show();
	}

	@Override
	public void onImageSelected(int imagePic) {
		// The size includes the add tile, so an image is accepted only while three or fewer are
		// present. The list therefore tops out at five entries: four images plus the add tile,
		// matching cases 1 to 4 in animatePlay. Later selections are dropped.
		if (dataSourceList.size() <= VISIBLE_NUMS) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("item_image", imagePic);
			// Inserting at the front keeps the add tile last, which onItemClick and animatePlay
			// both rely on.
			dataSourceList.add(0, hashMap);
			// The adapter is rebuilt over the same list so that the grid redraws with the new
			// tile.
			mDragAdapter = new DragAdapter(this, dataSourceList);
			mDragGridView.setAdapter(mDragAdapter);
			mDragGridView.invalidate();
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the last position, the add tile, reacts here, by opening the image picker. Taps on
		// image tiles do nothing.
		if (position == dataSourceList.size() - 1) {
			showdialog();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list is emptied before the timer is cancelled.
		dataSourceList.clear();
		// mExplosionField was attached to this activity's window in onCreate.
		mExplosionField.clear();
		// 取消定时器
		cancelTimerTask();
	}

	/**
	 * Runs on the main thread through mHandler. It wraps mindex against the num left by the
	 * previous animatePlay, starts one shared fade set on all four views together, then posts
	 * animatePlay 500 ms later so the images change after the fade has run.
	 */
	private void startAnimate() {
		// mindex runs from 0 up to num - 1 and wraps on the following tick, so with num 2 the
		// sequence is 0, 1, 0.
		if (mindex >= num) {
			mindex = 0;
		}
		Animation alp1 = new AlphaAnimation(1.0f, 0.0f);
		alp1.setDuration(500);
		alp1.setFillAfter(true);
		AlphaAnimation alp2 = new AlphaAnimation(0.0f, 1.0f);
		alp1.setDuration(500);
		alp1.setFillAfter(true);
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(alp1);
		animationSet.addAnimation(alp2);
		image1.startAnimation(animationSet);
		image2.startAnimation(animationSet);
		image3.startAnimation(animationSet);
		image4.startAnimation(animationSet);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				animatePlay();
			}
		}, 500);

	}

	/**
	 * Sets num to the number of chosen images, which is the list size minus the add tile, then
	 * shows the views for that count. mindex rotates which entry each visible view draws, so every
	 * image moves one slot per tick.
	 */
	private void animatePlay() {

		num = dataSourceList.size() - 1;
		switch (num) {
		// Only image1 shows. Its bitmap is decoded only at mindex 0, and with num 1 startAnimate
		// resets mindex to 0 on every tick, so the one image reloads each time.
		case 1:
			// 界面的隐藏
			image1.setVisibility(View.VISIBLE);
			image2.setVisibility(View.GONE);
			image3.setVisibility(View.GONE);
			image4.setVisibility(View.GONE);
			// 依次初始化灯点亮
			if (mindex == 0) {
				Bitmap sourceimg1 = BitmapFactory.decodeResource(getResources(),
						(Integer) dataSourceList.get(0).get("item_image"));
				image1.setImageBitmap(sourceimg1);
			}
			break;
		// Only image1 and image3 show. mindex alternates 0 and 1, so the two images swap places on
		// every tick.
		case 2:
			image1.setVisibility(View.VISIBLE);
			image2.setVisibility(View.GONE);
			image3.setVisibility(View.VISIBLE);
			image4.setVisibility(View.GONE);

			if (mindex == 0) {
				Bitmap sourceimg1 = BitmapFactory.decodeResource(getResources(),
						(Integer) dataSourceList.get(0).get("item_image"));
				image1.setImageBitmap(sourceimg1);
				Bitmap sourceimg3 = BitmapFactory.decodeResource(getResources(),
						(Integer) dataSourceList.get(1).get("item_image"));
				image3.setImageBitmap(sourceimg3);
			}

			if (mindex == 1) {
				Bitmap sourceimg1 = BitmapFactory.decodeResource(getResources(),
						(Integer) dataSourceList.get(1).get("item_image"));
				image1.setImageBitmap(sourceimg1);
				Bitmap sourceimg3 = BitmapFactory.decodeResource(getResources(),
						(Integer) dataSourceList.get(0).get("item_image"));
				image3.setImageBitmap(sourceimg3);
			}
			break;
		// Slots image1, image2 and image4 are used. At mindex k, slot j shows entry (j - k) mod 3,
		// so mindex 1 gives entries 2, 0, 1 and mindex 2 gives 1, 2, 0.
		case 3:
			image1.setVisibility(View.VISIBLE);
			image2.setVisibility(View.VISIBLE);
			image3.setVisibility(View.GONE);
			image4.setVisibility(View.VISIBLE);
			// 位置的改变
			if (mindex == 0) {
				Bitmap sourceimg1 = BitmapFactory.decodeResource(getResources(),
						(Integer) dataSourceList.get(0).get("item_image"));
				image1.setImageBitmap(sourceimg1);
				Bitmap sourceimg2 = BitmapFactory.decodeResource(getResources(),
						(Integer) dataSourceList.get(1).get("item_image"));
				image2.setImageBitmap(sourceimg2);
				Bitmap sourceimg3 = BitmapFactory.decodeResource(getResources(),
						(Integer) dataSourceList.get(2).get("item_image"));
				image4.setImageBitmap(sourceimg3);
			}
			if (mindex == 1) {
				Bitmap sourceimg1 = BitmapFactory.decodeResource(getResources(),
						(Integer) dataSourceList.get(2).get("item_image"));
				image1.setImageBitmap(sourceimg1);
				Bitmap sourceimg2 = BitmapFactory.decodeResource(getResources(),
						(Integer) dataSourceList.get(0).get("item_image"));
				image2.setImageBitmap(sourceimg2);
				Bitmap sourceimg3 = BitmapFactory.decodeResource(getResources(),
						(Integer) dataSourceList.get(1).get("item_image"));
				image4.setImageBitmap(sourceimg3);
			}
			if (mindex == 2) {
				Bitmap sourceimg1 = BitmapFactory.decodeResource(getResources(),
						(Integer) dataSourceList.get(1).get("item_image"));
				image1.setImageBitmap(sourceimg1);
				Bitmap sourceimg2 = BitmapFactory.decodeResource(getResources(),
						(Integer) dataSourceList.get(2).get("item_image"));
				image2.setImageBitmap(sourceimg2);
				Bitmap sourceimg3 = BitmapFactory.decodeResource(getResources(),
						(Integer) dataSourceList.get(0).get("item_image"));
				image4.setImageBitmap(sourceimg3);
			}
			break;
		// All four slots are used. At mindex k, slot j shows entry (j - k) mod 4, so mindex 3
		// gives entries 1, 2, 3, 0.
		case 4:
			image1.setVisibility(View.VISIBLE);
			image2.setVisibility(View.VISIBLE);
			image3.setVisibility(View.VISIBLE);
			image4.setVisibility(View.VISIBLE);
			// 位置的初始化
			if (mindex == 0) {
				Bitmap sourceimg1 = BitmapFactory.decodeResource(getResources(),
						(Integer) dataSourceList.get(0).get("item_image"));
				image1.setImageBitmap(sourceimg1);
				Bitmap sourceimg2 = BitmapFactory.decodeResource(getResources(),
						(Integer) dataSourceList.get(1).get("item_image"));
				image2.setImageBitmap(sourceimg2);
				Bitmap sourceimg3 = BitmapFactory.decodeResource(getResources(),
						(Integer) dataSourceList.get(2).get("item_image"));
				image3.setImageBitmap(sourceimg3);
				Bitmap sourceimg4 = BitmapFactory.decodeResource(getResources(),
						(Integer) dataSourceList.get(3).get("item_image"));
				image4.setImageBitmap(sourceimg4);
			}
			if (mindex == 1) {
				Bitmap sourceimg1 = BitmapFactory.decodeResource(getResources(),
						(Integer) dataSourceList.get(3).get("item_image"));
				image1.setImageBitmap(sourceimg1);
				Bitmap sourceimg2 = BitmapFactory.decodeResource(getResources(),
						(Integer) dataSourceList.get(0).get("item_image"));
				image2.setImageBitmap(sourceimg2);
				Bitmap sourceimg3 = BitmapFactory.decodeResource(getResources(),
						(Integer) dataSourceList.get(1).get("item_image"));
				image3.setImageBitmap(sourceimg3);
				Bitmap sourceimg4 = BitmapFactory.decodeResource(getResources(),
						(Integer) dataSourceList.get(2).get("item_image"));
				image4.setImageBitmap(sourceimg4);
			}
			if (mindex == 2) {
				Bitmap sourceimg1 = BitmapFactory.decodeResource(getResources(),
						(Integer) dataSourceList.get(2).get("item_image"));
				image1.setImageBitmap(sourceimg1);
				Bitmap sourceimg2 = BitmapFactory.decodeResource(getResources(),
						(Integer) dataSourceList.get(3).get("item_image"));
				image2.setImageBitmap(sourceimg2);
				Bitmap sourceimg3 = BitmapFactory.decodeResource(getResources(),
						(Integer) dataSourceList.get(0).get("item_image"));
				image3.setImageBitmap(sourceimg3);
				Bitmap sourceimg4 = BitmapFactory.decodeResource(getResources(),
						(Integer) dataSourceList.get(1).get("item_image"));
				image4.setImageBitmap(sourceimg4);
			}
			if (mindex == 3) {
				Bitmap sourceimg1 = BitmapFactory.decodeResource(getResources(),
						(Integer) dataSourceList.get(1).get("item_image"));
				image1.setImageBitmap(sourceimg1);
				Bitmap sourceimg2 = BitmapFactory.decodeResource(getResources(),
						(Integer) dataSourceList.get(2).get("item_image"));
				image2.setImageBitmap(sourceimg2);
				Bitmap sourceimg3 = BitmapFactory.decodeResource(getResources(),
						(Integer) dataSourceList.get(3).get("item_image"));
				image3.setImageBitmap(sourceimg3);
				Bitmap sourceimg4 = BitmapFactory.decodeResource(getResources(),
						(Integer) dataSourceList.get(0).get("item_image"));
				image4.setImageBitmap(sourceimg4);
			}
			break;
		// Reached when num is 0, meaning only the add tile is present. Every view is hidden and
		// nothing is decoded.
		default:
			image1.setVisibility(View.GONE);
			image2.setVisibility(View.GONE);
			image3.setVisibility(View.GONE);
			image4.setVisibility(View.GONE);
			break;

		}

		// mindex only counts up here, and startAnimate wraps it back to 0 once it reaches num.
		mindex++;

	}

	/**
	 * TimerTask.run executes on the Timer's own thread. It therefore posts to mHandler, created
	 * with the activity on the main thread, before touching any view. The first tick comes with no
	 * delay, and the rest follow every 500 ms.
	 */
	public void timerTask() {
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						startAnimate();
					}
				});
			}
		}, 0, 500);
	}

	/**
	 * The null check covers a call made before timerTask has run. Timer.cancel stops any further
	 * ticks from being scheduled.
	 */
	public void cancelTimerTask() {
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	ChoiceDialog dialog;

	/**
	 * Each call builds a new ChoiceDialog, and the field keeps the latest one so that onJumpOther
	 * can dismiss it.
	 */
	private void showdialog(int type) {
		if (type == 0) {
			dialog = new ChoiceDialog(this);
			dialog.setListener(this);
			dialog.show();
		}

	}

	@Override
	public void onJumpOther(int type) {
		if (type == 0) {
			startActivityForResult(new Intent(FlashActivity.this, MainActivity.class), 100);
		} else if (type == 1) {
			startActivityForResult(new Intent(FlashActivity.this, TimerActivity.class), 99);
		} else if (type == 2) {
			startActivityForResult(new Intent(FlashActivity.this, VoiceActivity.class), 98);
		} else if (type == 3) {
			startActivityForResult(new Intent(FlashActivity.this, PictrueActivity.class), 97);
		} else if (type == 4) {
			startActivityForResult(new Intent(FlashActivity.this, PhonePicActivity.class), 96);
		}
		// Runs for every type, so the dialog closes whether or not an activity was started.
		dialog.dismiss();
	}

}
