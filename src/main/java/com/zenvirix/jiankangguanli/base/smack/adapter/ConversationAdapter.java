/*
 * Renders HMConversation rows for a conversation list and lets callers find, add, insert and
 * remove entries in the backing list. getView inflates a row only when no recycled row is given,
 * and caches its child views in a ViewHolder stored as the row's tag. bindView then refills that
 * holder on every call. It sets the pinned background, avatar, name, a preview chosen by message
 * type, month and day, and an unread badge. setSendState drives the small status label beside the
 * preview.
 */
package com.zenvirix.jiankangguanli.base.smack.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltabex.lib.imsmacklib.message.HMConversation;
import com.veltabex.lib.imsmacklib.message.HMMessage;
import com.huahan.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.base.comment.EmotionUtils;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import com.huahan.hhbaseutils.HHViewHelper;
import com.huahan.hhbaseutils.LogUtils;

public class ConversationAdapter extends HHBaseAdapter<HMConversation> {

    /**
     * Goes through getConversation, so a position at or past the end gives null instead of
     * throwing.
     */
    public Object getItem(int position) {
        return getConversation(position);
    }

    public ConversationAdapter(Context context, List<HMConversation> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no recycled row is available; otherwise the existing row and
        // its tagged ViewHolder are reused and only rebound.
        if (convertView == null) {
            convertView = createViewHolder(position);
        }
        bindView(convertView, position, getList().get(position));
        return convertView;
    }

    private View createViewHolder(int position) {
        View convertView = View.inflate(getContext(), R.layout.smack_item_conversation_list, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.avatar = (ImageView) HHViewHelper.getViewByID(convertView, R.id.img_user_head);
        viewHolder.unreadBadge = HHViewHelper.getViewByID(convertView, R.id.tv_unread_count);
        viewHolder.titleView = HHViewHelper.getViewByID(convertView, R.id.tv_msg_title);
        viewHolder.contentView = HHViewHelper.getViewByID(convertView, R.id.tv_msg_content);
        viewHolder.timeView = HHViewHelper.getViewByID(convertView, R.id.tv_msg_time);
        viewHolder.sendStatusView = HHViewHelper.getViewByID(convertView, R.id.tv_msg_send_state);
        viewHolder.background = HHViewHelper.getViewByID(convertView, R.id.ll_msg_bg);
        // bindView reads the holder back with getTag, so the tag must be set here before any bind.
        convertView.setTag(viewHolder);
        return convertView;
    }

    private void bindView(View convertView, int position, HMConversation info) {
        // Assumes convertView came from createViewHolder; any other view would carry no ViewHolder
        // tag.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        HMConversation mInfo = getList().get(position);
        if (mInfo != null) {
            //根据会话状态切换背景
            if (mInfo.isTopped()) {
                // Both branches set a background, so a recycled row never keeps the previous row's
                // colour: pinned rows get the background colour, others white.
                viewHolder.background.setBackgroundResource(R.color.background);
            } else {
                viewHolder.background.setBackgroundResource(R.color.white);
            }

            // set avatar
            ImageLoader.getInstance().loadRoundedImage(getContext(), R.drawable.default_img_round, mInfo.getAvatar(), viewHolder.avatar);

            //设置用户的名称
            viewHolder.titleView.setText(mInfo.getName());
            LogUtils.info("chat_log", "bindView==" + mInfo.getMsgType());
            //显示消息内容
            switch (mInfo.getMsgType()) {
                case 0:
                    // A non-empty draft takes precedence over the last message: the preview shows
                    // the draft text and the status label shows the draft marker.
                    if (TextUtils.isEmpty(mInfo.getDraft())) {
                        setSendState(viewHolder.sendStatusView, mInfo.getSendState());
                        //显示文本消息
                        com.veltabex.lib.imsmacklib.message.body.TextBody content = (com.veltabex.lib.imsmacklib.message.body.TextBody) mInfo.getContent();
                        EmotionUtils.replaceEmotion(viewHolder.contentView, content.getText(), true);
                    } else {
                        //显示草稿
                        setSendState(viewHolder.sendStatusView, HMMessage.SendState.SEND_NO);
                        EmotionUtils.replaceEmotion(viewHolder.contentView, mInfo.getDraft(), true);
                    }
                    break;
                case 1:
                    setSendState(viewHolder.sendStatusView, mInfo.getSendState());
                    // Image and voice messages show a fixed label instead of their content.
                    viewHolder.contentView.setText(R.string.message_type_image);
                    break;
                case 2:
                    setSendState(viewHolder.sendStatusView, mInfo.getSendState());
                    viewHolder.contentView.setText(R.string.message_type_voice);
                    break;
                case 11:
                    setSendState(viewHolder.sendStatusView, mInfo.getSendState());
                    // Type 11 content is cast to NoticeBody and its content text is shown.
                    com.veltabex.lib.imsmacklib.message.body.NoticeBody content1 = (com.veltabex.lib.imsmacklib.message.body.NoticeBody) mInfo.getContent();
                    LogUtils.info("chat_log", "bindView==" + mInfo.getMsgType());
                    viewHolder.contentView.setText(content1.getContent());
                    break;
                default:
                    break;
            }

            //设置消息的时间
            // The time is epoch milliseconds (the server's version, or the send time). Only month
            // and day are shown.
            String msgTime = new SimpleDateFormat("MM-dd").format(new Date(mInfo.getMsgTimeMillis()));
            viewHolder.timeView.setText(msgTime);

            //设置消息未读的总数
            if (mInfo.getUnreadCount() > 0) {
                viewHolder.unreadBadge.setVisibility(View.VISIBLE);
                // Counts above 99 are capped: 150 shows 99+, 42 shows 42, and 0 hides the badge.
                if (mInfo.getUnreadCount() > 99) {
                    viewHolder.unreadBadge.setText("99+");
                } else {
                    viewHolder.unreadBadge.setText(mInfo.getUnreadCount() + "");
                }
            } else {
                viewHolder.unreadBadge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * SEND hides the label, FAILED and SENDING show only an icon with the text cleared, and
     * SEND_NO shows the draft text with the icon removed. Clearing text and icon in each branch
     * keeps a recycled label from mixing both.
     */
    private void setSendState(TextView tvSendState, HMMessage.SendState sendState) {
        switch (sendState) {
            case SEND:
                tvSendState.setVisibility(View.GONE);
                break;
            case FAILED:
                tvSendState.setVisibility(View.VISIBLE);
                tvSendState.setText("");
                tvSendState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_send_filed_small, 0, 0, 0);
                break;
            case SENDING:
                tvSendState.setVisibility(View.VISIBLE);
                tvSendState.setText("");
                tvSendState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.msg_send_ing, 0, 0, 0);
                break;
            case SEND_NO:
                tvSendState.setVisibility(View.VISIBLE);
                tvSendState.setText(getContext().getString(R.string.message_draft));
                tvSendState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            default:
                break;
        }
    }


    /**
     * Walks from the last index down and returns the index of the last conversation whose type and
     * target id both match. With no match the post-decrement leaves -1: for three rows the loop
     * tests 2, 1, 0, then 0 > 0 fails and count becomes -1.
     */
    public int findPosition(int type, String fromId) {
        int count = getCount();
        while (count-- > 0) {
            if (getConversation(count).getType() == type
                    && getConversation(count).getTargetId().equals(fromId)) {
                break;
            }
        }
        return count;
    }

    public HMConversation getConversation(int position) {
        return getList() != null && position < getList().size() ? getList().get(position) : null;
    }

    /**
     * This method and the next two only change the backing list; none of them triggers a redraw by
     * itself.
     */
    public void addConversation(HMConversation conversation) {
        getList().add(conversation);
    }

    public void insertConversation(HMConversation conversation, int position) {
        getList().add(position, conversation);
    }

    public void removeConversation(int position) {
        getList().remove(position);
    }

    /**
     * Child views of one row, built once in createViewHolder and kept as the row's tag.
     */
    private class ViewHolder {
        ImageView avatar;
        TextView unreadBadge;
        TextView titleView;
        TextView contentView;
        TextView timeView;
        TextView sendStatusView;
        LinearLayout background;
    }
}
