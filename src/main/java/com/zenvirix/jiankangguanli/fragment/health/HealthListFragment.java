/*
 * Shows a paged list of users' health entries whose mode comes from the "type" argument: "1" turns
 * on the adapter flag and the header's praise count. A header row, made from the same item layout,
 * shows the current user's own nickname, health score, praise count and avatar from the latest
 * parsed HealthListModel. Row clicks on follow or praise reach adapterViewClick, which starts a
 * worker thread calling TopicApi or FriendApi. On success the thread posts what=0 with the row
 * position in arg1 and the action kind in arg2. processHandlerMsg then updates the row's flags
 * locally and redraws the list. The same handler shows error toasts, and on what=1000 it uses
 * resultCode to handle an empty first page and refill the header.
 */
package com.zenvirix.jiankangguanli.fragment.health;

import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huahan.hhbaseutils.frag.HHBaseRefreshListViewFragement;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.ToastHelper;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.adapter.healthy.HealthRankListAdapter;
import com.zenvirix.jiankangguanli.api.FriendApi;
import com.zenvirix.jiankangguanli.api.TopicApi;
import com.zenvirix.jiankangguanli.api.HealthApi;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.imp.AdapterViewClickListener;
import com.zenvirix.jiankangguanli.model.healthy.HealthFriendListModel;
import com.zenvirix.jiankangguanli.model.healthy.HealthListModel;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.UserPrefs;

import java.util.ArrayList;
import java.util.List;
import com.huahan.hhbaseutils.HHDensityUtils;

/**
* <p>描述：排行和关注的列表</p>
*/
public class HealthListFragment extends HHBaseRefreshListViewFragement<HealthFriendListModel> implements
        View.OnClickListener, AdapterViewClickListener {

    private TextView nameView, healthScoreView, praiseView;
    private ImageView headView;
    /**
     * "1" or any other value; decides the adapter's boolean flag and whether the header shows the
     * praise count.
     */
    private String type;
    /**
     * Latest page model with a code of 100, used by fillHeaderView. Other codes leave the previous
     * model in place, and it stays null until the first such page.
     */
    private HealthListModel listModel;
    /**
     * Set on the loading thread by getListDataInThread and read later in processHandlerMsg case 1000, so
     * it reflects the most recent page request.
     */
    private int resultCode;

    /**
     * Kept so that follow and praise results can call notifyDataSetChanged. It is replaced by an
     * empty adapter when the first page comes back empty.
     */
    private HealthRankListAdapter adapter;

    @Override
    protected void initListPage() {
        getBaseTopLayout().removeAllViews();
        type = getArguments().getString("type");


        getLoadViewManager().setLoadStateClickListener(HHLoadState.NODATA, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLoadState(HHLoadState.LOADING);
            }
        }, false);
    }

    @Override
    protected List<HealthFriendListModel> getListDataInThread(int pageIndex) {

        // The return value follows the response code: 100 returns the model's health_list, 101
        // returns an empty list, and any other code returns null.
        List<HealthFriendListModel> list = null;
        //获取数据

        String result = HealthApi.getHealthList(UserPrefs.getUserId(getPageContext()),type, pageIndex);

        //解析数据
        resultCode = ResponseParser.getResponseCode(result);
        if(resultCode == 100) {
            // Also stores the whole model, so the header can later be filled from the user's own
            // fields.
            listModel = JsonParser.parseModel(HealthListModel.class, result);
            list = listModel.getHealth_list();
        }else if (101 == resultCode) {
            list = new ArrayList<>();
        }
        return list;
    }

    @Override
    protected BaseAdapter createAdapter(List<HealthFriendListModel> list) {

        // The adapter flag is true only for type "1", the same condition that shows the header's
        // praise count.
        if("1".equals(type)) {
            adapter = new HealthRankListAdapter(getPageContext(), list, true);
        } else {
            adapter = new HealthRankListAdapter(getPageContext(), list, false);
        }
        // Routes clicks on views inside a row back to adapterViewClick, with the row position.
        adapter.setListener(this);
        return adapter;
    }

    @Override
    public void initValues() {
        super.initValues();
        // The header is inflated and added once, here; fillHeaderView later only changes its text
        // and image.
        initHeaderView();
    }

    @Override
    public void initListeners() {
        super.initListeners();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onListItemClick(int position) {

    }

    @Override
    public void adapterViewClick(int position, View view) {
        switch (view.getId()){
            case R.id.tv_item_friend_list_follow:
                // The action sent is the row's current is_follow value: "1" when already followed,
                // "0" otherwise. The local flag is toggled only after the server answers 100.
                if ("1".equals(getPageDataList().get(position).getIs_follow())){
                    followUser("1",position);
                }else {
                    followUser("0",position);
                }

                break;
            case R.id.tv_item_friend_list_praise:
                // Praise is sent only for another user's row that is not yet praised; clicks on
                // your own row or on an already praised row do nothing.
                if (!UserPrefs.getUserId(getPageContext()).equals(getPageDataList().get(position).getUser_id())
                        && !"1".equals(getPageDataList().get(position).getIs_praise())){
                    praiseUser(position);
                }

                break;
        }
    }

    //------------------------列表头---------------

    private void initHeaderView() {
        View headerView = View.inflate(getPageContext(), R.layout.item_friend_list, null);
        // The header reuses the list row layout. The rank is hidden with INVISIBLE, which keeps
        // its space so the columns line up with the rows. The follow button is removed with GONE,
        // and the name icon is cleared.
        TextView numView, bottomLineView, followView;
        numView = (TextView) getViewByID(headerView, R.id.tv_item_friend_list_num);
        bottomLineView = (TextView) getViewByID(headerView, R.id.tv_item_friend_list_bottom);
        nameView = (TextView) getViewByID(headerView, R.id.tv_item_friend_list_name);
        followView = (TextView) getViewByID(headerView, R.id.tv_item_friend_list_follow);
        headView = (ImageView) getViewByID(headerView, R.id.img_item_friend_list_head);
        healthScoreView = (TextView) getViewByID(headerView, R.id.tv_item_friend_list_step_num);
        praiseView = (TextView) getViewByID(headerView, R.id.tv_item_friend_list_praise);


        numView.setVisibility(View.INVISIBLE);
        nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        followView.setVisibility(View.GONE);
        bottomLineView.setVisibility(View.VISIBLE);

        getRefreshListView().addHeaderView(headerView);

        //注册监听器

        praiseView.setOnClickListener(this);

    }

    private void fillHeaderView() {

        // Nothing is filled until a page with code 100 has been parsed.
        if (listModel != null) {

            nameView.setText(listModel.getU_nick_name());
            // The score is prefixed with its label and a full-width colon, for example label,
            // colon and then 85.
            healthScoreView.setText(getString(R.string.mp_healthy_value) + "：" + listModel.getU_health_score());
            praiseView.setText(listModel.getU_praise_num());

            //填充图片
            ImageLoader.getInstance().loadCircleImage(
                    getPageContext(),
                    R.drawable.default_head_circle,
                    listModel.getU_head_img(),
                    headView
            );
            // One dp of padding on every side leaves a thin band where the gold shape background
            // shows around the circular avatar.
            headView.setPadding(
                    HHDensityUtils.dip2px(getPageContext(), 1.0F),
                    HHDensityUtils.dip2px(getPageContext(), 1.0F),
                    HHDensityUtils.dip2px(getPageContext(), 1.0F),
                    HHDensityUtils.dip2px(getPageContext(), 1.0F)
            );
            headView.setBackgroundResource(R.drawable.shape_health_head_gold);

            praiseView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.praise);

            // The praise count is shown only in type "1" mode.
            if ("1".equals(type)) {
                praiseView.setVisibility(View.VISIBLE);
            } else {
                praiseView.setVisibility(View.GONE);
            }
        }

    }

    //-----------------------关注------------------

    /**
     * 关注或取消关注
     */
    private void followUser(final String action, final int position) {

        // The dialog is closed at the start of processHandlerMsg, whichever message arrives next.
        ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);


        new Thread() {
            @Override
            public void run() {
                super.run();
                //获取数据
                String result = TopicApi.updateFollowState(
                        getPageDataList().get(position).getUser_id(),
                        UserPrefs.getUserId(getPageContext()),
                        action
                );
                //解析数据
                int resultCode = ResponseParser.getResponseCode(result);
                //获取提示信息
                String msg = MessageSender.getResponseMessage(result);

                if (100 == resultCode) {
                    // Success message layout: what 0, arg1 is the row position, arg2 1 marks a
                    // follow change. For example, row 4 gives (0, 4, 1).
                    MessageSender.sendHandlerMessage(getHandler(), 0, position, 1, msg);

                } else {
                    MessageSender.sendErrorMessage(getHandler(), resultCode, msg);
                }

            }
        }.start();

    }

    //----------------------点赞-----------------

    /**
     * 点赞
     */
    private void praiseUser(final int position) {
        ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
        new Thread() {

            @Override
            public void run() {
                super.run();
                //获取数据
                String result = FriendApi.praiseUser(
                        "2",
                        getPageDataList().get(position).getUser_id(),
                        UserPrefs.getUserId(getPageContext())
                );
                //解析数据
                int resultCode = ResponseParser.getResponseCode(result);
                //获取提示信息
                String msg = MessageSender.getResponseMessage(result);

                if (100 == resultCode) {
                    // Same layout as the follow result, but arg2 2 marks a praise.
                    MessageSender.sendHandlerMessage(getHandler(), 0, position, 2, msg);
                } else {
                    MessageSender.sendErrorMessage(getHandler(), resultCode, msg);
                }
            }
        }.start();

    }


    //----------------------handle处理---------------

    @Override
    public void processHandlerMsg(Message msg) {
        // Closing the dialog first means any message ends the wait, including one that
        // super.processHandlerMsg handles for the list.
        ToastHelper.getInstance().dismissProgressDialog();
        super.processHandlerMsg(msg);
        switch (msg.what) {
            case 0:
                ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
                // arg2 1 flips is_follow, for example "1" becomes "0". Any other arg2 marks the
                // row as praised by setting is_praise to "1".
                if (msg.arg2 == 1) {
                    if (getPageDataList().get(msg.arg1).getIs_follow().equals("1")) {
                        getPageDataList().get(msg.arg1).setIs_follow("0");
                    } else {
                        getPageDataList().get(msg.arg1).setIs_follow("1");
                    }
                } else {

                    getPageDataList().get(msg.arg1).setIs_praise("1");

                }
                adapter.notifyDataSetChanged();
                break;
            case 100:
                // arg1 -1 shows the generic network-error string; any other code shows the
                // server's message.
                switch (msg.arg1) {
                    case -1:
                        ToastHelper.getInstance().showToastById(getPageContext(), R.string.net_error);
                        break;
                    default:
                        ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
                        break;
                }
                break;
            case 1000:
                // resultCode comes from the latest getListDataInThread call. On page 1, a code-100
                // response with a null or empty health_list forces SUCCESS and installs a fresh
                // empty adapter, so the list with its header is still shown.
                if (resultCode == 100){
                    if (getPageIndex() == 1){
                        if (listModel != null && (listModel.getHealth_list() == null || listModel.getHealth_list().size() == 0)){
                            changeLoadState(HHLoadState.SUCCESS);
                            if("1".equals(type)) {
                                adapter = new HealthRankListAdapter(getPageContext(), new ArrayList<HealthFriendListModel>(), true);
                            } else {
                                adapter = new HealthRankListAdapter(getPageContext(), new ArrayList<HealthFriendListModel>(), false);
                            }
                            getRefreshListView().setAdapter(adapter);
                        }
                    }
                    // The header is refilled after every code-100 page, so it reflects the newest
                    // model.
                    fillHeaderView();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getPageSize() {
        // Each page requests 30 entries.
        return 30;
    }


}
