/*
 * Acts, without a layout of its own, as a relay that gets a picture from the camera (extra "type"
 * equal to TAKE_PIC) or from the gallery (any other value, default CHOSE_PIC). It hands the
 * picture's URI to CropImageActivity and passes the crop result back to its own caller. onCreate
 * starts the first request, and onActivityResult chains each OK result into the next request. A
 * crop result, a cancel or missing gallery data ends the chain.
 */
package com.wp.jiajia.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * 图片来源：type 1 拍照，type 2 相册；裁剪后返回 "imgName"、"base64String"
 */
public class PicSrcPickerActivity extends SupportActivity {
    private static final int TAKE_PIC = 1;
    private static final int CHOSE_PIC = 2;
    private static final int CROP_PIC = 3;
    /**
     * MediaStore entry the camera writes into. The camera's result intent is not used, because the
     * photo is already at this URI.
     */
    private Uri imageUri;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra("type", CHOSE_PIC) == TAKE_PIC) {
            // 拍照存到媒体库，避免传file://地址
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, TAKE_PIC);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, CHOSE_PIC);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For the camera branch, data is ignored and the URI created in onCreate is cropped.
        if (resultCode == RESULT_OK && requestCode == TAKE_PIC) {
            startCrop(imageUri);
        } else if (resultCode == RESULT_OK && requestCode == CHOSE_PIC && data != null) {
            startCrop(data.getData());
        } else {
            // Only an OK crop forwards its intent. A cancel at any step, or gallery data that is
            // null, finishes with the default RESULT_CANCELED.
            if (resultCode == RESULT_OK && requestCode == CROP_PIC) {
                setResult(RESULT_OK, data);
            }
            finish();
        }
    }

    private void startCrop(Uri uri) {
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.setData(uri);
        startActivityForResult(intent, CROP_PIC);
    }
}
