/*
 * Shows people either as search results or as friend requests, using one row layout with a name,
 * avatar and two buttons. The type field chooses the mode. Mode 1 shows only an add button, styled
 * by is_add. Any other mode styles both buttons from deal_state. getView reuses rows through a
 * ViewHolder. Taps on either button go to the listener with the row position and the tapped view.
 */
package com.zenvirix.jiankangguanli.adapter.chat;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huahan.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.imp.AdapterViewClickListener;
import com.zenvirix.jiankangguanli.model.chat.SearchFriendListModel;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;

import java.util.List;
import com.huahan.hhbaseutils.HHViewHelper;

public class SearchFriendListAdapter extends HHBaseAdapter<SearchFriendListModel> {
    /**
     * 1 selects the search mode with an add button; any other value selects request handling keyed
     * on deal_state.
     */
    private int type = 0;
    private AdapterViewClickListener listener;

    public SearchFriendListAdapter(Context context, List<SearchFriendListModel> list) {
        super(context, list);
    }

    /**
     * Sets the click receiver and the mode together. The type is read on each bind, so rows bound
     * before this call use mode 0.
     */
    public void setType(AdapterViewClickListener listener, int type) {
        this.listener = listener;
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_search_friend_list, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) HHViewHelper.getViewByID(convertView, R.id.img_item_search_friend);
            holder.nameTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_item_search_friend_name);
            holder.leftTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_item_search_friend_left_btn);
            holder.rightTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_item_search_friend_right_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SearchFriendListModel friendListModel = getList().get(position);
        ImageLoader.getInstance().loadRoundedImage(getContext(), R.drawable.default_head_round, friendListModel.getHead_img(), holder.imageView);
        holder.nameTextView.setText(friendListModel.getNick_name());
        // In mode 1 only the left button is used. It shows add, or a grey already-added label on
        // white when is_add is "1". The right button is hidden.
        if (1 == type) {
            holder.leftTextView.setVisibility(View.VISIBLE);
            holder.rightTextView.setVisibility(View.GONE);
            holder.leftTextView.setText(R.string.add);

            if ("1".equals(friendListModel.getIs_add())) {
                holder.leftTextView.setText(R.string.is_add);
                holder.leftTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_text));
                holder.leftTextView.setBackgroundResource(R.color.white);
            } else {
                holder.leftTextView.setText(R.string.add);
                holder.leftTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.black_text));
                holder.leftTextView.setBackgroundResource(R.drawable.shape_w_gray_round_5);
            }
        } else {
            // Outside mode 1, deal_state drives the buttons. "0" is pending and shows both, with
            // the left one as refuse. "1" and "2" show a grey agreed or refused label and hide the
            // right button. Any other value, including null, hides both buttons.
            if ("0".equals(friendListModel.getDeal_state())) {
                // Both buttons are made visible again because a recycled row may have had them
                // hidden by an unknown state.
                holder.rightTextView.setVisibility(View.VISIBLE);
                holder.leftTextView.setVisibility(View.VISIBLE);
                holder.leftTextView.setText(R.string.refuse);
                holder.leftTextView.setBackgroundResource(R.drawable.shape_w_gray_round_5);
                holder.leftTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.black_text));
            } else if ("1".equals(friendListModel.getDeal_state())) {
                holder.leftTextView.setText(R.string.is_agree);
                holder.leftTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_text));
                holder.leftTextView.setBackgroundResource(R.color.white);
                holder.rightTextView.setVisibility(View.GONE);
            } else if ("2".equals(friendListModel.getDeal_state())) {
                holder.leftTextView.setText(R.string.is_refuse);
                holder.leftTextView.setBackgroundResource(R.color.white);
                holder.leftTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_text));
                holder.rightTextView.setVisibility(View.GONE);
            } else {
                holder.rightTextView.setVisibility(View.GONE);
                holder.leftTextView.setVisibility(View.GONE);
            }
        }
        // Both buttons report this row's position, and the receiver tells them apart by the
        // clicked view. Taps are ignored while no listener is set.
        holder.leftTextView.setOnClickListener(new MyClickListener(position));
        holder.rightTextView.setOnClickListener(new MyClickListener(position));
        return convertView;
    }

    private class ViewHolder {
        TextView nameTextView, leftTextView, rightTextView;
        ImageView imageView;
    }

    private class MyClickListener implements View.OnClickListener {
        int posi;

        public MyClickListener(int posi) {
            this.posi = posi;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.adapterViewClick(posi, v);
            }
        }
    }
}
