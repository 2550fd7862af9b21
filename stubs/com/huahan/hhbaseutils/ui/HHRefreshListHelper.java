package com.huahan.hhbaseutils.ui;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.view.refreshlist.HHRefreshListView;
import com.zenvirix.jiankangguanli.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the huahan framework stand-in: the paging that the refresh-list activity and fragment
 * share. A load runs the page's getListDataInThread(pageIndex) on a worker thread and then sends
 * message {@link #MSG_LIST_LOADED} through the page's handler; the page's processHandlerMsg passes
 * it here. Page 1: null shows FAILED, an empty list NODATA, otherwise SUCCESS and a new adapter over
 * {@link #getPageDataList()}. Later pages: null or empty toasts and steps back a page, otherwise
 * the rows are added. The "load more" footer stays while the last page was full; scrolling to it
 * loads the next page, and pulling the list down reloads page 1.
 */
public abstract class HHRefreshListHelper<T> implements HHRefreshListView.OnRefreshListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /** The message that marks a finished list load. */
    public static final int MSG_LIST_LOADED = 1000;

    private final Context context;
    private final HHPageHelper pageHelper;
    private HHRefreshListView listView;
    private View footerView;
    private BaseAdapter adapter;
    private List<T> pageDataList;
    private int pageIndex = 1;
    private int lastPageSize;
    private boolean loading;
    private List<T> loadedList;
    private int loadSeq;

    public HHRefreshListHelper(Context context, HHPageHelper pageHelper) {
        this.context = context;
        this.pageHelper = pageHelper;
    }

    protected abstract List<T> loadList(int pageIndex);

    protected abstract BaseAdapter newAdapter(List<T> list);

    protected abstract void onItemClicked(int dataIndex);

    protected abstract int pageSize();

    /** Builds the list view, the page's content. */
    public HHRefreshListView createListView() {
        listView = new HHRefreshListView(context);
        listView.setOnRefreshListener(this);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        footerView = View.inflate(context, R.layout.hh_include_footer, null);
        return listView;
    }

    public HHRefreshListView getRefreshListView() {
        return listView;
    }

    public List<T> getPageDataList() {
        return pageDataList;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /** Loads the current page on a worker thread. */
    public void load() {
        loading = true;
        final int seq;
        synchronized (this) {
            seq = ++loadSeq;
        }
        final int page = pageIndex;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<T> list = loadList(page);
                synchronized (HHRefreshListHelper.this) {
                    if (seq != loadSeq) {
                        return; // a newer load has started
                    }
                    loadedList = list;
                }
                Message msg = pageHelper.getHandler().obtainMessage(MSG_LIST_LOADED, seq, page);
                pageHelper.getHandler().sendMessage(msg);
            }
        }).start();
    }

    public void refreshPageData() {
        pageIndex = 1;
        load();
    }

    /** Handles the page's messages; only {@link #MSG_LIST_LOADED} of the latest load counts. */
    public void processHandlerMsg(Message msg) {
        List<T> list;
        synchronized (this) {
            if (msg.what != MSG_LIST_LOADED || msg.arg1 != loadSeq) {
                return;
            }
            list = loadedList;
        }
        loading = false;
        lastPageSize = list == null ? 0 : list.size();
        if (msg.arg2 == 1) {
            if (list == null) {
                pageHelper.changeLoadState(HHLoadState.FAILED);
            } else if (list.isEmpty()) {
                pageDataList = list;
                pageHelper.changeLoadState(HHLoadState.NODATA);
            } else {
                pageDataList = list instanceof ArrayList ? list : new ArrayList<>(list);
                pageHelper.changeLoadState(HHLoadState.SUCCESS);
                adapter = newAdapter(pageDataList);
                listView.setAdapter(adapter);
            }
        } else if (list == null || list.isEmpty()) {
            pageIndex--;
            Toast.makeText(context, list == null ? R.string.hh_net_error : R.string.hh_no_more_data, Toast.LENGTH_SHORT).show();
        } else {
            pageDataList.addAll(list);
            adapter.notifyDataSetChanged();
        }
        if (listView != null) {
            listView.onRefreshComplete();
            boolean full = lastPageSize == pageSize();
            if (full && listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView, null, false);
            } else if (!full && listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(footerView);
            }
        }
    }

    @Override
    public void onRefresh() {
        refreshPageData();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && !loading && lastPageSize == pageSize()
                && view.getLastVisiblePosition() >= view.getCount() - 1) {
            pageIndex++;
            load();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        listView.setFirstVisibleItem(firstVisibleItem);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - listView.getHeaderViewsCount();
        if (pageDataList != null && index >= 0 && index < pageDataList.size()) {
            onItemClicked(index);
        }
    }
}
