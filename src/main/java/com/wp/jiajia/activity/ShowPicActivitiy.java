/*
 * Displays the image file whose path arrives in the "picPath" extra, full screen without a title,
 * and closes when the image is tapped.
 */
package com.wp.jiajia.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * 查看一张本地图片，点击关闭
 */
public class ShowPicActivitiy extends SupportActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_showpic);
        ImageView show_pic = (ImageView) findViewById(R.id.show_pic);
        // decodeFile returns null when the file can't be decoded. The view then shows nothing, but
        // a tap still closes the screen.
        show_pic.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("picPath")));
        show_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
