/*
 * Records a short camera video into an MP4 file and hands its path back to the calling screen as
 * the activity result. Creating the preview surface opens the camera and starts preview. The start
 * button builds and starts a MediaRecorder through prepareRecorder, and the Chronometer tracks
 * elapsed time and shows a countdown for the last five seconds. The stop button, the max-duration
 * notice, a recorder error and onPause each call stopRecording, which stops and releases both the
 * recorder and the camera. After a stop, a confirm dialog can return the file. A screen-bright
 * wake lock is held while the activity is in the foreground.
 */
package com.zenvirix.jiankangguanli.ui.topic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.huahan.hhbaseutils.dialog.ConfirmDialogBuilder;
import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.imp.HHDialogListener;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.config.StoragePaths;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import com.huahan.hhbaseutils.HHFileUtils;

public class TopicVideoRecordActivity extends Activity implements MediaRecorder.OnErrorListener,
        MediaRecorder.OnInfoListener, SurfaceHolder.Callback, View.OnClickListener {
    /**
     * Created and acquired in onCreate or onResume, released in onPause and onDestroy. Being null
     * after a pause is what tells onResume to acquire a new one.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Shared by preview, recording and switching. Null means closed, and surfaceCreated and
     * prepareRecorder reopen it when they find it null.
     */
    private Camera camera;
    /**
     * Non-null only between prepareRecorder and releaseRecorder. startRecording prepares a new
     * recorder only when this is null.
     */
    private MediaRecorder recorder;
    private SurfaceHolder surfaceHolder;
    /**
     * Set by prepareRecorder to the file of the latest take. While it stays empty, sendVideo logs
     * a failure and returns nothing.
     */
    private String outputPath = "";
    private VideoView videoView;
    private ImageView startButton;
    private ImageView stopButton;
    private Chronometer chronometer;
    private TextView countdownText;
    /**
     * Used as the recording size until selectPreviewSettings finds a supported preview size.
     */
    private int videoWidth = 480;
    private int videoHeight = 320;
    private Button switchButton;
    /**
     * 0 opens camera 0 and 1 opens camera 1. It also picks the orientation hint used when
     * recording.
     */
    private int cameraIndex = 0;
    Camera.Parameters cameraParameters = null;
    /**
     * Stays -1 when the camera reports no preview frame rates, and prepareRecorder then leaves the
     * recorder's frame rate unset.
     */
    int frameRate = -1;
    /**
     * Elapsed time of the current take in milliseconds, refreshed on every chronometer tick.
     */
    private long recordedMillis = 0;
    /**
     * Limit in milliseconds for one take. It is given to MediaRecorder.setMaxDuration and also
     * drives the countdown.
     */
    private final int maxDuration = 10000;

    private String tag = "RecorderVideoActivity";
    MediaScannerConnection mediaScannerConnection = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_record_video);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "RecordActivity");
        wakeLock.acquire();
        bindViews();
    }

    private void bindViews() {
        switchButton = (Button) findViewById(R.id.switch_btn);
        switchButton.setOnClickListener(this);
        switchButton.setVisibility(View.VISIBLE);
        videoView = (VideoView) findViewById(R.id.mVideoView);
        startButton = (ImageView) findViewById(R.id.recorder_start);
        stopButton = (ImageView) findViewById(R.id.recorder_stop);
        countdownText = (TextView) findViewById(R.id.tv_record_have_time);
        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        // Surface callbacks on this holder trigger surfaceCreated, which opens the camera and
        // starts preview.
        surfaceHolder = videoView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        chronometer = (Chronometer) findViewById(R.id.chronometer);
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer arg0) {
                // The chronometer base is set to elapsedRealtime when recording starts, so this
                // difference is the time recorded so far.
                recordedMillis = (SystemClock.elapsedRealtime() - arg0.getBase());
                long restMilliSeconds = maxDuration - recordedMillis;
                // Show the remaining seconds during the last five seconds
                if (restMilliSeconds < 5000) {
                    if (countdownText.getVisibility() == View.GONE) {
                        countdownText.setVisibility(View.VISIBLE);
                    }
                    // Rounds up to whole seconds. With 3200 ms left, 3200/1000 + 1 shows 4, and
                    // with 400 ms left it shows 1.
                    countdownText.setText((restMilliSeconds / 1000 + 1) + "");
                }
            }
        });
    }

    /**
     * Releases the recorder without calling stop and finishes without calling setResult, so the
     * caller receives RESULT_CANCELED.
     */
    public void back(View v) {
        releaseRecorder();
        releaseCamera();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "RecordActivity");
            wakeLock.acquire();
        }
        // onPause releases the camera; if the surface survived the pause, preview restarts here.
        if (camera == null && surfaceHolder != null && surfaceHolder.getSurface().isValid()) {
            surfaceCreated(surfaceHolder);
        }
    }

    @SuppressLint("NewApi")
    private boolean openCamera() {

        try {
            // Any index other than 0 opens camera 1.
            if (cameraIndex == 0) {
                camera = Camera.open(0);
            } else {
                camera = Camera.open(1);
            }
            camera.getParameters();


            camera.lock();

            surfaceHolder = videoView.getHolder();
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            // Rotates the preview 90 degrees so it appears upright in portrait.
            camera.setDisplayOrientation(90);
            return true;
        } catch (RuntimeException ex) {
            Log.e(tag, "init Camera fail " + ex.getMessage());
        }
        return false;
    }

    /**
     * Finishes the activity if no camera is open. Otherwise it prefers 15 fps and, failing that,
     * the lowest supported rate. For size it prefers 640x480 and, failing that, the middle entry
     * of the sizes sorted by height and then width. It runs after preview starts, and its values
     * take effect only at the next prepareRecorder.
     */
    private void selectPreviewSettings() {
        if (null == camera) {
            finish();
            return;
        }
        List<Integer> frameRates = camera.getParameters().getSupportedPreviewFrameRates();
        if (null != frameRates && frameRates.size() > 0) {
            Collections.sort(frameRates);
            boolean contain15 = false;
            for (int i = 0; i < frameRates.size(); ++i) {
                if (frameRates.get(i) == 15) {
                    contain15 = true;
                }
            }
            if (contain15) {
                frameRate = 15;
            } else {
                frameRate = frameRates.get(0);
            }
        }
        List<Size> sizes = getPreviewSizes(camera);
        if (null != sizes && sizes.size() > 0) {
            Collections.sort(sizes, new CameraSizeComparator());
            boolean selected = false;
            for (int i = 0; i < sizes.size(); i++) {
                Size s = sizes.get(i);
                if (s != null && s.width == 640 && s.height == 480) {
                    selected = true;
                    videoWidth = s.width;
                    videoHeight = s.height;
                    break;
                }
            }
            if (!selected) {
                // Picks the middle entry: with 5 sizes this is index 2, and with 4 sizes also
                // index 2. For any non-empty list the index is already in range.
                int index = sizes.size() / 2;
                if (index >= sizes.size()) {
                    index = sizes.size() - 1;
                }
                Size s = sizes.get(index);
                videoWidth = s.width;
                videoHeight = s.height;
            }
        }
    }

    private List<Size> getPreviewSizes(Camera camera) {
        Camera.Parameters cameraParam = camera.getParameters();
        List<Camera.Size> alSize = cameraParam.getSupportedPreviewSizes();
        return alSize;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Ends any running take and frees recorder and camera for other apps.
        stopRecording();
        // Nulling the wake lock makes onResume acquire a new one when the activity returns.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.switch_btn:
                switchCamera();
                break;
            case R.id.recorder_start:
                startRecording();
                // Switches the UI to recording mode. Resetting the chronometer base here is what
                // lets the tick listener measure elapsed time from this moment.
                recordedMillis = 0;
                Toast.makeText(this, R.string.the_video_to_start, Toast.LENGTH_SHORT).show();
                switchButton.setVisibility(View.INVISIBLE);
                startButton.setVisibility(View.INVISIBLE);
                stopButton.setVisibility(View.VISIBLE);
                chronometer.setBase(SystemClock.elapsedRealtime());
                chronometer.start();
                break;
            case R.id.recorder_stop:
                stopRecording();
                // stopRecording has already released the recorder and camera, so the dialog only
                // decides what happens to the saved file.
                showSendDialog();
                break;
        }
    }

    /**
     * Shows a confirm dialog that cannot be cancelled. Confirming returns outputPath through
     * sendVideo. Declining only closes the dialog, and a later start reopens the camera in
     * prepareRecorder.
     */
    private void showSendDialog() {
        ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this);
        builder.setMessage(getString(R.string.whether_to_send));
        builder.setPositiveListener(new HHDialogListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                sendVideo(null);
                dialog.dismiss();
            }
        });
        builder.setNegativeListener(new HHDialogListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        });
        builder.setShowBothButtons(true);
        builder.setCancelable(false);
        builder.build().show();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Preview and recording both use the holder stored here.
        surfaceHolder = holder;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the camera if it is closed and then previews onto the stored holder. onResume also
        // calls this directly when the surface outlived a pause.
        if (null == camera) {
            if (!openCamera()) {
                ToastHelper.getInstance().showToastById(this, R.string.open_the_equipment_failure);
                return;
            }
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            // Called only after preview has started; the chosen size and rate are applied to the
            // next recorder.
            selectPreviewSettings();
        } catch (Exception e) {
            Log.e(tag, "start preview fail " + e.getMessage());
            ToastHelper.getInstance().showToastById(this, R.string.open_the_equipment_failure);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        // Only logs. The camera is released elsewhere, in stopRecording, back and onDestroy.
        Log.v(tag, "surfaceDestroyed");
    }

    /**
     * Reuses a recorder that is already prepared, otherwise prepares one. The listeners route the
     * max-duration notice and errors to onInfo and onError. A failure in start is only logged, and
     * the method still returns true.
     */
    public boolean startRecording() {
        if (recorder == null && !prepareRecorder()) {
            return false;
        }
        recorder.setOnInfoListener(this);
        recorder.setOnErrorListener(this);
        try {
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @SuppressLint("NewApi")
    private boolean prepareRecorder() {
        boolean flag = false;
        if (!isSdCardMounted()) {
            ToastHelper.getInstance().showToastById(this, R.string.no_sd_card);
            return false;
        }
        if (null == camera) {
            if (!openCamera()) {
                ToastHelper.getInstance().showToastById(this, R.string.open_the_equipment_failure);
                return false;
            }
        }
        videoView.setVisibility(View.VISIBLE);
        camera.stopPreview();
        recorder = new MediaRecorder();
        camera.unlock();
        recorder.setCamera(camera);
        recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // Back camera 90 degrees, front camera 270, so the saved video plays upright in portrait.
        int rotation = 90;
        if (cameraIndex == 1) {
            rotation = 270;
        }
        recorder.setOrientationHint(rotation);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setVideoSize(videoWidth, videoHeight);
        // 3 × 128 × 1024 = 393216 bits per second.
        recorder.setVideoEncodingBitRate(3 * 128 * 1024);
        if (-1 != frameRate) {
            recorder.setVideoFrameRate(frameRate);
        }

        if (!HHFileUtils.isFileExist(StoragePaths.videoDir)) {
            HHFileUtils.createDirectory(StoragePaths.videoDir);
        }
        // The name is the current epoch milliseconds, so each take writes a new file in the video
        // directory.
        outputPath =  StoragePaths.videoDir + System.currentTimeMillis() + ".mp4";
        recorder.setOutputFile(outputPath);
        // When this limit is reached, onInfo receives MEDIA_RECORDER_INFO_MAX_DURATION_REACHED.
        recorder.setMaxDuration(maxDuration);
        recorder.setPreviewDisplay(surfaceHolder.getSurface());

        try {
            recorder.prepare();
            flag = true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.e(tag, "initRecorder " + e.getMessage());
        } catch (IOException e) {
            Log.e(tag, "initRecorder" + e.getMessage());
            e.printStackTrace();

        }
        return flag;
    }

    /**
     * Any state other than MEDIA_MOUNTED, read-only included, counts as unavailable.
     */
    private boolean isSdCardMounted() {
        String sdcardState = Environment.getExternalStorageState();
        if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the buttons, chronometer and countdown to the idle state. The listeners are detached
     * before stopping so that no info or error callbacks arrive during teardown.
     * MediaRecorder.stop throws a RuntimeException when no valid data was recorded; this is caught
     * so that release still runs. The camera is always released too, so each take ends with
     * preview off.
     */
    private void stopRecording() {
        switchButton.setVisibility(View.VISIBLE);
        chronometer.stop();
        startButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.INVISIBLE);
        countdownText.setVisibility(View.GONE);
        if (recorder != null) {
            recorder.setOnErrorListener(null);
            recorder.setOnInfoListener(null);
            recorder.setPreviewDisplay(null);
            try {
                recorder.stop();
            } catch (IllegalStateException e) {
                Log.e(tag, "stopRecording error:" + e.getMessage());
            } catch (RuntimeException e) {
                Log.i("Exception", Log.getStackTraceString(e));
            } catch (Exception e) {
                Log.i("Exception", Log.getStackTraceString(e));
            }
        }
        releaseRecorder();
        if (camera != null) {
            camera.stopPreview();
            releaseCamera();
        }
    }

    /**
     * Setting recorder to null makes the next startRecording prepare a new one.
     */
    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Errors from stopping or releasing are only logged. camera is left unchanged when release
     * throws.
     */
    protected void releaseCamera() {
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            Log.e(tag, "releaseCamera error:" + e.getMessage());
        }
    }

    @SuppressLint("NewApi")
    public void switchCamera() {
        // Switching needs at least two cameras. The button stays disabled until
        // the new camera is previewing.
        if (Camera.getNumberOfCameras() >= 2) {
            switchButton.setEnabled(false);
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            // Toggles between camera 0 and camera 1 and records the choice in cameraIndex.
            switch (cameraIndex) {
                case 0:
                    camera = Camera.open(1);
                    cameraIndex = 1;
                    break;
                case 1:
                    camera = Camera.open(0);
                    cameraIndex = 0;
                    break;

                default:
                    break;
            }
            try {
                camera.lock();
                camera.setDisplayOrientation(90);
                camera.setPreviewDisplay(videoView.getHolder());
                camera.startPreview();
            } catch (IOException e) {
                Log.e(tag, "switchCamera error:" + e.getMessage());
                camera.release();
                camera = null;
            }
            switchButton.setEnabled(true);
        }
    }


    /**
     * Returns the file path under the "flag_result" extra with RESULT_OK, then closes.
     */
    public void sendVideo(View v) {
        if (TextUtils.isEmpty(outputPath)) {
            Log.e("Recorder", "recorder fail please try again!");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("flag_result", outputPath);
        setResult(RESULT_OK, intent);
        finish();
    }


    ProgressDialog progressDialog=null;

    @Override
    public void onInfo(MediaRecorder mediaRecorder, int arg1, int arg2) {
        Log.v(tag, "onInfo");
        if (arg1 == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            Log.v(tag, "max duration reached");
            stopRecording();
            chronometer.stop();
            if (null != outputPath) {
                showSendDialog();
            }
        }
    }

    @Override
    public void onError(MediaRecorder mediaRecorder, int what, int extra) {
        Log.e(tag, "recording onError:");
        stopRecording();
        Toast.makeText(this, "Recording error has occurred. Stopping the recording", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Both release methods do nothing on null, so calling them again after onPause or back
        // causes no harm.
        super.onDestroy();
        releaseRecorder();
        releaseCamera();
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public void onBackPressed() {
        back(null);
    }

    /**
     * Sorts in ascending order by height and then by width. For example 640x480 comes before
     * 720x480, and both come before 1280x720.
     */
    private static class CameraSizeComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            return compareSize(lhs, rhs);
        }

        public int compareSize(Camera.Size lhs, Camera.Size rhs) {
            if (lhs.height != rhs.height) {
                return lhs.height - rhs.height;
            } else {
                return lhs.width - rhs.width;
            }
        }
    }
}
