/*
 * Shows a camera's live preview on this SurfaceView, driven by the holder callbacks it registers
 * on itself. surfaceCreated only attaches the camera to the surface. Each surfaceChanged restarts
 * the preview rotated for portrait, hands every frame to the preview callback and asks for one
 * autofocus pass. The caller opens and releases the camera; this view never releases it.
 */
package com.wp.jiajia.scanbar;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

// 摄像头预览：竖屏显示，把预览帧交给 previewCallback，对焦结果交给 autoFocusCallback
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private Camera mCamera;
    private Camera.PreviewCallback previewCallback;
    private Camera.AutoFocusCallback autoFocusCallback;

    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCb,
                         Camera.AutoFocusCallback autoFocusCb) {
        super(context);
        mCamera = camera;
        previewCallback = previewCb;
        autoFocusCallback = autoFocusCb;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null) {
            return;
        }
        // The preview is stopped before the orientation and display are reset, then started again
        // for the new surface size.
        mCamera.stopPreview();
        try {
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(previewCallback);
            mCamera.startPreview();
            // autoFocus works only while a preview is running, so it comes after startPreview and
            // runs once per surface change.
            mCamera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // 摄像头由 ScanActivity 释放
    }
}
