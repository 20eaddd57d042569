package com.elvetor.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.elvetor.utils.FileUtils;

import java.io.InputStream;

import timber.log.Timber;

/**
 * Invisible step between a form and the device's camera or gallery (gallery when EXTRA_PICK is
 * true): it saves the picture as a PNG and answers RESULT_OK with its path in "photo_path", or
 * RESULT_CANCELED.
 */
public class PhotoActivity extends Activity {
    public static final String EXTRA_PICK = "pick";
    private static final String PHOTO_FILE = "user_photo.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(getIntent().getBooleanExtra(EXTRA_PICK, false)
                    ? new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    : new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            try {
                // The gallery answers with the picture's Uri, the camera with a small bitmap.
                Bitmap bitmap;
                Uri uri = data.getData();
                if (uri != null) {
                    InputStream in = getContentResolver().openInputStream(uri);
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } else {
                    bitmap = data.getParcelableExtra("data");
                }
                Uri file = FileUtils.saveBitmapToFile(this, PHOTO_FILE, bitmap);
                setResult(RESULT_OK, new Intent().putExtra("photo_path", file.getPath()));
            } catch (Exception e) {
                Timber.e(e, "Could not save the photo");
            }
        }
        finish();
    }
}
