/*
 * Wraps the legacy android.hardware.Camera. openDriver opens the camera once, sets the supported
 * preview size closest to the screen and records the size actually in effect, which
 * getCameraResolution returns. getCamera exposes the open camera and isFlashlight switches torch
 * mode. closeDriver releases the camera, after which openDriver can open it again.
 */
package com.wp.jiajia.scanbar;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.util.List;

// 打开后置摄像头，按屏幕选预览尺寸，控制闪光灯
public class CameraManager {
    private Context context;
    private Camera camera;
    private Point cameraResolution;

    public CameraManager(Context context) {
        this.context = context;
    }

    public void openDriver() throws IOException {
        // If the camera is already open, a second call keeps it and its settings.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            // Camera.open throws RuntimeException when the camera is busy or unavailable. Wrapping
            // it lets callers handle a single IOException.
            throw new IOException(e);
        }
        if (camera == null) {
            throw new IOException("no camera");
        }
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = bestPreviewSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
            camera.setParameters(parameters);
        }
        // The size is read back rather than taken from the chosen size, so it stays correct when
        // no size was chosen and the camera keeps its default.
        Camera.Size preview = camera.getParameters().getPreviewSize();
        cameraResolution = new Point(preview.width, preview.height);
    }

    // 摄像头横向：预览的宽对应屏幕的长边
    private Camera.Size bestPreviewSize(List<Camera.Size> sizes) {
        if (sizes == null) {
            return null;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size s : sizes) {
            // The score is the distance on both axes added together, and on a tie the earlier size
            // stays. Example: on a 1080x1920 screen, 1920x1080 scores 0 and 1280x720 scores
            // 640+360=1000.
            int diff = Math.abs(s.width - longSide) + Math.abs(s.height - shortSide);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = s;
            }
        }
        return best;
    }

    public Camera getCamera() {
        return camera;
    }

    public Point getCameraResolution() {
        return cameraResolution;
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void isFlashlight(boolean on) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        // Without torch support nothing is changed, and the call does nothing.
        if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            return;
        }
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }
}
