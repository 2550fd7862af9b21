/*
 * Lists a user's fans. Each UserFansModel row shows an avatar, nickname and signature, plus a
 * follow button whose text, colour and background reflect the follow state. Rows are recycled
 * through a ViewHolder kept in the view tag. Taps on the follow button report the row position and
 * the button to the AdapterViewClickListener. The adapter does not change the follow state itself.
 */
package com.zenvirix.jiankangguanli.adapter.community;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huahan.hhbaseutils.HHViewHelper;
import com.huahan.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.imp.AdapterViewClickListener;
import com.zenvirix.jiankangguanli.model.comunity.UserFansModel;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;

import java.util.List;

public class UserTopicFansAdapter extends HHBaseAdapter<UserFansModel> {

    private AdapterViewClickListener listener;

    public UserTopicFansAdapter(Context context, List list, AdapterViewClickListener listener) {
        super(context, list);
        this.listener = listener;
    }

    @Override
    public View getView(int i, View v, ViewGroup vg) {
        ViewHolder holder;
        if (v == null) {
            holder = new ViewHolder();
            v = View.inflate(getContext(), R.layout.item_topic_fans, null);
            holder.headImageView = (ImageView) HHViewHelper.getViewByID(v, R.id.img_topic_fans_head);
            holder.nickNameTextView = (TextView) HHViewHelper.getViewByID(v, R.id.tv_topic_fans_name);
            holder.signTextView = (TextView) HHViewHelper.getViewByID(v, R.id.tv_topic_fans_sign);
            holder.followTextView = (TextView) HHViewHelper.getViewByID(v, R.id.tv_topic_fans_follow);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        UserFansModel model = getList().get(i);
        // The avatar is drawn circular, with a default head image as placeholder.
        ImageLoader.getInstance().loadCircleImage(getContext(), R.drawable.default_head_circle, model.getHead_img(), holder.headImageView);
        holder.nickNameTextView.setText(model.getNick_name());
        holder.signTextView.setText(model.getSignature());
        // "0" shows the blue add-follow style, while "1" and "2" show the gray followed and mutual
        // styles. Any other value matches no case and leaves whatever the recycled row showed. A
        // null value throws NullPointerException, because switching on a String calls hashCode.
        switch (model.getIs_follow()) {
            case "0":
                holder.followTextView.setText(R.string.add_follow);
                holder.followTextView.setTextColor(getContext().getResources().getColor(R.color.main_color));
                holder.followTextView.setBackgroundResource(R.drawable.shape_topic_follow_blue_bg);
                break;
            case "1":
                holder.followTextView.setText(R.string.have_follow);
                holder.followTextView.setTextColor(getContext().getResources().getColor(R.color.gray_text));
                holder.followTextView.setBackgroundResource(R.drawable.shape_topic_follow_gray_bg);
                break;
            case "2":
                holder.followTextView.setText(R.string.each_follow);
                holder.followTextView.setTextColor(getContext().getResources().getColor(R.color.gray_text));
                holder.followTextView.setBackgroundResource(R.drawable.shape_topic_follow_gray_bg);
                break;
        }
        // A new listener on each bind keeps the position current when rows are recycled.
        holder.followTextView.setOnClickListener(new MyClickListener(i));
        return v;
    }

    /**
     * Holds the position it was built with; with a null listener, taps do nothing.
     */
    private class MyClickListener implements View.OnClickListener {
        int position;

        private MyClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.adapterViewClick(position, view);
            }
        }
    }

    private class ViewHolder {
        private TextView followTextView;
        private TextView signTextView;
        private TextView nickNameTextView;
        private ImageView headImageView;
    }
}
