/*
 * Shows a paged list of users tied to the logged-in user, with the list kind chosen by the "mark"
 * fragment argument, and lets each row change its follow state. The base refresh fragment drives
 * paging: getListDataInThread fetches and parses one page, createAdapter builds the row adapter
 * with this fragment as the row-button callback, and getPageSize sets a full page at 30 rows. A
 * follow change runs on a worker thread, then processHandlerMsg shows the server message and
 * reloads the page data.
 */
package com.zenvirix.jiankangguanli.fragment.community;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;

import com.huahan.hhbaseutils.frag.HHBaseRefreshListViewFragement;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.ToastHelper;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.adapter.community.UserTopicFansAdapter;
import com.zenvirix.jiankangguanli.api.TopicApi;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.imp.AdapterViewClickListener;
import com.zenvirix.jiankangguanli.model.comunity.UserFansModel;
import com.zenvirix.jiankangguanli.ui.topic.TopicUserMainActivity;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.UserPrefs;

import java.util.List;

/**
 * 我的粉丝，关注界面
 */
public class UserFansFollowFragment extends HHBaseRefreshListViewFragement<UserFansModel> implements AdapterViewClickListener {
    /**
     * Row adapter; it receives this fragment, so taps on a row's button reach adapterViewClick.
     */
    private UserTopicFansAdapter fansAdapter;


    @Override
    protected void initListPage() {
        // Removes the base top bar and makes a tap on the no-data view only switch back to the
        // loading state.
        getBaseTopLayout().removeAllViews();
        getLoadViewManager().setLoadStateClickListener(HHLoadState.NODATA,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        changeLoadState(HHLoadState.LOADING);

                    }
                }, false);

    }


    @Override
    protected List<UserFansModel> getListDataInThread(int pageIndex) {
        // The mark argument and the logged-in user id select which kind of list, and whose, is
        // fetched for the given page.
        String json = TopicApi.getUserFansFollowList(getArguments().getString("mark"), UserPrefs.getUserId(getPageContext()), pageIndex);
        List<UserFansModel> list = JsonParser.getModelList(UserFansModel.class, json);
        return list;
    }


    @Override
    protected void onListItemClick(int position) {
        Intent mIntent = new Intent(getPageContext(), TopicUserMainActivity.class);
        // Opens the clicked user's profile, with the logged-in user as the viewer.
        mIntent.putExtra("home_user_id", getPageDataList().get(position).getPuser_id());
        mIntent.putExtra("user_id", UserPrefs.getUserId(getPageContext()));
        startActivity(mIntent);
    }

    @Override
    public void adapterViewClick(int viewIndex, View v) {
        // Maps the row's current is_follow value to the state sent to the server: "0" sends "0",
        // while "1" and "2" both send "1". Any other value sends nothing.
        switch (getPageDataList().get(viewIndex).getIs_follow()) {
            case "0":
                setFollowState(viewIndex, "0");
                break;
            case "1":
                setFollowState(viewIndex, "1");

                break;
            case "2":
                setFollowState(viewIndex, "1");

                break;
            default:
                break;
        }

    }

    private void setFollowState(final int checkIndex,
                                final String followState) {
        // The progress dialog stays up until processHandlerMsg dismisses it.
        ToastHelper.getInstance().showProgressDialog(getPageContext(),R.string.watting);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The row is read by index from the page data list when the thread runs.
                String jsonString = TopicApi.updateFollowState(getPageDataList().get(checkIndex).getPuser_id(), UserPrefs.getUserId(getPageContext()), followState);
                int code = ResponseParser.getResponseCode(jsonString);
                String msg =  MessageSender.getResponseMessage(jsonString);
                // Code 100 posts what 0 with the server message; any other code goes through
                // sendErrorMessage.
                if (100 == code) {
                    MessageSender.sendHandlerMessage(getHandler(), 0,
                            code, msg);
                } else {
                    MessageSender.sendErrorMessage(getHandler(), code, msg);
                }

            }
        }).start();
    }


    @Override
    protected BaseAdapter createAdapter(List<UserFansModel> list) {
        fansAdapter = new UserTopicFansAdapter(getPageContext(), list, this);
        return fansAdapter;
    }

    @Override
    protected int getPageSize() {
        return 30;
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // The base class handles the message first; the progress dialog is then dismissed for
        // every message.
        super.processHandlerMsg(msg);
        ToastHelper.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0:// 设置关注
                ToastHelper.getInstance().showToastMessage(getPageContext(), msg.obj.toString());
                // Reloads the list so each row shows the follow state after the change.
                refreshPageData();
                break;
            case 100:
                switch (msg.arg1) {
                    // Code -1 shows the generic network-error string; other codes show the
                    // server's message.
                    case -1:
                        ToastHelper.getInstance().showToastById(getPageContext(), R.string.hh_net_error);
                        break;
                    default:
                        ToastHelper.getInstance().showToastMessage(getPageContext(), msg.obj.toString());
                        break;
                }
                break;

            default:
                break;
        }

    }


}
