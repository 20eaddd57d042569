package com.elvetor.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetor.R;
import com.elvetor.ui.RequestCodes;
import com.elvetor.utils.FileUtils;

import java.io.InputStream;
import java.lang.reflect.Method;

import timber.log.Timber;

/**
 * Overlay over a form with three choices: take a photo with the device's camera, pick one from
 * its gallery, or cancel. It starts hidden, the form shows it, and any choice or a tap beside the
 * choices hides it again. The picture reaches the form's onActivityResult as GET_PHOTO with the
 * path of a PNG copy in "photo_path".
 */
public class TakePhotoView extends FrameLayout implements View.OnClickListener {

    private static final String FRAGMENT_TAG = "takePhoto";
    private static final String PHOTO_FILE = "user_photo.png";

    private final TextView takeBtn;
    private final TextView pickBtn;
    private ResultFragment resultFragment;

    public TakePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        setBackgroundColor(0x99000000);
        setOnClickListener(this);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        takeBtn = addButton(panel, context.getString(R.string.take_photo));
        pickBtn = addButton(panel, context.getString(R.string.choose_photo));
        addButton(panel, context.getString(android.R.string.cancel));
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private TextView addButton(LinearLayout panel, String text) {
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.BLACK);
        button.setGravity(Gravity.CENTER);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(this);
        panel.addView(button, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    /**
     * Adds the fragment that receives the camera's or gallery's answer. Must be called before the
     * view is shown.
     */
    public void init(FragmentActivity activity) {
        resultFragment = new ResultFragment();
        activity.getSupportFragmentManager().beginTransaction().add(resultFragment, FRAGMENT_TAG).commitNow();
    }

    @Override
    public void onClick(View v) {
        if (v == takeBtn) {
            resultFragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), RequestCodes.GET_PHOTO);
        } else if (v == pickBtn) {
            resultFragment.startActivityForResult(new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), RequestCodes.GET_PHOTO);
        }
        setVisibility(GONE);
    }

    /**
     * Headless fragment: it gets the camera's or gallery's answer, saves the picture to a file and
     * hands the file's path on to the activity.
     */
    public static class ResultFragment extends Fragment {

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode != Activity.RESULT_OK || data == null) {
                return;
            }
            Activity activity = getActivity();
            try {
                // The gallery answers with the picture's Uri, the camera with a small bitmap.
                Bitmap bitmap;
                Uri uri = data.getData();
                if (uri != null) {
                    InputStream in = activity.getContentResolver().openInputStream(uri);
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } else {
                    bitmap = data.getParcelableExtra("data");
                }
                Uri file = FileUtils.invalidateBitmapToFile(activity, PHOTO_FILE, bitmap);
                Intent result = new Intent().putExtra("photo_path", file.getPath());
                // The forms take the picture only in their onActivityResult, which is protected.
                Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                method.setAccessible(true);
                method.invoke(activity, RequestCodes.GET_PHOTO, Activity.RESULT_OK, result);
            } catch (Exception e) {
                Timber.e(e, "Could not save the photo");
            }
        }
    }
}
