/*
 * Helpers for files in one external-storage directory. createFile resolves names under SDPATH and
 * creates the directory first, and saveBitmap writes through it, while saveFileByBase64 writes to
 * any path. getFileName and getType only look at path strings.
 */
package com.wp.jiajia.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;

import com.wp.jiajia.model.Constract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtils {

    // 头像、安装包等保存的目录
    public static String SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Linphone/files/";

    // SDPATH 下的文件 (目录不存在时先建好)
    public static File createFile(String name) {
        File dir = new File(SDPATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Only the directory is created. The file appears once something writes to it.
        return new File(dir, name);
    }

    // 路径的最后一段
    public static String getFileName(String path) {
        // With no '/' lastIndexOf gives -1, so the whole string comes back. "a/b/c.jpg" gives
        // "c.jpg".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    // 聊天文件: 0 图片, 1 语音, -1 其它
    public static int getType(String path) {
        // The image path is checked first, so a path that contains both folders counts as an
        // image.
        if (path.contains(Constract.SAVE_IMG_PATH)) {
            return 0;
        } else if (path.contains(Constract.SAVE_SOUND_PATH)) {
            return 1;
        }
        return -1;
    }

    // 保存为 SDPATH + name (JPEG)
    public static void saveBitmap(Bitmap bm, String name) {
        if (bm == null) {
            return;
        }
        File file = createFile(name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Saved as JPEG at quality 90. An IOException is printed and not passed on, and
            // finally closes the stream either way.
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    // base64 解码后写到 path (先建好上级目录)
    public static void saveFileByBase64(String base64, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The text is decoded with Base64.DEFAULT and written in one call, replacing any file
            // already at the path.
            out.write(Base64.decode(base64, Base64.DEFAULT));
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    private static void close(FileOutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
