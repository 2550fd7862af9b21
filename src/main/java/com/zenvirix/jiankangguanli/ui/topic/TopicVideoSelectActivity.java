/*
 * Lets the user pick one video from the device's media library and returns its file path and
 * thumbnail to the caller. onPageLoad starts loadVideos, which queries the library on a background
 * thread, reverses the list and posts message 0. processHandlerMsg then shows either a no-data
 * state or a three-column grid. A folder list slides up over a fading backdrop, and picking a
 * folder swaps the grid adapter for that folder's videos. Tapping any grid item finishes the
 * activity with the "filePath" and "thumbImage" extras.
 */
package com.zenvirix.jiankangguanli.ui.topic;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huahan.hhbaseutils.SystemMediaUtils;
import com.huahan.hhbaseutils.anim.AnimationListenerAdapter;
import com.huahan.hhbaseutils.anim.UpdatableTranslateAnimation;
import com.huahan.hhbaseutils.imp.OnItemClickListener;
import com.huahan.hhbaseutils.titlebar.TitleBarHelper;
import com.huahan.hhbaseutils.model.HHGridItemDecoration;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.model.HHSelectPhotoHolder;
import com.huahan.hhbaseutils.model.HHSystemVideoModel;
import com.huahan.hhbaseutils.ui.HHBaseDataActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.adapter.community.HHSelectVideoTypeAdapter;
import com.zenvirix.jiankangguanli.adapter.community.TopicVideoSelectAdapter;
import com.zenvirix.jiankangguanli.model.comunity.SelectVideoTypeModel;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.huahan.hhbaseutils.HHViewHelper;

public class TopicVideoSelectActivity extends HHBaseDataActivity implements
        OnItemClickListener {
    private RecyclerView recyclerView;
    private TextView folderNameText;
    private RelativeLayout folderLayout;
    private ListView folderListView;
    private RelativeLayout bottomLayout;
    private TextView confirmButton;
    private String folderName = "";
    /**
     * The adapter currently on the grid. It is replaced when a folder is chosen, and onItemClicked
     * reads positions from it so they match what is on screen.
     */
    private TopicVideoSelectAdapter adapter;
    /**
     * Given to the folder list adapter together with videoList.
     */
    private Map<String, List<HHSystemVideoModel>> videoFolders = new HashMap<String, List<HHSystemVideoModel>>();
    /**
     * Written on the loader thread and read on the handler after message 0 arrives.
     */
    private List<HHSystemVideoModel> videoList;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean initOnCreate() {
        setPageTitle(R.string.choose_video);
        return false;
    }

    @Override
    public void onPageLoad() {
        loadVideos();
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.hh_activity_select_photo, null);
        recyclerView = (RecyclerView) HHViewHelper.getViewByID(view, R.id.hh_rv_select_photo);
        recyclerView.setHasFixedSize(true);
        HHGridItemDecoration mDecoration = new HHGridItemDecoration(getPageContext());
        recyclerView.addItemDecoration(mDecoration);
        folderNameText = (TextView) HHViewHelper.getViewByID(view, R.id.hh_tv_select_photo_name);
        folderLayout = (RelativeLayout) HHViewHelper.getViewByID(view, R.id.hh_rl_select_photo_type);
        folderListView = (ListView) HHViewHelper.getViewByID(view, R.id.hh_lv_photo_type);
        bottomLayout = (RelativeLayout) HHViewHelper.getViewByID(view, R.id.hh_rl_select_photo_bottom);
        return view;
    }

    @Override
    public void initValues() {
        // A tap on a grid item finishes right away, so the title bar's more-text stays disabled
        // and the bottom bar stays hidden.
        TitleBarHelper titleBarHelper = (TitleBarHelper) getTitleBarManager().getCurrentTopBar();
        confirmButton = titleBarHelper.getMoreTextView();
        HHSelectVideoTypeAdapter typeAdapter = new HHSelectVideoTypeAdapter(TopicVideoSelectActivity.this,
                videoFolders, videoList);
        folderListView.setAdapter(typeAdapter);
        // The panel starts INVISIBLE, which is the state the folder-name toggle checks for before
        // opening it.
        folderLayout.setVisibility(View.INVISIBLE);
        confirmButton.setEnabled(false);
        bottomLayout.setVisibility(View.GONE);
        // The title back button goes through onBackPressed, so an open folder panel closes before
        // the screen does.
        titleBarHelper.getBackTextView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TopicVideoSelectActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open folder panel and finishes the activity only when the panel is
        // already hidden.
        if (folderLayout.getVisibility() == View.VISIBLE) {
            hideFolderList();
        } else {
            finish();
        }
    }

    @Override
    public void initListeners() {
        folderNameText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the panel when it is INVISIBLE, otherwise closes it.
                if (folderLayout.getVisibility() == View.INVISIBLE) {
                    showFolderList();
                } else {
                    hideFolderList();
                }
            }
        });
        folderLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideFolderList();
            }
        });
        folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the chosen row, then builds a new grid adapter over that folder's list.
                // Re-registering the item listener is needed because it was set on the replaced
                // adapter.
                HHSelectVideoTypeAdapter typeAdapter = (HHSelectVideoTypeAdapter) folderListView.getAdapter();
                typeAdapter.setNewCheckPosition(position);
                adapter = new TopicVideoSelectAdapter(getPageContext(),
                        ((SelectVideoTypeModel) typeAdapter.getDataList().get(position)).getPhotoList(), 1);
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(TopicVideoSelectActivity.this);
                hideFolderList();
            }
        });
    }

    /**
     * The list slides up from one full height below its place. The folder name is disabled until
     * the animation ends so that a second tap cannot restart it mid-slide.
     */
    private void showFolderList() {
        folderNameText.setEnabled(false);
        folderLayout.setVisibility(View.VISIBLE);
        UpdatableTranslateAnimation slideAnim = new UpdatableTranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        slideAnim.setDuration(200);
        slideAnim.setFillAfter(true);

        slideAnim.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                folderNameText.setEnabled(true);
            }
        });
        slideAnim.setOnAnimUpdateListener(new UpdatableTranslateAnimation.OnAnimUpdateListener() {
            @Override
            public void onAnimUpdate(float percent) {
                Drawable backgroudDrawable = folderLayout.getBackground();
                if (null != backgroudDrawable) {
                    // Backdrop alpha goes from 25 to 255 as percent goes from 0 to 1. At 0.5 it is
                    // 230 × 0.5 + 25 = 140.
                    int alpha = (int) (230 * percent + 25);
                    backgroudDrawable.setAlpha(alpha);
                }
            }
        });

        folderListView.startAnimation(slideAnim);
    }

    /**
     * Slides the list down by its own height. The panel is disabled during the slide so that
     * tapping it cannot start another hide, and at the end it becomes INVISIBLE and is re-enabled.
     */
    private void hideFolderList() {
        folderLayout.setEnabled(false);
        UpdatableTranslateAnimation slideAnim = new UpdatableTranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f);
        slideAnim.setDuration(200);
        slideAnim.setFillAfter(true);
        slideAnim.setOnAnimUpdateListener(new UpdatableTranslateAnimation.OnAnimUpdateListener() {
            @Override
            public void onAnimUpdate(float percent) {
                Drawable backgroudDrawable = folderLayout.getBackground();
                if (null != backgroudDrawable) {
                    int alpha = (int) (230 * percent + 25);
                    // This is the fade-in value inverted. At percent 0 it is 255 − 25 = 230, and
                    // at 1 it is 255 − 255 = 0.
                    backgroudDrawable.setAlpha(255 - alpha);
                }
            }
        });
        slideAnim.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                folderLayout.setVisibility(View.INVISIBLE);
                folderLayout.setEnabled(true);
            }
        });
        folderListView.startAnimation(slideAnim);
    }

    @SuppressWarnings("unchecked")
    private void showVideoGrid() {
        // Builds a grid of three columns over the whole loaded list and makes this activity the
        // item listener.
        changeLoadState(HHLoadState.SUCCESS);
        adapter = new TopicVideoSelectAdapter(getPageContext(), videoList, 1);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void processHandlerMsg(Message msg) {
        switch (msg.what) {
            case 0:
                // Message 0 comes from loadVideos. A null or empty list shows the no-data state
                // instead of the grid.
                if (null == videoList || videoList.size() <= 0) {
                    changeLoadState(HHLoadState.NODATA);
                    break;
                }
                showVideoGrid();
                break;

            default:
                break;
        }
    }

    private void loadVideos() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The query runs off the main thread, and the handler message moves the UI work
                // back to it.
                videoList = SystemMediaUtils.getSystemVideoList(getPageContext());
                if (videoList != null) {
                    // Reverses the order in which the library returned the videos.
                    Collections.reverse(videoList);
                }
                sendEmptyHandlerMessage(0);
            }
        }).start();
    }


    @Override
    public void onItemClicked(HHSelectPhotoHolder holder, int position) {
        // The position indexes the adapter currently on the grid, which may be a single folder's
        // list rather than videoList.
        finishWithVideo((HHSystemVideoModel) adapter.getDataList().get(position));
    }

    /**
     * Passes back the chosen video's file path and thumbnail with RESULT_OK and then closes.
     */
    private void finishWithVideo(HHSystemVideoModel model) {
        Intent intent = new Intent();
        intent.putExtra("filePath", model.getFilePath());
        intent.putExtra("thumbImage", model.getThumbImage());
        setResult(RESULT_OK, intent);
        finish();
    }
}
