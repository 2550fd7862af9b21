package com.huahan.hhbaseutils.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import com.zenvirix.jiankangguanli.R;

import java.io.File;

/**
 * Stand-in for the huahan framework's hold-to-talk button: it records AMR audio while held and,
 * when let go after at least one second, hands the file and its length in seconds to the listener.
 */
public class HHRecordButton extends Button {

    public interface OnFinishedRecordListener {
        void onFinishedRecord(String path, int seconds);
    }

    private OnFinishedRecordListener listener;
    private String cacheDirName = "record";
    private MediaRecorder recorder;
    private File file;
    private long startTime;

    public HHRecordButton(Context context) {
        super(context);
        setText(R.string.hh_record_hold);
    }

    public HHRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.hh_record_hold);
    }

    public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
        this.listener = listener;
    }

    /** The folder (under the app's files folder) that the recordings go to. */
    public void setCacheDirName(String cacheDirName) {
        this.cacheDirName = cacheDirName;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecord();
                break;
            case MotionEvent.ACTION_UP:
                stopRecord(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopRecord(true);
                break;
        }
        return true;
    }

    private void startRecord() {
        File base = getContext().getExternalFilesDir(null);
        File dir = new File(base == null ? getContext().getFilesDir() : base, cacheDirName);
        dir.mkdirs();
        file = new File(dir, System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
            setText(R.string.hh_record_release);
            setPressed(true);
        } catch (Exception e) {
            recorder.release();
            recorder = null;
            file.delete();
        }
    }

    private void stopRecord(boolean cancel) {
        setText(R.string.hh_record_hold);
        setPressed(false);
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            cancel = true;
        }
        recorder.release();
        recorder = null;
        int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
        if (!cancel && seconds < 1) {
            Toast.makeText(getContext(), R.string.hh_record_too_short, Toast.LENGTH_SHORT).show();
            cancel = true;
        }
        if (cancel) {
            file.delete();
        } else if (listener != null) {
            listener.onFinishedRecord(file.getAbsolutePath(), seconds);
        }
    }
}
