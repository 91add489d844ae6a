/*
 * A single static helper that fills an ImageView with a user's avatar, either from external
 * storage or from a bundled drawable.
 */
package com.wp.jiajia.xmpp.constant;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.wp.jiajia.activity.R;
import com.wp.jiajia.util.FileUtils;

import java.io.File;

// 头像显示
public class ImgConfig {

    // 本地保存的头像 SDPATH + username + "png.jpg", 没有则显示默认头像
    public static void showHead(String username, ImageView imageView) {
        File file = new File(FileUtils.SDPATH + username + "png.jpg");
        if (file.exists()) {
            // decodeFile returns null for a file it cannot read as an image, which leaves the view
            // empty instead of showing the default.
            imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        } else {
            imageView.setImageResource(R.drawable.default_useravatar);
        }
    }
}
