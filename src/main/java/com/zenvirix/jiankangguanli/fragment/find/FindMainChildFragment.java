/*
 * Shows one news category as a paged, refreshable list. The category id comes from the "mark"
 * argument, and each page is fetched with ApiUrl.getNewsList, parsed into FindMainChildListModel
 * items and drawn by FindMainListAdapter. Tapping a row opens one of two detail screens, chosen by
 * the row's news type.
 */
package com.zenvirix.jiankangguanli.fragment.find;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

import com.huahan.hhbaseutils.frag.HHBaseRefreshListViewFragement;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.JsonParser;
import com.zenvirix.jiankangguanli.adapter.find.FindMainListAdapter;
import com.zenvirix.jiankangguanli.api.ApiUrl;
import com.zenvirix.jiankangguanli.model.find.FindMainChildListModel;
import com.zenvirix.jiankangguanli.ui.find.FindDetailActivity;
import com.zenvirix.jiankangguanli.ui.find.FindImgInfoActivity;

import java.util.List;

/**
* <p>描述：发现Fragment</p>
*/
public class FindMainChildFragment extends HHBaseRefreshListViewFragement<FindMainChildListModel> {

    /**
     * Category id sent with every page request; read from the arguments in initListPage, so the
     * creator must supply a Bundle holding "mark".
     */
    private String mark;

    @Override

    protected void initListPage() {
        // Empties the base top layout, so this list shows no title bar of its own inside the
        // pager.
        getBaseTopLayout().removeAllViews();
        mark = getArguments().getString("mark");

        // Tapping the no-data view puts the page back into the LOADING state.
        getLoadViewManager().setLoadStateClickListener(HHLoadState.NODATA, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLoadState(HHLoadState.LOADING);
            }
        }, false);

    }

    @Override
    protected List<FindMainChildListModel> getListDataInThread(int pageIndex) {

        //获取数据
        String result = ApiUrl.getNewsList(mark, pageIndex);

        //解析数据
        return JsonParser.getModelList(FindMainChildListModel.class, result);
    }

    @Override
    protected BaseAdapter createAdapter(List<FindMainChildListModel> list) {
        return new FindMainListAdapter(getPageContext(), list);
    }

    @Override
    protected void onListItemClick(int position) {
        // News type is compared as a string: "3" opens FindImgInfoActivity, and any other value,
        // including null, opens FindDetailActivity. The two screens get the same id under
        // different extra keys, "id" and "news_id".
        if ("3".equals(getPageDataList().get(position).getNews_type())) {
            Intent intent = new Intent(getPageContext(), FindImgInfoActivity.class);
            intent.putExtra("id", getPageDataList().get(position).getNews_id() );
            startActivity(intent);
        } else {
            Intent intent = new Intent(getPageContext(), FindDetailActivity.class);
            intent.putExtra("news_id", getPageDataList().get(position).getNews_id() );
            startActivity(intent);
        }
    }

    @Override
    protected int getPageSize() {
        // Each page requests 30 items.
        return 30;
    }


}
