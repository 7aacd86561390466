/*
 * Shows a single favorite-place photo full-screen, with an optional delete control that hands the
 * decision back to the caller. onCreate runs getInitializeParameter, initLayout and initProcess in
 * that order, because the visibility and image-loading steps read both the parsed extras and the
 * bound views. The image name is resolved one of two ways, chosen by imageType: as a file in the
 * app's private files directory, or as a path or URI string given directly. Pressing delete
 * finishes with RESULT_OK and a "boolDelete" extra of 1, leaving the actual removal to the
 * launching screen.
 */
package com.eltevia.bluelink_c.ui.favorites;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.eltevia.bluelink_c.R;
import com.eltevia.bluelink_c.ui_new.BaseActivity;

import java.io.File;

public class FavoriteDetailPhotoActivity extends BaseActivity {

    /**
     * Decides in initProcess whether the delete control is visible or gone.
     */
    boolean editMode = false;
    String imageName = "";
    String placeName = "";
    /**
     * Compared against the TYPE_* constants below; any value other than 0, 1 or 2 loads no image.
     */
    int imageType = 0;
    public static final String KEY_IS_EDIT_MODE = "KEY_IS_EDIT_MODE";
    public static final String KEY_IMAGE_NAME = "KEY_IMAGE_NAME";
    public static final String KEY_PLACE_NAME = "KEY_PLACE_NAME";
    public static final String KEY_IMAGE_TYPE = "KEY_IMAGE_TYPE";

    public static final int TYPE_LOCALFILE = 0;
    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_GALLERY = 2;

    TextView titleText;
    LinearLayout backButton;
    ImageView photoView;
    LinearLayout deleteLayout;

    private Bundle m_bundle;

    private ImageView m_realPhoto;
    private Bitmap m_realBitmap = null;
    private Uri m_realUri = null;
    private String m_realPath = null;

    private int m_getType = TYPE_LOCALFILE;

    /**
     * uri 에서 path 얻어오는 메소드
     */
    private String getPath(Uri uri) {
        // A content URI is queried for the media DATA column and the first row's value is
        // returned; a file URI returns its path; any other scheme yields null. If the query
        // returns null or throws, the exception is swallowed and the method also falls through to
        // null.
        if ("content".equalsIgnoreCase(uri.getScheme())) {

            String[] proj = {MediaStore.Images.Media.DATA};

            try {
                Cursor cursor = getContentResolver().query(uri, proj, null, null, null);

                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                if (cursor.moveToFirst()) {
                    return cursor.getString(columnIndex);
                }

            } catch (Exception e) {

            }

        } else if ("file".equalsIgnoreCase(uri.getScheme())) {

            return uri.getPath();

        }

        return null;
    }

    @Override
    public void getInitializeParameter() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // With no extras, every field keeps its default. Bundle.getString returns null for a
        // missing key, which replaces the "" default, and getInt defaults to 0, which means
        // TYPE_LOCALFILE.
        if (bundle != null) {
            editMode = bundle.getBoolean(KEY_IS_EDIT_MODE, false);
            imageName = bundle.getString(KEY_IMAGE_NAME);
            placeName = bundle.getString(KEY_PLACE_NAME);
            imageType = bundle.getInt(KEY_IMAGE_TYPE);
            logcat("넘어온 파일명 : " + imageName + " , image Type : " + imageType);
        }
    }

    @Override
    public void initLayout() {
        titleText = (TextView) findViewById(R.id.txt_FavoriteDetailPhotoActivity_Title);
        backButton = (LinearLayout) findViewById(R.id.btn_Back);
        photoView = (ImageView) findViewById(R.id.img_FavoriteDetailPhotoActivity);
        deleteLayout = (LinearLayout) findViewById(R.id.lin_FavoriteDetailPhotoActivity_Delete);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller reads "boolDelete" from this result to learn that the user asked for
                // deletion; this screen deletes nothing itself.
                Intent intent = new Intent();
                intent.putExtra("boolDelete", 1);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    @Override
    public void initProcess() {

        if (editMode) {
            deleteLayout.setVisibility(View.VISIBLE);
        } else {
            deleteLayout.setVisibility(View.GONE);
        }

        // A null or empty name skips loading, so the ImageView stays blank while the title is
        // still set.
        if (!TextUtils.isEmpty(imageName)) {
            if (imageType == TYPE_LOCALFILE) {
                // Resolves the bare name inside the app's private files directory, the same place
                // openFileOutput writes. This is how photos saved under names such as
                // "<user><id>1.jpg" are found.
                File file = mContext.getFileStreamPath(imageName);
                String filePath = file.getAbsolutePath();

                // Both Glide caches are bypassed, so every open reads the file as it is now rather
                // than a cached copy of an earlier image stored under the same name.
                Glide.with(mContext)
                        .load(filePath)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(photoView);
            } else if ((imageType == TYPE_CAMERA) || (imageType == TYPE_GALLERY)) {
                // For camera and gallery images, imageName already holds a loadable path or URI
                // string, so Glide receives it unchanged.
                Glide.with(mContext)
                        .load(imageName)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(photoView);
            }
        }

        titleText.setText(getString(R.string.FavoriteAddActivity_ViewPhoto));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_photo_detail);

        getInitializeParameter();
        initLayout();
        initProcess();
    }

    @Override
    public void onDestroy() {
        // Frees the bitmap's native pixel memory before the activity goes away; the field is
        // nulled so nothing can touch the recycled bitmap.
        if (m_realBitmap != null) {
            m_realBitmap.recycle();
            m_realBitmap = null;
        }
        super.onDestroy();
    }

}
