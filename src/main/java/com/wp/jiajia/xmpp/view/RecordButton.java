package com.wp.jiajia.xmpp.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import com.wp.jiajia.model.Constract;

import java.io.File;

// 按住录音，松开结束：录音存到 Constract.SAVE_SOUND_PATH，回调 onFinishedRecord(路径, 秒数)
public class RecordButton extends Button {
    private static final int MIN_SECS = 1;

    private MediaRecorder recorder;
    private String mFile;
    private long startTime;
    private OnFinishedRecordListener finishedListener;

    public interface OnFinishedRecordListener {
        void onFinishedRecord(String audioPath, int secs);
    }

    public RecordButton(Context context) {
        super(context);
        setText("按住 说话");
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("按住 说话");
    }

    public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
        finishedListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setText("松开 结束");
                startRecording();
                break;
            case MotionEvent.ACTION_UP:
                setText("按住 说话");
                finishRecord();
                break;
            case MotionEvent.ACTION_CANCEL:
                setText("按住 说话");
                stopRecording();
                deleteFile();
                break;
        }
        return true;
    }

    private void startRecording() {
        File dir = new File(Constract.SAVE_SOUND_PATH);
        dir.mkdirs();
        mFile = Constract.SAVE_SOUND_PATH + "/" + System.currentTimeMillis() + ".amr";
        startTime = System.currentTimeMillis();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(mFile);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }
    }

    // 停止录音，成功返回 true
    private boolean stopRecording() {
        if (recorder == null) {
            return false;
        }
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            ok = false; // 录音过短时 stop() 会失败
        }
        recorder.release();
        recorder = null;
        return ok;
    }

    private void finishRecord() {
        boolean started = recorder != null;
        boolean ok = stopRecording();
        int secs = (int) ((System.currentTimeMillis() - startTime) / 1000);
        if (started && secs < MIN_SECS) {
            Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
            deleteFile();
            return;
        }
        if (!ok) {
            deleteFile();
        }
        if (finishedListener != null) {
            finishedListener.onFinishedRecord(ok ? mFile : null, secs);
        }
    }

    private void deleteFile() {
        if (mFile != null) {
            new File(mFile).delete();
        }
    }
}
