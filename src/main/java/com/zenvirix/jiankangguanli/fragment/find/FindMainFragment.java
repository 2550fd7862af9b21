/*
 * Hosts the Find screen, with one tab and one pager page per news category. onPageLoad starts
 * loadTypeList, whose worker thread stores the categories in typeList and posts a what=0 message
 * carrying the response code. processHandlerMsg turns that code into a load state. On code 100 it
 * calls refreshTabsAndPages, which builds titles from typeList and then calls initTabs and
 * initPages. Tab i, title i and page i all come from category i, so the tab and pager listeners
 * can map positions one to one and recolor the labels through updateTabColors.
 */
package com.zenvirix.jiankangguanli.fragment.find;

import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.huahan.hhbaseutils.frag.HHBaseDataFragment;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.JsonParser;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.adapter.CommonPSTAdapter;
import com.zenvirix.jiankangguanli.api.ApiUrl;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.model.find.FindMainTypeListModel;
import com.zenvirix.jiankangguanli.utils.MessageSender;

import java.util.ArrayList;
import java.util.List;

/**
* <p>描述：发现Fragment</p>
*/
public class FindMainFragment extends HHBaseDataFragment implements TabLayout.OnTabSelectedListener,
        ViewPager.OnPageChangeListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Label views in tab order, rebuilt by initTabs; updateTabColors recolors them by index.
     */
    private List<TextView> tabTextViews;

    /**
     * Written on the loader thread before its message is sent, then read on the handler side by
     * refreshTabsAndPages.
     */
    private List<FindMainTypeListModel> typeList;
    /**
     * Category names in the same order as typeList; used both for tab labels and by the pager
     * adapter.
     */
    private String[] titles;

    @Override
    public boolean initOnCreate() {
        setPageTitle(R.string.find);
        return false;
    }

    @Override
    public void onPageLoad() {
        loadTypeList();
    }

    @Override
    public View initView() {
        View contentView = View.inflate(getPageContext(), R.layout.fragment_main_find, null);
        tabLayout = (TabLayout) getViewByID(contentView, R.id.tl_find_main);
        viewPager = (ViewPager) getViewByID(contentView, R.id.vp_find_main);
        return contentView;
    }

    @Override
    public void initValues() {

    }

    @Override
    public void initListeners() {
        // Both directions are wired: picking a tab moves the pager, and swiping selects the
        // matching tab. When one triggers the other, the second call targets the position that is
        // already current.
        tabLayout.addOnTabSelectedListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    private void initTabs(){

        //移除原有view
        tabLayout.removeAllTabs();
        tabTextViews = new ArrayList<>();

        for (int i = 0; i < titles.length; i++){
            View tabView = View.inflate(getPageContext(), R.layout.item_find_main_top_text, null);
            TextView textView = (TextView) getViewByID(tabView, R.id.tv_item_find_main_top_title);
            textView.setText(titles[i]);
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabView));
            tabTextViews.add(textView);

            // Page 0 is shown first, so tab 0 starts in main_color. The other tabs start in
            // black_text, while updateTabColors later uses gray_text for unselected tabs.
            if (i == 0) {
                tabTextViews.get(i).setTextColor(ContextCompat.getColor(getPageContext(),R.color.main_color));
            }else{
                tabTextViews.get(i).setTextColor(ContextCompat.getColor(getPageContext(),R.color.black_text));
            }
        }
    }

    private void initPages(){
        List<Fragment> fragments = new ArrayList<>();
        // Each child gets its category's news_class_id as "mark", which becomes that child's
        // request filter.
        for (int i = 0; i < typeList.size(); i++){
            FindMainChildFragment fragment = new FindMainChildFragment();
            Bundle bundle = new Bundle();
            bundle.putString("mark", typeList.get(i).getNews_class_id());
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        CommonPSTAdapter adapter = new CommonPSTAdapter(getChildFragmentManager(), getPageContext(), fragments, titles);
        // The offscreen limit equals the page count, so the ViewPager keeps every child alive:
        // each list loads once and keeps its state when swiped away.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
    }

    private void refreshTabsAndPages(){
        // For a null or empty category list nothing is rebuilt, and any existing tabs and pages
        // remain.
        if (typeList != null && typeList.size() > 0) {

            titles = new String[typeList.size()];
            for (int i = 0; i < typeList.size(); i++) {
                titles[i] = typeList.get(i).getNews_class_name();
            }
            initTabs();
            initPages();
        }
    }

    /**
     * Highlights the label at position in main_color and grays every other label; position must
     * index into tabTextViews.
     */
    private void updateTabColors( int position){
        for (int i = 0; i < tabTextViews.size(); i++) {
            if (i == position){
                tabTextViews.get(i).setTextColor(ContextCompat.getColor(getPageContext(),R.color.main_color));
            }else{
                tabTextViews.get(i).setTextColor(ContextCompat.getColor(getPageContext(),R.color.gray_text));
            }
        }
    }

    /**
     * 获取列表数据的多线程
     */
    private void loadTypeList() {
        // Runs the category request off the main thread. The result reaches processHandlerMsg as
        // what=0, with arg1 holding the response code and obj holding the server message.
        new Thread() {
            @Override
            public void run() {
                super.run();
                //获取网络数据
                String result = ApiUrl.getNewsClassList();
                //解析数据
                int responseCode = ResponseParser.getResponseCode(result);

                // Assigned before the message is sent, so the handler sees the new list when code
                // 100 arrives.
                typeList = JsonParser.getModelList(FindMainTypeListModel.class, result);

                //发送消息
                String msg = MessageSender.getResponseMessage(result);
                MessageSender.sendHandlerMessage(getHandler(), 0, responseCode, msg);
            }
        }.start();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Response codes map to load states: -1 and 10001 give FAILED, and 100 gives SUCCESS and
        // builds the tabs. Any other code, for example 101, gives NODATA.
        switch (msg.what){
            case 0:
                switch (msg.arg1) {
                    case -1:
                    case 10001:
                        changeLoadState(HHLoadState.FAILED);
                        break;
                    case 100:
                        changeLoadState(HHLoadState.SUCCESS);
                        refreshTabsAndPages();
                        break;
                    default:
                        changeLoadState(HHLoadState.NODATA);
                        break;
                }
                break;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
        updateTabColors(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }


    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Mirrors a swipe onto the tab strip; selecting the tab also fires onTabSelected.
        tabLayout.getTabAt(position).select();
        updateTabColors(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
