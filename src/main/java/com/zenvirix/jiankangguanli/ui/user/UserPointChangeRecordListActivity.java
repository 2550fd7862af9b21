/*
 * Lists the current user's point change records page by page. The base list activity asks
 * getListDataInThread for each page number and shows the rows through
 * UserPointChangeRecordListAdapter, 30 rows per page.
 */
package com.zenvirix.jiankangguanli.ui.user;

import android.widget.BaseAdapter;

import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.ui.HHBaseRefreshListViewActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.adapter.user.UserPointChangeRecordListAdapter;
import com.zenvirix.jiankangguanli.api.AccountRequest;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.model.user.UserPointChangeRecordListModel;
import com.zenvirix.jiankangguanli.model.user.UserPointChangeRecordModel;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserPointChangeRecordListActivity extends HHBaseRefreshListViewActivity<UserPointChangeRecordListModel> {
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
    protected void initListPage() {
        setPageTitle(R.string.point_change_record);
    }

    /**
     * Returns the page's records when the response parses with a list, an empty list when the code
     * is 101, and null otherwise, so an empty result and a failed request return different values.
     */
    @Override
    protected List<UserPointChangeRecordListModel> getListDataInThread(int page) {
        String result = AccountRequest.getPointChangeRecordList(UserPrefs.getUserId(getPageContext()), page);
        UserPointChangeRecordModel model = JsonParser.parseModel(UserPointChangeRecordModel.class, result);
        int code = ResponseParser.getResponseCode(result);
        if (model != null && model.getList() != null) {
            return model.getList();
        } else if (101 == code) {
            return new ArrayList<>();
        }
        return null;
    }

    @Override
    protected BaseAdapter createAdapter(List<UserPointChangeRecordListModel> recryList) {
        return new UserPointChangeRecordListAdapter(getPageContext(), recryList);
    }

    /**
     * List items have no click action.
     */
    @Override
    protected void onListItemClick(int page) {

    }

    @Override
    protected int getPageSize() {
        return 30;
    }
}
