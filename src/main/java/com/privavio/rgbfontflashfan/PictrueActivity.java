/*
 * Saves a built-in drawable chosen in a FlashDialog into the show list and previews it. The dialog
 * is built on the first tap of the choose button and reused; its onImageSelected callback closes
 * it, decodes the resource, writes it as a PNG, adds the path with an empty first path and shows a
 * coloured copy from ImageManger.createColorBitmap in the fan view.
 */
package com.privavio.rgbfontflashfan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.privavio.rgbfontflashfan.dialog.FlashDialog;
import com.privavio.rgbfontflashfan.utils.ImageManger;

/**
 * The built-in picture screen: a picture picked from the app's image grid is saved into the show
 * list and shown as the fan draws it.
 */
public class PictrueActivity extends TitleBarActivity implements FlashDialog.Listener {

    private ImageView mFanView;
    private FlashDialog mFlashDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pictrue, 2);

        mFanView = (ImageView) findViewById(R.id.pictrue_fan_view);
        findViewById(R.id.pictrue_choose_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built once and kept, so later taps show the same dialog with this screen still
                // its listener.
                if (mFlashDialog == null) {
                    mFlashDialog = new FlashDialog(PictrueActivity.this);
                    mFlashDialog.setListener(PictrueActivity.this);
                }
                mFlashDialog.show();
            }
        });
    }

    @Override
    public void onImageSelected(int resId) {
        mFlashDialog.dismiss();
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        String path = newPicturePath("pic");
        ImageManger.savePic(path, bitmap);
        initiconlist("", path);
        mFanView.setImageBitmap(ImageManger.createColorBitmap(bitmap));
    }
}
