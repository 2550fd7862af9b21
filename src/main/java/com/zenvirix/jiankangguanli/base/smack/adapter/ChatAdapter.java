/*
 * Shows a chat conversation in a list, one row per SelectableMessage, using a received or a sent
 * row layout chosen by message direction. getView inflates a row and its ChatViewHolder once, then
 * bindRow fills the shared parts (time stamp, notice text, selection checkbox, avatar) and swaps
 * in a text, image or voice content view. Rows call back into the adapter through notifyRevoke and
 * selectItem, which forward to the MessageActionListener given to setOnItemHandlerListener.
 * selectItem also turns on multi-select mode, which bindHeader reads on every bind.
 */
package com.zenvirix.jiankangguanli.base.smack.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltabex.lib.imsmacklib.message.HMMessage;
import com.veltabex.lib.imsmacklib.message.TargetInfo;
import com.veltabex.lib.imsmacklib.message.body.NoticeBody;
import com.veltabex.lib.imsmacklib.util.ParseUtils;
import com.huahan.hhbaseutils.DateUtil;
import com.huahan.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.base.smack.model.SelectableMessage;
import com.zenvirix.jiankangguanli.base.smack.util.TimeUtil;
import com.zenvirix.jiankangguanli.base.smack.view.BaseChatRowImage;
import com.zenvirix.jiankangguanli.base.smack.view.BaseChatRowText;
import com.zenvirix.jiankangguanli.base.smack.view.BaseChatRowVoice;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;

import java.util.Date;
import java.util.List;
import com.huahan.hhbaseutils.HHViewHelper;

public class ChatAdapter extends HHBaseAdapter<SelectableMessage> {

    private MessageActionListener itemListener; // 条目的子控件的点击监听事件
    private boolean selectionMode = false;  //是否进入多选的状态

    /**
     * Supplies avatar and sex for received messages in conversation type 0; selfUser does so for
     * sent ones and is also handed to each content row.
     */
    private TargetInfo messageManager;
    private TargetInfo selfUser;

    /**
     * Goes through getChatItem, so a position at or past the end yields null instead of throwing.
     */
    @Override
    public Object getItem(int position) {
        return getChatItem(position);
    }

    public ChatAdapter(Context context, List<SelectableMessage> list,
                       TargetInfo messageManager, TargetInfo user) {
        super(context, list);
        this.messageManager = messageManager;
        this.selfUser = user;
    }

    /**
     * 设置点击监听
     *
     * @param listener
     */
    public void setOnItemHandlerListener(MessageActionListener listener) {
        this.itemListener = listener;
    }

    /**
     * Every call site in this adapter checks for a null listener first, so none of these fire
     * before setOnItemHandlerListener is called.
     */
    public interface MessageActionListener {
        /**
         * @param msgId 转发和重发的消息
         */
        void onRevoke(HMMessage msgId);

        /**
         * @param holder
         * @param position 更多选项被点击
         */
        void onMoreClicked(ChatViewHolder holder, int position);

        /**
         * @param msgId 选择某条消息时
         */
        void onSelectMessage(HMMessage msgId);
    }

    /**
     * ListView requires each value from getItemViewType to lie between 0 and this count minus 1,
     * so the direction values returned must fall in that range.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Using the direction value as the type means a recycled convertView always already has the
     * matching received or sent layout.
     */
    @Override
    public int getItemViewType(int position) {
        return getList().get(position).getMessage().getDirection().getValue();
    }

    /**
     * A recycled row keeps its holder in the tag and is fully rebound, which is why the bind steps
     * set each visibility both ways.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createRowView(position);
        }
        bindRow(convertView, position, getList().get(position));
        return convertView;
    }

    /**
     * Turns the view type back into a direction, inflates the matching layout and caches its child
     * views in a ChatViewHolder stored as the view's tag, which bindRow reads back.
     */
    private View createRowView(int index) {

        // 根据viewType来创建合适的rowView
        HMMessage.Direction direction = HMMessage.Direction.setValue(getItemViewType(index));
        View view = null;
        // 收消息
        if (direction == HMMessage.Direction.RECEIVE) {
            view = View.inflate(getContext(), R.layout.smack_item_base_chat_receive_new, null);
        }
        // 发消息
        else if (direction == HMMessage.Direction.SEND) {
            view = View.inflate(getContext(), R.layout.smack_item_base_chat_send_new, null);
        }

        ChatViewHolder holder = new ChatViewHolder();
        holder.timeView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_chat_time);
        holder.promptView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_chat_prompt);
        holder.bottomLayout = (LinearLayout) HHViewHelper.getViewByID(view, R.id.ll_chat_bottom);
        holder.avatarView = (ImageView) HHViewHelper.getViewByID(view, R.id.iv_chat_head);
        holder.userInfoLayout = (LinearLayout) HHViewHelper.getViewByID(view, R.id.ll_chat_user_info);
        holder.contentLayout = (LinearLayout) HHViewHelper.getViewByID(view, R.id.ll_chat_content);
        holder.positionView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_chat_position);
        holder.nameView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_chat_name);
        holder.moreButton = (ImageView) HHViewHelper.getViewByID(view, R.id.iv_chat_more);
        view.setTag(holder);
        return view;
    }

    /**
     * The content area is emptied on every bind so a recycled row does not keep the previous
     * message's content; types other than 0, 1 and 2 leave it empty. Each content row gets the
     * position and this adapter rather than the message itself.
     */
    private void bindRow(View convertView, int position, SelectableMessage chatItem) {
        ChatViewHolder holder = (ChatViewHolder) convertView.getTag();
        HMMessage message = getList().get(position).getMessage();
        bindHeader(holder, position);
        holder.contentLayout.removeAllViews();
        switch (message.getMsgType()) {
            case 0: // 文本
                holder.contentLayout.addView(new BaseChatRowText(getContext(), position, selfUser, this));
                break;
            case 1: // 图片
                holder.contentLayout.addView(new BaseChatRowImage(getContext(), position, selfUser, this));
                break;
            case 2: // 语音
                holder.contentLayout.addView(new BaseChatRowVoice(getContext(), position, selfUser, this));
                break;
            default:
                break;
        }
    }

    /**
     * 设置通用的部件
     *
     * @param holder
     * @param position
     */
    private void bindHeader(ChatViewHolder holder, int position) {

        SelectableMessage chatItem = getList().get(position);
        HMMessage message = chatItem.getMessage();
        // 设置间隔展示时间
        if (showTimeHeader(position)) {
            // The stamp appears on the first row and wherever isWithinTimeGap says this message is
            // too far from the previous one, so messages close in time share one header.
            holder.timeView.setVisibility(View.VISIBLE);
            holder.timeView.setText(TimeUtil.formatTime(getContext(), message.getMsgTime()));
        } else {
            holder.timeView.setVisibility(View.GONE);
        }

        // Type 11 is handled as a notice whose body is a NoticeBody: the centered prompt replaces
        // the bubble area, and notice type 1 sets its text and clears the prompt's drawables.
        if (11 == message.getMsgType()) {
            holder.promptView.setVisibility(View.VISIBLE);
            holder.bottomLayout.setVisibility(View.GONE);
            NoticeBody noticeBody = (NoticeBody) message.getBody();
            int nType = noticeBody.getType();
            if (1 == nType) {
                holder.promptView.setText(noticeBody.getContent());
                holder.promptView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else {
            holder.promptView.setVisibility(View.GONE);
            holder.bottomLayout.setVisibility(View.VISIBLE);
            // 展示多选复选框， 如果是已经选中的条目设置为选中
            if (selectionMode) {
                // In selection mode the more button acts as a checkbox whose image follows the
                // item's selected flag; its taps go to onMoreClicked with this holder and
                // position.
                holder.moreButton.setVisibility(View.VISIBLE);
                // 设置多选的点击监听
                holder.moreButton.setOnClickListener(new ChatRowClickListener(holder, position));
                if (chatItem.isSelected()) {
                    holder.moreButton.setImageResource(R.drawable.t_default_address_select);
                } else {
                    holder.moreButton.setImageResource(R.drawable.t_default_address);
                }
            } else {
                holder.moreButton.setVisibility(View.GONE);
            }

            // Conversation type 0 loads the avatar from selfUser for sent messages and from
            // messageManager otherwise, and hides the user-info layout while keeping its space.
            switch (message.getConversationType()) {
                case 0:
                    holder.userInfoLayout.setVisibility(View.INVISIBLE);
                    if (message.getDirection() == HMMessage.Direction.SEND) {
                        // 设置本人头像
                        loadAvatar(holder.avatarView, selfUser.getAvatar(), selfUser.getSex());
                    }
                    // 接收消息时设置
                    else {
                        // 加载对方头像
                        loadAvatar(holder.avatarView, messageManager.getAvatar(), messageManager.getSex());
                    }
                    break;
                default:
                    break;
            }
            holder.avatarView.setOnClickListener(new ChatRowClickListener(message));
        }
    }

    private void loadAvatar(ImageView view, String uUrl, String sex) {
        ImageLoader.getInstance().loadCircleImage(
                getContext(), R.drawable.default_img_circle, uUrl, view);
    }

    /**
     * 是否展示消息间隔时间, 分组显示消息就要靠这个了
     *
     * @param position
     * @return
     */
    private boolean showTimeHeader(int position) {
        // Position 0 short-circuits, so isWithinTimeGap never reads index -1.
        return position == 0 || !isWithinTimeGap(position);
    }

    /**
     * 判断和上条消息的时间距离, 如果在相同的区间就合并展示, 毫秒为单位
     * <=3分钟也归为同组
     *
     * @param position
     * @return
     */
    private boolean isWithinTimeGap(int position) {
        // Each msgTime is read first as epoch milliseconds; a parse result of 0 falls back to the
        // "yyyy-MM-dd HH:mm:ss SSS" format. If either side cannot be parsed the rows count as one
        // group and no header is shown. Example: previous 1,000,000 and current 1,180,000 differ
        // by 180,000 ms and share a header, while 1,180,001 starts a new one.
        String currentStringTime = getList().get(position).getMessage().getMsgTime();
        long mmCurrentTime = ParseUtils.parseLong(currentStringTime, 0);
        Date currentDate = null;
        if (0 != mmCurrentTime) {
            currentDate = new Date(mmCurrentTime);
        } else {
            currentDate = DateUtil.parseDate(currentStringTime, "yyyy-MM-dd HH:mm:ss SSS");
        }
        String lastStringTime = getList().get(position - 1).getMessage().getMsgTime();
        long mmLastTime = ParseUtils.parseLong(lastStringTime, 0);
        Date lastDate = null;
        if (0 != mmLastTime) {
            lastDate = new Date(mmLastTime);
        } else {
            lastDate = DateUtil.parseDate(lastStringTime, "yyyy-MM-dd HH:mm:ss SSS");
        }
        return currentDate == null || lastDate == null || (currentDate.getTime() - lastDate.getTime()) <= 180000;
    }

    /**
     * 通知撤回和重发
     */
    public void notifyRevoke(HMMessage message) {
        // MessageLongClickHandler's resend action reaches the listener's onRevoke through here.
        if (itemListener != null) {
            itemListener.onRevoke(message);
        }
    }

    /**
     * @param position 通知多选的第position个被选中
     */
    public void selectItem(int position) {
        // Does nothing without a listener; otherwise reports the message, turns on selection mode,
        // marks the item and refreshes so the visible rows rebind and show their checkboxes.
        if (itemListener != null) {
            SelectableMessage item = getChatItem(position);
            itemListener.onSelectMessage(item.getMessage());
            selectionMode = true;
            item.setSelected(true);
            notifyDataSetChanged();
        }
    }

    /**
     * Changes only the flag: rows show or hide their checkboxes after the next refresh, and items'
     * selected flags are left as they are.
     */
    public void setSelectionMode(boolean flag) {
        selectionMode = flag;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Scans from the last row to the first, so with duplicate ids the latest index wins; returns
     * -1 when nothing matches or the list is empty.
     */
    public int indexOfMessage(String msgId) {
        int i = getCount();
        for (; i-- > 0; ) {
            if (getMessageId(i).equals(msgId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null when the list is missing or the position is at or past its end; getChatItem
     * follows the same rule.
     */
    public String getMessageId(int position) {
        if (getList() != null && position < getList().size()) {
            return getList().get(position).getMessage().getMsgId();
        }
        return null;
    }

    public SelectableMessage getChatItem(int position) {
        if (getList() != null && position < getList().size()) {
            return getList().get(position);
        }
        return null;
    }

    /**
     * These add, insert and remove helpers only change the backing list, so the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void addItem(SelectableMessage selectableMessage) {
        getList().add(selectableMessage);
    }

    public void insertItem(SelectableMessage selectableMessage, int position) {
        getList().add(position, selectableMessage);
    }

    public void removeItem(int position) {
        getList().remove(position);
    }

    /**
     * Filled once in createRowView and reused on each bind; moreButton is public so a listener
     * that receives the holder can reach it.
     */
    public class ChatViewHolder {
        TextView timeView;//展示时间
        TextView promptView;    //系统消息文字 － 撤回消息
        LinearLayout bottomLayout;//除了系统消息之外的所有其他项都有的底部layout
        ImageView avatarView;   //用户头像
        LinearLayout userInfoLayout;    //显示用户名或位置的layout
        TextView positionView;  //显示位置
        TextView nameView;  //显示名称
        LinearLayout contentLayout; //显示内容的Layout
        public ImageView moreButton;    //复选框
    }

    /**
     * Built either with a message for the avatar or with a holder and position for the selection
     * button; onClick tells the two apart by the clicked view's id, so each constructor must be
     * paired with its matching view.
     */
    private class ChatRowClickListener implements View.OnClickListener {

        private ChatViewHolder holder;
        private int position;
        private HMMessage message;

        public ChatRowClickListener(HMMessage message) {
            this.message = message;
        }

        public ChatRowClickListener(ChatViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_chat_head:
                    if (this.message.getDirection() != HMMessage.Direction.SEND) {
                        switch (message.getConversationType()) {
                            default:
                                break;
                        }
                    }
                    break;
                case R.id.iv_chat_more:
                    if (itemListener != null) {
                        itemListener.onMoreClicked(holder, position);
                    }
                    break;
            }
        }
    }
}
