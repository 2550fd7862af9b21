package com.huahan.hhbaseutils.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvirix.jiankangguanli.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the huahan framework's data activity with photo picking. showSelectImageWindow
 * offers the camera or the album; the chosen photos are copied to files of the app and their paths
 * go to onImageSelected on the main thread. Its own request codes are handled in
 * onActivityResult; the rest are left to the subclass (which calls super first).
 */
public abstract class HHBaseImageActivity extends HHBaseDataActivity {

    private static final int REQUEST_CAMERA = 9101;
    private static final int REQUEST_ALBUM = 9102;
    private int maxCount = 1;

    /** @param paths the local files of the photos picked, at most the count asked for */
    protected abstract void onImageSelected(ArrayList<String> paths);

    public void showSelectImageWindow(int maxCount) {
        showSelectImageWindow(maxCount, android.R.color.black);
    }

    /** Offers the camera and the album (texts in the colour given), for up to maxCount photos. */
    public void showSelectImageWindow(int maxCount, int colorRes) {
        this.maxCount = Math.max(1, maxCount);
        final Dialog dialog = new Dialog(this, R.style.hh_dialog_bottom);
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(0xFFFFFFFF);
        int[] texts = {R.string.hh_take_photo, R.string.hh_select_from_album, R.string.hh_cancel};
        for (int i = 0; i < texts.length; i++) {
            final int which = i;
            TextView item = new TextView(this);
            item.setText(texts[i]);
            item.setTextColor(getResources().getColor(colorRes));
            item.setTextSize(16);
            item.setGravity(Gravity.CENTER);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (which == 0) {
                        openCamera();
                    } else if (which == 1) {
                        openAlbum();
                    }
                }
            });
            box.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (50 * getResources().getDisplayMetrics().density)));
        }
        dialog.setContentView(box);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private void openCamera() {
        if (!requestPermissionsIfNeeded(new String[]{Manifest.permission.CAMERA}, getString(R.string.hh_permission_denied))) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        }
    }

    private void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM) || resultCode != RESULT_OK || data == null) {
            return;
        }
        final List<Uri> uris = new ArrayList<>();
        final Bitmap photo = requestCode == REQUEST_CAMERA && data.getExtras() != null
                ? (Bitmap) data.getExtras().get("data") : null;
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount() && uris.size() < maxCount; i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> paths = new ArrayList<>();
                File dir = new File(getCacheDir(), "hh_images");
                dir.mkdirs();
                if (photo != null && uris.isEmpty()) {
                    File file = new File(dir, System.currentTimeMillis() + ".jpg");
                    try (OutputStream out = new FileOutputStream(file)) {
                        photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
                        paths.add(file.getAbsolutePath());
                    } catch (Exception ignored) {
                        // nothing to hand on
                    }
                }
                for (Uri uri : uris) {
                    File file = new File(dir, System.currentTimeMillis() + "_" + paths.size() + ".jpg");
                    try (InputStream in = getContentResolver().openInputStream(uri);
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                        paths.add(file.getAbsolutePath());
                    } catch (Exception ignored) {
                        // an unreadable photo is left out
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!paths.isEmpty()) {
                            onImageSelected(paths);
                        }
                    }
                });
            }
        }).start();
    }
}
