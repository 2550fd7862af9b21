/*
 * Lists the user's favourited news items in pages of 30 and lets them be removed in bulk. Pages
 * are fetched on the base class's worker thread, which also records the response code in
 * resultCode. The title bar's more button toggles an edit mode that switches the adapter type and
 * shows a bottom bar with a delete button. Checkbox taps mark items through isSelect and update
 * the count shown on that button. Deleting joins the marked ids, sends them from a new thread and,
 * on success, leaves edit mode and reloads the list.
 */
package com.zenvirix.jiankangguanli.ui.find;

import android.content.Intent;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.titlebar.TitleBarHelper;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.ui.HHBaseRefreshListViewActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.adapter.find.FindMainListAdapter;
import com.zenvirix.jiankangguanli.api.ApiUrl;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.imp.AdapterViewClickListener;
import com.zenvirix.jiankangguanli.model.find.FindMainChildListModel;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CollectFindListActivity extends HHBaseRefreshListViewActivity<FindMainChildListModel>
        implements View.OnClickListener, AdapterViewClickListener {
    private TextView editView, deleteView;
    private FindMainListAdapter adapter;
    /**
     * True while edit mode is on. The edit button text, the adapter type and the bottom bar
     * visibility are kept in step with it.
     */
    private boolean isEditing = false;
    /**
     * Starts true and is set false at the end of initValues; message 1000 changes the edit button
     * only after that.
     */
    private boolean ready = true;
    /**
     * Response code of the latest page fetch. It is written on the worker thread and read when
     * message 1000 is handled.
     */
    private int resultCode;

    /**
     * Resume and pause forward to the analytics agent after the base lifecycle call.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 友盟统计
        MobclickAgent.onPause(this);
    }

    /**
     * Tapping the no-data view returns the page to the loading state.
     */
    @Override
    protected void initListPage() {
        setPageTitle(R.string.find_collect);
        getLoadViewManager().setLoadStateClickListener(HHLoadState.NODATA, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeLoadState(HHLoadState.LOADING);
            }
        }, false);
    }

    /**
     * Runs off the main thread. resultCode is stored before parsing so the handling of message
     * 1000 can react to code 101.
     */
    @Override
    protected List<FindMainChildListModel> getListDataInThread(int page) {
        String jsonString = ApiUrl.getCollectNewsList(UserPrefs.getUserId(getPageContext()), page);
        resultCode = ResponseParser.getResponseCode(jsonString);
        return JsonParser.getModelList(FindMainChildListModel.class, jsonString);
    }

    @Override
    protected BaseAdapter createAdapter(List<FindMainChildListModel> data) {
        adapter = new FindMainListAdapter(getPageContext(), data);
        adapter.setType(0);// 0表示是正常状态,1表示是编辑状态
        adapter.setListener(this);
        return adapter;
    }

    /**
     * The title bar button and the bottom bar are set up after the base initialisation, and then
     * ready is cleared.
     */
    @Override
    public void initValues() {
        super.initValues();
        initEditButton();
        initBottomBar();
        ready = false;
    }

    @Override
    protected void onListItemClick(int position) {
        // As in the news list: type "3" opens the image viewer with "id", any other the article with "news_id".
        if ("3".equals(getPageDataList().get(position).getNews_type())) {
            Intent intent = new Intent(getPageContext(), FindImgInfoActivity.class);
            intent.putExtra("id", getPageDataList().get(position).getNews_id());
            startActivity(intent);
        } else {
            Intent intent = new Intent(getPageContext(), FindDetailActivity.class);
            intent.putExtra("news_id", getPageDataList().get(position).getNews_id());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Toggles edit mode. Entering it shows the bottom bar, sets adapter type 1 and makes the
        // button read cancel; leaving it reverses all three. Item selection flags keep their
        // values across the toggle.
        switch (v.getId()) {
            case R.id.hh_tv_top_more: // 编辑,取消
                if (isEditing) {
                    isEditing = false;
                    editView.setText(R.string.edit);
                    adapter.setType(0);
                    getBottomLayout().setVisibility(View.GONE);
                } else {
                    isEditing = true;
                    editView.setText(R.string.cancel);
                    adapter.setType(1);
                    getBottomLayout().setVisibility(View.VISIBLE);
                }
                // Redraws every row so the adapter's new type takes effect.
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_collect_find_del:// 删除
                deleteSelected();
                break;
        }
    }

    /**
     * The clicked view is treated as a CheckBox. Its checked state after the tap becomes the
     * item's isSelect flag, 1 or 0.
     */
    @Override
    public void adapterViewClick(int position, View view) {
        if (((CheckBox) view).isChecked()) {// 选中
            getPageDataList().get(position).setIsSelect(1);
        } else {
            getPageDataList().get(position).setIsSelect(0);
        }
        updateDeleteCount();
    }

    /*
     * 更新删除个数
     */
    private void updateDeleteCount() {
        int count = 0;
        for (int i = 0; i < getPageDataList().size(); i++) {
            if (1 == getPageDataList().get(i).getIsSelect()) {
                count++;
            }
        }
        deleteView.setText(getString(R.string.del) + "(" + count + ")");
    }

    /**
     * 初始化编辑按钮
     */
    private void initEditButton() {
        TitleBarHelper titleBarHelper = (TitleBarHelper) getTitleBarManager().getCurrentTopBar();
        editView = titleBarHelper.getMoreTextView();
        editView.setText(R.string.edit);
        editView.setTextColor(ContextCompat.getColor(getPageContext(), R.color.main_color));
        titleBarHelper.getMoreTextView().setOnClickListener(this);

    }

    /**
     * 初始化底边栏
     */
    private void initBottomBar() {
        View view = View.inflate(getPageContext(), R.layout.include_find_collect_bottom, null);
        deleteView = (TextView) getViewByID(view, R.id.tv_collect_find_del);
        deleteView.setOnClickListener(this);
        getBottomLayout().addView(view);
        getBottomLayout().setVisibility(View.GONE);
    }

    /**
     * 删除选中收藏
     */
    private void deleteSelected() {
        String newsId = "";

        for (int i = 0; i < getPageDataList().size(); i++) {
            if (1 == getPageDataList().get(i).getIsSelect()) {
                if (TextUtils.isEmpty(newsId)) {
                    newsId = getPageDataList().get(i).getNews_id();
                } else {
                    newsId = newsId + "|" + getPageDataList().get(i).getNews_id();
                }
            }
        }
        if (TextUtils.isEmpty(newsId)) {
            ToastHelper.getInstance().showToastById(getPageContext(), R.string.please_choose_cancel_collect);
            return;
        }

        ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
        final String selectedIds = newsId;
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The request runs on a new thread with the joined ids. Success posts what 0; any
                // other code goes through sendErrorMessage.
                String jsonString = ApiUrl.collectNews("0", selectedIds, UserPrefs.getUserId(getPageContext()));
                int result = ResponseParser.getResponseCode(jsonString);
                String msg = MessageSender.getResponseMessage(jsonString);
                if (100 == result) {
                    MessageSender.sendHandlerMessage(getHandler(), 0, result, msg);
                } else {
                    MessageSender.sendErrorMessage(getHandler(), result, msg);
                }
            }
        }.start();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // The progress dialog is dismissed for every message before the base class handles it.
        ToastHelper.getInstance().dismissProgressDialog();// 取消提示
        super.processHandlerMsg(msg);
        switch (msg.what) {
            // Under what 100, arg1 -1 shows the network-error text, and any other code shows the
            // server message from obj.
            case 100:
                switch (msg.arg1) {
                    case -1:
                        ToastHelper.getInstance().showToastById(getPageContext(), R.string.net_error);
                        break;
                    default:
                        ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
                        break;
                }
                break;
            // After a successful delete the page leaves edit mode the same way the cancel button
            // does, then reloads the list.
            case 0:// 删除
                ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
                isEditing = false;
                editView.setText(R.string.edit);
                adapter.setType(0);
                getBottomLayout().setVisibility(View.GONE);
                refreshPageData();
                break;
            case 1000:
                if (!ready) {
                    // The edit button shows only when the list has at least one item, and code 101
                    // hides it whatever the list size.
                    if (getPageDataList() != null && getPageDataList().size() >= 1) {
                        editView.setVisibility(View.VISIBLE);
                    } else {
                        editView.setVisibility(View.GONE);
                    }
                    if (101 == resultCode) {// 没有收藏
                        editView.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * Sets 30 items per page for the paged fetch.
     */
    @Override
    protected int getPageSize() {
        return 30;
    }
}
