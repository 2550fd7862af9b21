/*
 * Full-page player built on JZVideoPlayerStandard. initValues sets the source, title and thumbnail
 * from the intent and starts playback at once. Back presses go to the player first, and every
 * pause of the page releases the players.
 */
package com.zenvirix.jiankangguanli.base;

import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.huahan.hhbaseutils.ui.HHBaseActivity;
import com.zenvirix.jiankangguanli.R;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

/**
 * 视频播放: plays the video "url" with its "title"; the first frame "bitmap", or else the image
 * "img", shows until playback starts. Playback starts at once and stops when the page leaves.
 */
public class VideoPlayActivity extends HHBaseActivity {

    private JZVideoPlayerStandard videoPlayer;

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_video_play, null);
        videoPlayer = getViewByID(view, R.id.jz_video_play);
        return view;
    }

    @Override
    public void initValues() {
        String title = getIntent().getStringExtra("title");
        // A missing title becomes an empty string in both the page title and the player.
        setPageTitleText(title == null ? "" : title);
        videoPlayer.setUp(getIntent().getStringExtra("url"), JZVideoPlayer.SCREEN_WINDOW_NORMAL,
                title == null ? "" : title);
        Bitmap bitmap = getIntent().getParcelableExtra("bitmap");
        String img = getIntent().getStringExtra("img");
        // An in-memory frame wins. The image address is loaded through Glide only when no bitmap
        // was passed and the address is not empty.
        if (bitmap != null) {
            videoPlayer.thumbImageView.setImageBitmap(bitmap);
        } else if (!TextUtils.isEmpty(img)) {
            Glide.with(this).load(img).into(videoPlayer.thumbImageView);
        }
        videoPlayer.startVideo();
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void onBackPressed() {
        // When the player consumes the back press by returning true, the page stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including when another page covers this one.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void processHandlerMsg(Message msg) {
    }
}
