/*
 * Binds point-change log entries to rows that show title, time, description, balance and a signed
 * change amount, reusing rows through a ViewHolder kept as the row's tag. Every value is shown as
 * the model returns it, except the change amount, which gets its sign and colour from the income
 * flag.
 */
package com.zenvirix.jiankangguanli.adapter.user;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huahan.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.model.user.UserPointChangeRecordListModel;

import java.util.List;
import com.huahan.hhbaseutils.HHViewHelper;

/**
 * 积分变动记录列表适配器
 *
 */

public class UserPointChangeRecordListAdapter extends HHBaseAdapter<UserPointChangeRecordListModel> {

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param list    数据源
     */
    public UserPointChangeRecordListAdapter(Context context, List<UserPointChangeRecordListModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_point_change_record_list, null);
            holder.titleTextView = HHViewHelper.getViewByID(convertView, R.id.tv_point_change_record_list_title);
            holder.timeTextView = HHViewHelper.getViewByID(convertView, R.id.tv_point_change_record_list_time);
            holder.contentTextView = HHViewHelper.getViewByID(convertView, R.id.tv_point_change_record_list_content);
            holder.balanceTextView = HHViewHelper.getViewByID(convertView, R.id.tv_point_change_record_list_balance);
            holder.changeTextView = HHViewHelper.getViewByID(convertView, R.id.tv_point_change_record_list_change);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserPointChangeRecordListModel model = getList().get(position);
        holder.titleTextView.setText(model.getLog_title());
        holder.timeTextView.setText(model.getAdd_time());
        holder.contentTextView.setText(model.getLog_desc());
        // The balance is shown as given by the model; the adapter does no arithmetic on points.
        holder.balanceTextView.setText(model.getAccount_balance());
        // is_income "1" adds a plus sign and uses the send-message colour; any other value, null
        // included, is treated as spending with a minus and the red colour, so a change of 20
        // reads "+20" or "-20". The colour is set in both branches because a recycled row keeps
        // its last colour.
        if ("1".equals(model.getIs_income())) {
            holder.changeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.hh_chat_msg_send_normal));
            holder.changeTextView.setText("+" + model.getAccount_change_fees());
        } else {
            holder.changeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.cpb_red));
            holder.changeTextView.setText("-" + model.getAccount_change_fees());
        }
        return convertView;
    }

    /**
     * Holds the five text views that are looked up once at inflation and reused every time the row
     * is bound again.
     */
    private class ViewHolder {
        TextView titleTextView, timeTextView, contentTextView,
                balanceTextView, changeTextView;
    }
}
