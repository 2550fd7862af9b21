package com.huahan.hhbaseutils.ui;

import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;

import com.huahan.hhbaseutils.view.refreshlist.HHRefreshListView;

import java.util.List;

/**
 * Stand-in for the huahan framework's paged pull-to-refresh list activity (see HHRefreshListHelper
 * for the paging). The subclass fills initListPage (runs before the first load),
 * getListDataInThread (worker thread), createAdapter, onListItemClick (data index) and getPageSize.
 */
public abstract class HHBaseRefreshListViewActivity<T> extends HHBaseDataActivity {

    private HHRefreshListHelper<T> listHelper;

    protected abstract void initListPage();

    protected abstract List<T> getListDataInThread(int pageIndex);

    protected abstract BaseAdapter createAdapter(List<T> list);

    protected abstract void onListItemClick(int position);

    protected abstract int getPageSize();

    @Override
    public boolean initOnCreate() {
        listHelper = new HHRefreshListHelper<T>(this, getPageHelper()) {
            @Override
            protected List<T> loadList(int pageIndex) {
                return getListDataInThread(pageIndex);
            }

            @Override
            protected BaseAdapter newAdapter(List<T> list) {
                return createAdapter(list);
            }

            @Override
            protected void onItemClicked(int dataIndex) {
                onListItemClick(dataIndex);
            }

            @Override
            protected int pageSize() {
                return getPageSize();
            }
        };
        initListPage();
        return false;
    }

    @Override
    public void onPageLoad() {
        listHelper.load();
    }

    @Override
    public View initView() {
        return listHelper.createListView();
    }

    @Override
    public void initValues() {
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void processHandlerMsg(Message msg) {
        listHelper.processHandlerMsg(msg);
    }

    public HHRefreshListView getRefreshListView() {
        return listHelper.getRefreshListView();
    }

    public List<T> getPageDataList() {
        return listHelper.getPageDataList();
    }

    public int getPageIndex() {
        return listHelper.getPageIndex();
    }

    /** Goes back to page 1 and loads it again. */
    public void refreshPageData() {
        listHelper.refreshPageData();
    }
}
