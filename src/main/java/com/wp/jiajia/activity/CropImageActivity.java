/*
 * Decodes the image behind the intent's data URI, crops the centred square, caps it at SIZE pixels
 * a side, previews it, and on confirm writes it as a JPEG into Constract.SAVE_IMG_PATH. loadSquare
 * runs once in onCreate and its bitmap is kept in square, which onClick compresses. If loading
 * fails, the screen shows a toast and closes. The static isAutoSend flag is read and cleared on
 * confirm. Only when it is set does the result intent carry the file name and the Base64 JPEG;
 * otherwise the result is RESULT_OK with an empty intent.
 */
package com.wp.jiajia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.wp.jiajia.model.Constract;
import com.wp.jiajia.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * 把图片（intent data）裁成正方形，存到聊天图片目录
 */
public class CropImageActivity extends SupportActivity implements View.OnClickListener {
    /** 返回时由聊天页自动发送图片 */
    public static boolean isAutoSend = false;
    /**
     * Largest side length, in pixels, of the bitmap that is shown and saved.
     */
    private static final int SIZE = 640;
    private Bitmap square;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_crop);
        square = loadSquare();
        if (square == null) {
            ToastUtil.showToast(this, "图片读取失败");
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(square);
        findViewById(R.id.crop_ok).setOnClickListener(this);
        findViewById(R.id.crop_cancel).setOnClickListener(this);
    }

    // 读取图片，取中间的正方形，最大SIZE像素
    private Bitmap loadSquare() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the dimensions, without allocating pixels, so the sample size
            // can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(getIntent().getData());
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int side = Math.min(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Doubles the sample size while the sampled short side would still be at least SIZE.
            // For a 3000-pixel short side: 1500≥640 gives 2, 750≥640 gives 4, 375<640 stops, so
            // the decode yields about 750. A 500-pixel short side stays at 1.
            while (side / (options.inSampleSize * 2) >= SIZE) {
                options.inSampleSize *= 2;
            }
            in = getContentResolver().openInputStream(getIntent().getData());
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap == null) {
                return null;
            }
            side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // Centres the crop. A 750x1000 bitmap gives side 750, with x offset 0 and y offset
            // (1000-750)/2 = 125.
            Bitmap crop = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                    (bitmap.getHeight() - side) / 2, side, side);
            // Only shrinks: a 750 square is scaled to 640, while a 500 square is returned at its
            // own size.
            return side > SIZE ? Bitmap.createScaledBitmap(crop, SIZE, SIZE, true) : crop;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.crop_cancel) {
            finish();
            return;
        }
        // The file name is the current time in milliseconds plus ".jpg".
        String imgName = System.currentTimeMillis() + ".jpg";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG quality 80. The same byte array is written to disk and Base64-encoded, so the sent
        // data matches the saved file.
        square.compress(Bitmap.CompressFormat.JPEG, 80, out);
        byte[] bytes = out.toByteArray();
        try {
            File dir = new File(Constract.SAVE_IMG_PATH);
            // The mkdirs result is not checked. If the directory is still missing, the
            // FileOutputStream below throws and the IOException branch runs.
            dir.mkdirs();
            FileOutputStream fos = new FileOutputStream(new File(dir, imgName));
            try {
                fos.write(bytes);
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showToast(this, "图片保存失败");
            finish();
            return;
        }
        Intent data = new Intent();
        // Cleared after one use, so setting the flag affects only the next confirmed crop.
        if (isAutoSend) {
            data.putExtra("imgName", imgName);
            data.putExtra("base64String", Base64.encodeToString(bytes, Base64.NO_WRAP));
            isAutoSend = false;
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
