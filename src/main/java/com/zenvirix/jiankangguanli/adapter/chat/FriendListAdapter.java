/*
 * Shows a ranked friend list in which each row has a rank badge or number, avatar, display name,
 * step count, praise count and follow button. getView reuses rows through a ViewHolder and
 * restyles each part on every bind. Rank comes from list position alone, so the list must already
 * be in ranking order. Taps on the avatar, name, praise or follow view are sent to an
 * AdapterViewClickListener with the row position. The type field decides whether the praise view
 * is shown.
 */
package com.zenvirix.jiankangguanli.adapter.chat;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huahan.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.imp.AdapterViewClickListener;
import com.zenvirix.jiankangguanli.model.chat.FriendListMyModel;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;
import com.zenvirix.jiankangguanli.utils.UserPrefs;

import java.util.List;
import com.huahan.hhbaseutils.HHViewHelper;

public class FriendListAdapter extends HHBaseAdapter<FriendListMyModel> {
    /**
     * Only 1 shows the praise view; the default 0 and any other value hide it.
     */
    private int type = 0;
    private AdapterViewClickListener listener;

    public FriendListAdapter(Context context, List<FriendListMyModel> list) {
        super(context, list);
    }

    public void setListener(AdapterViewClickListener listener) {
        this.listener = listener;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_friend_list, null);
            holder.numTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_item_friend_list_num);
            holder.nameTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_item_friend_list_name);
            holder.stepTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_item_friend_list_step_num);
            holder.followTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_item_friend_list_follow);
            holder.praiseTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_item_friend_list_praise);
            holder.imageView = (ImageView) HHViewHelper.getViewByID(convertView, R.id.img_item_friend_list_head);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FriendListMyModel friendListModel = getList().get(position);
        ImageLoader.getInstance().loadCircleImage(getContext(),R.drawable.default_head_circle,friendListModel.getHead_img(),holder.imageView);
        // A remark is used in place of the nickname when present. Either one is cut when longer
        // than 11 characters to its first 10 plus "...". A 12-character name shows 10 characters
        // and the dots, while an 11-character name is shown whole. With neither present, the text
        // is cleared so a recycled row shows no old name.
        if (TextUtils.isEmpty(friendListModel.getRemarks())) {
            if (!TextUtils.isEmpty(friendListModel.getNick_name())) {
                if (friendListModel.getNick_name().length() > 11) {
                    holder.nameTextView.setText(friendListModel.getNick_name().substring(0, 10) + "...");
                } else {
                    holder.nameTextView.setText(friendListModel.getNick_name());
                }
            } else {
                holder.nameTextView.setText("");
            }

        } else {
            if (!TextUtils.isEmpty(friendListModel.getRemarks())) {
                if (friendListModel.getRemarks().length() > 11) {
                    holder.nameTextView.setText(friendListModel.getRemarks().substring(0, 10) + "...");
                } else {
                    holder.nameTextView.setText(friendListModel.getRemarks());
                }
            }

        }
        // The step count is joined directly to the localized step unit, with no space added.
        holder.stepTextView.setText(friendListModel.getStep_number() + getContext().getString(R.string.step));
        holder.praiseTextView.setText(friendListModel.getPraise_count());
        // The first three positions use badge images and empty text. From position 3 on, the text
        // is position + 1, so the fourth row reads "4". Background 0 removes any badge left over
        // from a recycled top-three row.
        if (position == 0) {
            holder.numTextView.setBackgroundResource(R.drawable.ranking_first);
            holder.numTextView.setText("");
        } else if (1 == position) {
            holder.numTextView.setBackgroundResource(R.drawable.ranking_second);
            holder.numTextView.setText("");
        } else if (2 == position) {
            holder.numTextView.setBackgroundResource(R.drawable.ranking_third);
            holder.numTextView.setText("");
        } else {
            holder.numTextView.setText(position + 1 + "");
            holder.numTextView.setBackgroundResource(0);
        }
        // An is_praise of "1" puts the filled icon under the count; any other value uses the
        // outline icon.
        if ("1".equals(friendListModel.getIs_praise())) {
            holder.praiseTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.praised);
        } else {
            holder.praiseTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.praise);
        }
        if (1 == type) {
            holder.praiseTextView.setVisibility(View.VISIBLE);
        } else {
            holder.praiseTextView.setVisibility(View.GONE);
        }
        // A follow state of "1" shows the grey followed label; anything else shows the follow
        // button in the main colour.
        if ("1".equals(friendListModel.getIs_follow())) {
            holder.followTextView.setText(R.string.followed);
            holder.followTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_text));
            holder.followTextView.setBackgroundResource(R.drawable.shape_white_bg_round_90);
        } else {
            holder.followTextView.setText(R.string.follow);
            holder.followTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.main_color));
            holder.followTextView.setBackgroundResource(R.drawable.shape_white_main_round_90);
        }
        // The follow button is hidden on the signed-in user's own row, found by comparing the
        // stored user id with the row's puser_id. It is shown again on every other row, because a
        // recycled view may have been hidden.
        if (UserPrefs.getUserId(getContext()).equals(friendListModel.getPuser_id())) {
            holder.followTextView.setVisibility(View.GONE);
        } else {
            holder.followTextView.setVisibility(View.VISIBLE);
        }
        // All four views report the same position, and the receiver tells them apart by the
        // clicked view.
        holder.imageView.setOnClickListener(new MyClickListener(position));
        holder.praiseTextView.setOnClickListener(new MyClickListener(position));
        holder.followTextView.setOnClickListener(new MyClickListener(position));
        holder.nameTextView.setOnClickListener(new MyClickListener(position));
        return convertView;
    }

    private class ViewHolder {
        TextView numTextView, nameTextView, stepTextView, followTextView, praiseTextView;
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
