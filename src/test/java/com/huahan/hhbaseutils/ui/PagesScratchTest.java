package com.huahan.hhbaseutils.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.huahan.hhbaseutils.model.HHLoadState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PagesScratchTest {

    public static class Page extends HHBaseRefreshListViewActivity<String> {
        static List<List<String>> answers = new ArrayList<>();
        int initValuesRuns, loaded, clicked = -1;
        List<Integer> pages = new ArrayList<>();
        @Override protected void initListPage() { setPageTitle(android.R.string.ok); }
        @Override protected List<String> getListDataInThread(int pageIndex) {
            pages.add(pageIndex);
            return answers.isEmpty() ? null : answers.remove(0);
        }
        @Override protected BaseAdapter createAdapter(List<String> list) {
            return new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, list);
        }
        @Override protected void onListItemClick(int position) { clicked = position; }
        @Override protected int getPageSize() { return 3; }
        @Override public void initValues() { super.initValues(); initValuesRuns++; }
        @Override public void processHandlerMsg(Message msg) { super.processHandlerMsg(msg); if (msg.what == 1000) loaded++; }
    }

    private static List<String> rows(int n) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < n; i++) l.add("r" + i);
        return l;
    }

    private static void waitLoad(Page page, int count) throws Exception {
        for (int i = 0; i < 200 && page.loaded < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, page.loaded);
    }

    @Test
    public void pages() throws Exception {
        Page.answers.clear();
        Page.answers.add(rows(3));
        Page.answers.add(rows(1));
        Page page = Robolectric.buildActivity(Page.class).setup().get();
        waitLoad(page, 1);
        assertEquals(1, page.initValuesRuns);
        assertEquals(3, page.getPageDataList().size());
        assertEquals(1, page.getRefreshListView().getFooterViewsCount());
        assertEquals(View.VISIBLE, page.getRefreshListView().getVisibility());
        page.getRefreshListView().performItemClick(null, 2, 0);
        assertEquals(1, page.clicked);
        // load more
        page.getRefreshListView().layout(0, 0, 480, 2000);
        page.getRefreshListView().setSelection(4);
        page.getRefreshListView().layout(0, 0, 480, 2000);
        ((android.widget.AbsListView.OnScrollListener) getScroll(page)).onScrollStateChanged(page.getRefreshListView(), 0);
        waitLoad(page, 2);
        assertEquals(4, page.getPageDataList().size());
        assertEquals(2, page.getPageIndex());
        assertEquals(0, page.getRefreshListView().getFooterViewsCount());
        // refresh: empty first page -> NODATA, then null -> FAILED
        Page.answers.add(new ArrayList<String>());
        page.refreshPageData();
        waitLoad(page, 3);
        assertEquals(View.GONE, page.getRefreshListView().getVisibility());
        page.changeLoadState(HHLoadState.LOADING);
        waitLoad(page, 4);
        assertEquals(View.GONE, page.getRefreshListView().getVisibility());
        assertEquals(1, page.initValuesRuns);
        assertEquals("[1, 2, 1, 1]", page.pages.toString());
    }

    private static Object getScroll(Page page) throws Exception {
        java.lang.reflect.Field f = android.widget.AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        return f.get(page.getRefreshListView());
    }
}
