/*
 * Lets the user pick a photo with the system's content picker, frame it in a ClipLayout and save
 * the framed crop. The pick button starts the picker; onActivityResult decodes the returned stream
 * and hands the bitmap and the window to the ClipLayout. The save button takes the crop from the
 * ClipLayout, rounds its corners, writes it as a PNG and adds its path to the show list with an
 * empty first path, as picture entries do.
 */
package com.privavio.rgbfontflashfan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.privavio.rgbfontflashfan.utils.ImageManger;
import com.privavio.rgbfontflashfan.views.ClipLayout;

import java.io.FileNotFoundException;

/**
 * The phone photo screen: a photo from the phone is moved, zoomed and turned in the frame, and
 * its round crop is saved into the show list.
 */
public class PhonePicActivity extends TitleBarActivity {

    /**
     * Matched in onActivityResult; results for other request codes are left to super alone.
     */
    public static final int REQUEST_PICK_IMAGE = 3;

    private ClipLayout mClipLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The 3 marks the photo screen in MainActivity.ACTIVITYTYPE.
        setContentView(R.layout.activity_phone_pic, 3);

        mClipLayout = (ClipLayout) findViewById(R.id.phone_clip_layout);
        findViewById(R.id.phone_pick_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        });
        findViewById(R.id.phone_save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap clip = mClipLayout.getBitmap();
                // Nothing to save before a photo is picked.
                if (clip == null) {
                    return;
                }
                String path = newPicturePath("photo");
                ImageManger.savePic(path, ImageManger.makeRoundCorner(clip));
                initiconlist("", path);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            try {
                // openInputStream throws FileNotFoundException when the Uri cannot be opened; the
                // catch then leaves the frame as it was.
                Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                mClipLayout.setSourceImage(bitmap, getWindow());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
