/*
 * Shows the signed-in user's system notices as a paged pull-to-refresh list, fetching each page on
 * a worker thread through AccountRequest and parsing it into SystemNewsModel items. Tapping an
 * item marks it read, both locally and on the server, then opens a web page, the comment list or a
 * topic depending on its type. Long-pressing an item, or tapping the title bar's clear-all text,
 * asks for confirmation and then deletes one notice or all of them on a background thread. Each
 * worker thread reports back through the activity handler, and processHandlerMsg applies the
 * result to the list, adapter and clear-all button on the UI thread.
 */
package com.zenvirix.jiankangguanli.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.imp.HHDialogListener;
import com.huahan.hhbaseutils.titlebar.TitleBarHelper;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.ui.HHBaseRefreshListViewActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.adapter.SystemNewsListAdapter;
import com.zenvirix.jiankangguanli.api.AccountRequest;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.model.SystemNewsModel;
import com.zenvirix.jiankangguanli.ui.topic.TopicDetailActivity;
import com.zenvirix.jiankangguanli.ui.topic.UserCommentListActivity;
import com.zenvirix.jiankangguanli.utils.DialogHelper;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import com.huahan.hhbaseutils.JsonParser;

public class SystemNewsListActivity extends HHBaseRefreshListViewActivity<SystemNewsModel> implements View.OnClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Title-bar text for clearing every notice; it starts hidden, and processHandlerMsg shows it
     * only while the list holds items.
     */
    private TextView clearAllView;
    /**
     * Kept so that the click and handler paths can call notifyDataSetChanged after changing items
     * in getPageDataList.
     */
    private SystemNewsListAdapter adapter;


    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking is paired with the MobclickAgent.onPause call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initListPage() {
        setPageTitle(R.string.system_news);
        TitleBarHelper titleBar = (TitleBarHelper) getTitleBarManager().getCurrentTopBar();
        clearAllView = titleBar.getMoreTextView();
        clearAllView.setText(R.string.clear_all);
        clearAllView.setTextColor(getResources().getColor(R.color.black_text));
        clearAllView.setVisibility(View.GONE);
        // The listener goes on the whole more layout, whose id hh_ll_top_more is the case that
        // onClick matches.
        titleBar.getMoreLayout().setOnClickListener(this);
    }

    @Override
    protected List<SystemNewsModel> getListDataInThread(int pageIndex) {
        String userId = UserPrefs.getUserId(getPageContext());
        String result = AccountRequest.getSystemNewsList(userId, pageIndex);
        return JsonParser.getModelList(SystemNewsModel.class, result);
    }

    @Override
    protected BaseAdapter createAdapter(List<SystemNewsModel> list) {
        adapter = new SystemNewsListAdapter(getPageContext(), list);
        return adapter;
    }

    @Override
    protected void onListItemClick(int position) {
        // The read flag goes to the server and is also set locally at once, so the row redraws as
        // read without waiting for the reply.
        markNewsRead(getPageDataList().get(position).getInfo_id(), position);
        getPageDataList().get(position).setIs_read("1");
        adapter.notifyDataSetChanged();
        // Type "0" opens info_url titled with the notice content, "1" opens the same url under a
        // fixed title, "2" and "4" open the comment list, and "3" opens the topic keyed by
        // info_id; any other type is only marked read.
        switch (getPageDataList().get(position).getType()) {
            case "0":
                Intent urlIntent = new Intent(getPageContext(), WebViewHelperActivity.class);
                urlIntent.putExtra("url", getPageDataList().get(position).getInfo_url());
                urlIntent.putExtra("title", getPageDataList().get(position).getContent());
                startActivity(urlIntent);
                break;
            case "1":
                Intent intent = new Intent(getPageContext(), WebViewHelperActivity.class);
                intent.putExtra("title", getString(R.string.system_news));
                intent.putExtra("url", getPageDataList().get(position).getInfo_url());
                startActivity(intent);
                break;
            case "2":
            case "4":
                startActivity(new Intent(getPageContext(), UserCommentListActivity.class));
                break;
            case "3":
                Intent topicIntent = new Intent(getPageContext(), TopicDetailActivity.class);
                topicIntent.putExtra("topic_id", getPageDataList().get(position).getInfo_id());
                startActivity(topicIntent);
                break;
        }
    }

    /**
     * Shows a progress dialog, then calls the server on a worker thread; on code 100 it posts
     * message 3 carrying the position, which processHandlerMsg uses to set the item read, and
     * otherwise it posts an error message.
     */
    private void markNewsRead(final String newsId, final int position) {
        ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userId = UserPrefs.getUserId(getPageContext());
                String result = AccountRequest.setSystemNewsRead(userId, newsId);
                int code = ResponseParser.getResponseCode(result);
                String msg = MessageSender.getResponseMessage(result);
                if (100 == code) {
                    MessageSender.sendHandlerMessage(getHandler(), 3, position, msg);
                } else {
                    MessageSender.sendErrorMessage(getHandler(), code, msg);
                }
            }
        }).start();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        getRefreshListView().setOnItemLongClickListener(this);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean b;
        // Positions count list headers, so with one header and five items only positions 1 to 5
        // are items, and they map to indexes 0 to 4.
        if (position >= getRefreshListView().getHeaderViewsCount() && position <= getPageDataList().size() - 1 + getRefreshListView().getHeaderViewsCount()) {
            confirmDelete(position - getRefreshListView().getHeaderViewsCount(), getString(R.string.usml_sure_delete));
            b = true;
        } else {
            // Presses on headers or footers only end any refresh and return false, so the event is
            // not consumed.
            getRefreshListView().onRefreshComplete();
            b = false;
        }
        return b;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hh_ll_top_more:
                // Clear-all confirmation is offered only when there is something to clear.
                if (getPageDataList() != null && getPageDataList().size() > 0) {
                    confirmDelete(-1, getString(R.string.usml_sure_clear_all));
                }
                break;
        }
    }

    //调用删除的提示框
    private void confirmDelete(final int position, String message) {
        // A position of -1 means clear all; any other value is the index of one notice to delete.
        DialogHelper.showConfirmDialog(getPageContext(), message, new HHDialogListener() {

            @Override
            public void onClick(Dialog dialog, View v) {
                dialog.dismiss();
                if (-1 == position) {
                    clearAllNews();
                } else {
                    deleteNews(position);
                }
            }
        }, new HHDialogListener() {

            @Override
            public void onClick(Dialog dialog, View v) {
                dialog.dismiss();
            }
        }, true);
    }

    private void deleteNews(final int position) {
        // The notice id and user id are read on the UI thread before the worker starts, so the
        // worker never touches the list.
        final String newsId = getPageDataList().get(position).getInfo_id();
        final String userId = UserPrefs.getUserId(getPageContext());
        ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.usml_deleting, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = AccountRequest.deleteSystemNews(newsId, userId);
                int code = ResponseParser.getResponseCode(result);
                String msg = MessageSender.getResponseMessage(result);
                if (code == 100) {
                    // arg2 carries the list index that case 1 in processHandlerMsg removes, and
                    // obj carries the server text shown in the toast.
                    Message message = getHandler().obtainMessage();
                    message.what = 1;
                    message.arg1 = code;
                    message.arg2 = position;
                    message.obj = msg;
                    sendHandlerMessage(message);
                } else {
                    MessageSender.sendErrorMessage(getHandler(), code, msg);
                }
            }
        }).start();
    }

    private void clearAllNews() {
        final String userId = UserPrefs.getUserId(getPageContext());
        ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.usml_deleting, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = AccountRequest.clearSystemNews(userId);
                int code = ResponseParser.getResponseCode(result);
                String msg = MessageSender.getResponseMessage(result);
                if (code == 100) {
                    // Clearing needs no index, so only the code and the message text are sent.
                    Message message = getHandler().obtainMessage();
                    message.what = 2;
                    message.arg1 = code;
                    message.obj = msg;
                    sendHandlerMessage(message);
                } else {
                    MessageSender.sendErrorMessage(getHandler(), code, msg);
                }
            }
        }).start();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        super.processHandlerMsg(msg);
        // Every message ends any progress dialog and re-syncs the clear-all button with the list
        // before the case-specific handling runs.
        ToastHelper.getInstance().dismissProgressDialog();
        if (getPageDataList() != null && getPageDataList().size() > 0) {
            clearAllView.setVisibility(View.VISIBLE);
        } else {
            clearAllView.setVisibility(View.GONE);
        }
        switch (msg.what) {
            case 1:
                ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
                // Removal uses the index captured when the delete started.
                getPageDataList().remove(msg.arg2);
                adapter.notifyDataSetChanged();
                // After the last item is removed, the page switches to its no-data state and the
                // clear-all button is hidden.
                if (getPageDataList().size() == 0) {
                    changeLoadState(HHLoadState.NODATA);
                    clearAllView.setVisibility(View.GONE);
                }
                break;
            case 2:
                ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
                clearAllView.setVisibility(View.GONE);
                changeLoadState(HHLoadState.NODATA);
                break;
            case 3:
                // Here arg1, not arg2, holds the list index sent by markNewsRead.
                getPageDataList().get(msg.arg1).setIs_read("1");
                adapter.notifyDataSetChanged();
                break;
            case 100:
                // A code of -1 shows the generic network-error toast; any other code shows the
                // message text returned by the server.
                switch (msg.arg1) {
                    case -1:
                        ToastHelper.getInstance().showToastById(getPageContext(), R.string.hh_net_error);
                        break;
                    default:
                        ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
                        break;
                }
                break;
        }
    }

    @Override
    protected int getPageSize() {
        // Number of items requested per page from getListDataInThread.
        return 30;
    }
}
