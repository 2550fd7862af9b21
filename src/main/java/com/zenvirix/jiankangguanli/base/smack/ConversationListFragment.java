/*
 * Shows the signed-in user's chat conversations as a list and keeps it current from chat-client
 * events. onPageLoad connects with the stored chat account, and initValues loads the saved
 * conversations and registers the chat and connection listeners; onDestroyView removes both
 * listeners. Connection changes become handler messages that processHandlerMsg turns into the load
 * state or the error header. Message events insert, move, update or remove rows through the
 * adapter, and findInsertPosition keeps topped conversations first, each group ordered newest
 * message first. Positions reported by the ListView include the error header and are shifted by
 * its count before reaching the adapter.
 */
package com.zenvirix.jiankangguanli.base.smack;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltabex.lib.imsmacklib.imlib.ImClient;
import com.veltabex.lib.imsmacklib.imlib.callback.ChatListener;
import com.veltabex.lib.imsmacklib.message.HMConversation;
import com.veltabex.lib.imsmacklib.message.HMMessage;
import com.veltabex.lib.imsmacklib.message.TargetInfo;
import com.veltabex.lib.imsmacklib.manager.ChatListenerDispatcher;
import com.veltabex.lib.imsmacklib.model2.ImPackets;
import com.veltabex.lib.imsmacklib.model2.UserAccount;
import com.veltabex.lib.imsmacklib.util.NetworkUtil;
import com.huahan.hhbaseutils.LogUtils;
import com.huahan.hhbaseutils.frag.HHBaseDataFragment;
import com.huahan.hhbaseutils.imp.HHDialogOperListener;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.base.smack.adapter.ConversationAdapter;
import com.zenvirix.jiankangguanli.base.smack.c.ConversationCache;
import com.zenvirix.jiankangguanli.base.smack.c.NotificationHelper;
import com.zenvirix.jiankangguanli.ui.chat.CustomDeseaseDescActivity;
import com.zenvirix.jiankangguanli.utils.DialogHelper;
import com.zenvirix.jiankangguanli.utils.UserPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConversationListFragment extends HHBaseDataFragment implements View.OnClickListener {
	private ListView listView;
	private ConversationAdapter adapter;
	private List<HMConversation> conversations;
	/**
	 * Held in a final field so that onDestroyView removes the same listener instance that
	 * initValues registered.
	 */
	private final MessageEventListener messageEventListener = new MessageEventListener();
	/**
	 * Posts handler messages 4 and 5 instead of touching views itself; processHandlerMsg then
	 * hides or shows the error header.
	 */
	ImClient.ConnectionListener connectionListener = new ImClient.ConnectionListener() {
		@Override
		public void onConnected() {
			sendEmptyHandlerMessage(4);
			//错误页面隐藏
		}

		@Override
		public void onDisconnected() {
			LogUtils.info("zhangsan", "onDisconnected==");
			sendEmptyHandlerMessage(5);//显示错误页面
		}
	};
	private UserAccount imUser;
	private TextView onlineAskView;
	private LinearLayout errorLayout;
	private TextView errorText;

	@Override
	public boolean initOnCreate() {
		setPageTitle(R.string.health_advisor);
		return false;
	}

	@Override
	public void onPageLoad() {
		LogUtils.info("zhangsan","onPageLoad==");
		imUser = UserPrefs.getChatAccount(getPageContext());
		LogUtils.info("zhangsan","onPageLoad===="+imUser);
		ImClient.connect(imUser, new ImClient.BooleanCallback() {
			@Override
			public void onDisconnected() {

			}

			@Override
			public void onSuccess(Boolean success) {
				LogUtils.info("zhangsan","onSuccess==");
				getHandler().sendEmptyMessage(0);
			}

			@Override
			public void onError(ImClient.ErrorCode errorCode) {
				LogUtils.info("zhangsan","onError=="+errorCode);
				getHandler().sendEmptyMessage(1);
			}
		});
	}

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(), R.layout.smack_frag_conversation_list, null);
		listView = getViewByID(view, R.id.listview);
		//  错误提示界面
		View errorLayout1 = View.inflate(getPageContext(), R.layout.smack_include_chat_neterror_item, null);
		onlineAskView = getViewByID(view,R.id.tv_main_chat_online_ask);
		errorLayout = getViewByID(errorLayout1, R.id.ll_parent);
		errorText = getViewByID(errorLayout1, R.id.tv_connect_errormsg);
		// The header is added here, before initValues calls setAdapter, because ListView on older
		// platform releases only accepts headers added before an adapter is set.
		listView.addHeaderView(errorLayout1);
		// Only the inner layout is hidden; the header row itself stays in the list and still
		// counts as a header.
		errorLayout.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void initValues() {
		//初始化adapter
		conversations = new ArrayList<>();
		adapter = new ConversationAdapter(getPageContext(), conversations);
		listView.setAdapter(adapter);

		//增加聊天监听
		ChatListenerDispatcher.getInstance().addListener(messageEventListener);
		//增加连接监听
		ImClient.getInstance().addListener(connectionListener);
		// A null or empty result leaves the list empty and the shared conversation cache
		// unchanged; load errors are only logged.
		ImClient.getInstance().loadConversations(new ImClient.Callback<List<HMConversation>>() {
			@Override
			public void onSuccess(List<HMConversation> list) {
				LogUtils.info("zhangsan","getConversationList==onSuccess==");
				if (list != null && list.size()>0) {
					updateConversationList(list);
					adapter.notifyDataSetChanged();
					ConversationCache.getInstance().setConversations(list);
				}
			}

			@Override
			public void onError(ImClient.ErrorCode errCode) {
				LogUtils.info("zhangsan","getConversationList==onError==");
			}
		});

	}

	@Override
	public void initListeners() {
		onlineAskView.setOnClickListener(this);


		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


				// A tap on the error header is ignored. Example: with one header, list position 3
				// opens the conversation at adapter index 2.
				if (position < listView.getHeaderViewsCount()) {
					return;
				}
				HMConversation conversation = adapter.getConversation(position - listView.getHeaderViewsCount());
				Intent intent = new Intent(getPageContext(), ConversationActivity.class);
				intent.putExtra("chat_type", conversation.getType());
				intent.putExtra("model", new TargetInfo(conversation.getTargetId(), conversation.getName(),conversation.getLoginName(),
						conversation.getAvatar(), "1"));
				startActivity(intent);
			}
		});
		//长摁事件
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				// Returning false leaves a long press on the header unconsumed, so no dialog
				// opens.
				if (position < listView.getHeaderViewsCount()) {
					return false;
				}
				showConversationOperDialog(position - listView.getHeaderViewsCount());
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_main_chat_online_ask://在线咨询
				//在线问诊界面
			Intent intent= new Intent(getPageContext(), CustomDeseaseDescActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	@Override
	public void onDestroyView() {
		ImClient.getInstance().removeListener(connectionListener);
		ChatListenerDispatcher.getInstance().removeListener(messageEventListener);
		super.onDestroyView();
	}

	/**
	 * Receives an adapter index that already excludes the header. Only option 0 acts, asking the
	 * client to remove the conversation; the row is not removed from the adapter here.
	 */
	private void showConversationOperDialog(final int position) {
		DialogHelper.showOperDialog(getPageContext(), R.array.conversation_oper_text, new HHDialogOperListener() {
			@Override
			public void onClick(Dialog dialog, int position0) {
				dialog.dismiss();
				switch (position0) {
					case 0:
						//删除会话
						HMConversation conversation = adapter.getConversation(position);
						ImClient.getInstance().removeMember(conversation.getType(),conversation.getTargetId(),null);
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * 将会话列表合并到适配器数据中
	 *
	 * @param list list集合对象数据
	 */
	private void updateConversationList(List<HMConversation> list) {
		// Merges loaded conversations into the adapter. Unknown ones are appended in list order
		// without calling findInsertPosition, and known ones only take the loaded unread count.
		for (HMConversation conversation : list) {
			int type = conversation.getType();
			String targetId = conversation.getTargetId();
			LogUtils.info("zhangsan","makeUIConversationList=="+type+"=="+targetId);

			int insertPosition = adapter.findPosition(type, targetId);
			if (insertPosition < 0) {
				adapter.addConversation(conversation);
			} else {
				HMConversation old = adapter.getConversation(insertPosition);
				old.setUnreadCount(conversation.getUnreadCount());
			}
		}
	}

	/**
	 * 获取会话在列表中对应的子View
	 */
	private View getItemView(int position) {
		int headerCount = listView.getHeaderViewsCount();
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		// Converts an adapter index into a child index of the ListView, which holds only on-screen
		// rows. Example: one header, first visible position 3 and conversation 5 give child 1 + 5
		// − 3 = 3. Off-screen rows give an index out of range, for which getChildAt returns null.
		position = headerCount + position - firstVisiblePosition;

		return listView.getChildAt(position);
	}

	/**
	 * 查找新的会话的插入位置
	 */
	private int findInsertPosition(HMConversation conversation) {
		// Returns how many leading entries rank ahead of the given conversation, assuming the list
		// is already sorted. A topped conversation passes only topped entries with newer times; an
		// untopped one passes every topped entry plus newer untopped ones. Example: for [T@900,
		// T@500, U@800, U@300], an untopped conversation at 600 passes three entries and stops at
		// U@300, so it returns 3. The comparison is strict, so an entry with an equal time stays
		// behind the new one.
		int insertPosition = 0;
		int size = adapter.getCount();
		for (int i = 0; i < size; i++) {
			if (conversation.isTopped()) {
				if (adapter.getConversation(i).isTopped() &&
						adapter.getConversation(i).getMsgTimeMillis() > conversation.getMsgTimeMillis()) {
					insertPosition++;
				} else {
					break;
				}
			} else {
				if (adapter.getConversation(i).isTopped() ||
						adapter.getConversation(i).getMsgTimeMillis() > conversation.getMsgTimeMillis()) {
					insertPosition++;
				} else {
					break;
				}
			}
		}

		return insertPosition;
	}

	@Override
	public void processHandlerMsg(Message msg) {
		// Codes 0 and 1 come from the connect callback, and codes 4 and 5 come from
		// connectionListener; any other code is ignored.
		switch (msg.what) {
			case 0:
				//登录成功
				changeLoadState(HHLoadState.SUCCESS);
				break;
			case 1://登录失败
				changeLoadState(HHLoadState.SUCCESS);
				break;
			case 4://服务器连接成功
				hideErrorView();
				break;
			case 5://服务器连接断开
				showErrorView();
				break;
		}
	}

	private void hideErrorView() {
		errorLayout.setVisibility(View.GONE);
	}

	private void showErrorView() {
		LogUtils.info("zhangsan", "onConnectionDisconnected==");
		errorLayout.setVisibility(View.VISIBLE);
		// If the network is up the failure is reported as a server connection problem; otherwise
		// the network error text is shown.
		if (NetworkUtil.isNetworkAvailable(getPageContext())) {
			errorText.setText(R.string.hint_openfire_server_connect_no);
		} else {
			errorText.setText(R.string.net_error);
			//显示网络未连接
		}
	}

	/**
	 * 会话事件监听
	 */
	private class MessageEventListener implements ChatListener {
		@Override
		public void onAck(ImPackets.MessageAck ack) {
			// Removes the row matching the ack's conversation type and target; nothing happens if
			// no row matches.
			int position = adapter.findPosition(ack.getConversationType(), ack.getTargetId());
			if (position >= 0) {
				adapter.removeConversation(position);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onPresenceUpdate(final ImPackets.PresenceUpdate presence) {
			LogUtils.info("zhangsan","onEventMessageDelete=="+presence.getMessageIds().size());
			// The position is found before the asynchronous load, and that same index is removed
			// when the load returns.
			final int position = adapter.findPosition(presence.getConversationType(), presence.getTargetId());
			LogUtils.info("zhangsan","onEventMessageDelete==position=="+position);

			if (position >= 0) {
				HMConversation conversation = adapter.getConversation(position);
				LogUtils.info("zhangsan","onEventMessageDelete==conversation=="+conversation.getMsgId());

				for (String messageId : presence.getMessageIds()) {
					LogUtils.info("zhangsan","onEventMessageDelete==messageId=="+messageId);
				}
				// Acts only when the deleted messages include the conversation's latest message.
				// The reloaded conversation replaces the row at its sorted place, and a null
				// result removes the row. Load errors are ignored.
				if (presence.getMessageIds().contains(conversation.getMsgId())) {
					ImClient.getInstance().loadConversation(presence.getConversationType(), presence.getTargetId(),
							new ImClient.Callback<HMConversation>() {
								@Override
								public void onSuccess(HMConversation loaded) {
									if (loaded != null) {
										adapter.removeConversation(position);
										HMConversation newConversation = HMConversation.copyOf(loaded);
										final int insertPosition = findInsertPosition(newConversation);
										adapter.insertConversation(newConversation, insertPosition);
										adapter.notifyDataSetChanged();
									} else {
										adapter.removeConversation(position);
										adapter.notifyDataSetChanged();
									}
								}

								@Override
								public void onError(ImClient.ErrorCode errCode) {

								}
							});
				}
			}
		}

		@Override
		public void onSync(ImPackets.SyncRequest syncRequest) {
			/**
			 * 清空会话的未读消息条数
			 */
			int position = adapter.findPosition(syncRequest.getConversationType(), syncRequest.getTargetId());
			// Clears the unread count and redraws just that row by passing its current child view
			// to getView, instead of refreshing the whole list.
			if (position >= 0) {
				HMConversation conversation = adapter.getConversation(position);
				conversation.setUnreadCount(0);
				adapter.getView(position, getItemView(position), listView);
			}
		}

		@Override
		public void onMessageSent(HMMessage msg) {
			/**
			 * 发送消息事件
			 */
			LogUtils.info("zhangsan","onEventSendMessage=="+msg);
			if (msg != null) {
				// A message for an unknown conversation creates a new row at its sorted position.
				int position = adapter.findPosition(msg.getConversationType(), msg.getTargetId());
				if (position < 0) {
					HMConversation newConversation = HMConversation.fromMessage(msg);
					int insertPosition = findInsertPosition(newConversation);
					adapter.insertConversation(newConversation, insertPosition);
					adapter.notifyDataSetChanged();
				} else {
					HMConversation conversation = adapter.getConversation(position);
					// The row is removed before findInsertPosition so the conversation is not
					// compared with itself. If it lands on its old index, only that row is
					// redrawn; a moved row refreshes the whole list.
					adapter.removeConversation(position);
					conversation.updateFromMessage(msg);
					int targetPosition = findInsertPosition(conversation);
					adapter.insertConversation(conversation, targetPosition);

					if (targetPosition == position) {
						adapter.getView(targetPosition, getItemView(targetPosition), listView);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

		@Override
		public void onMessageFailed(HMMessage msg) {
			/**
			 * 发送消息事件
			 */
			if (msg != null) {
				// Failed sends get the same handling as successful ones, so the row shows the
				// failed message as its latest.
				int position = adapter.findPosition(msg.getConversationType(), msg.getTargetId());
				if (position < 0) {
					HMConversation newConversation = HMConversation.fromMessage(msg);
					int insertPosition = findInsertPosition(newConversation);
					adapter.insertConversation(newConversation, insertPosition);
					adapter.notifyDataSetChanged();
				} else {
					HMConversation conversation = adapter.getConversation(position);
					adapter.removeConversation(position);
					conversation.updateFromMessage(msg);
					int targetPosition = findInsertPosition(conversation);
					adapter.insertConversation(conversation, targetPosition);

					if (targetPosition == position) {
						adapter.getView(targetPosition, getItemView(targetPosition), listView);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

		@Override
		public void onMessagesGrouped(Map<String, List<HMMessage>> groups) {
			/**
			 * 接收离线消息事件，
			 * 消息按会话分组。
			 */
			LogUtils.info("zhangsan","onEventOfflineMessage=="+groups.size());
			for (Map.Entry<String, List<HMMessage>> entry : groups.entrySet()) {
				LogUtils.info("zhangsan","onEventOfflineMessage==key=="+entry.getKey());
				List<HMMessage> messages = entry.getValue();
				// Takes the last message of each group as the newest, so every group must be
				// non-empty; an empty group would make get(-1) throw.
				HMMessage lastMessage = messages.get(messages.size() - 1);
				int position = adapter.findPosition(lastMessage.getConversationType(), lastMessage.getTargetId());
				HMConversation conversation;
				// Turns the visible ListView positions into adapter indices so they can be
				// compared with targetPosition.
				int firstPosition = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
				int lastPosition = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();

				if (position < 0) {
					conversation = HMConversation.fromMessage(lastMessage);
					// A new conversation counts every message in the group as unread. Example: a
					// group of 3 creates a row with 3 unread.
					conversation.setUnreadCount(messages.size());
					int targetPosition = findInsertPosition(conversation);
					adapter.insertConversation(conversation, targetPosition);
					adapter.notifyDataSetChanged();
				} else {
					conversation = adapter.getConversation(position);

					// Groups no newer than the stored message leave the row unchanged, but the
					// notification below is still sent.
					if (lastMessage.getMsgTimeMillis() > conversation.getMsgTimeMillis()) {
						conversation.updateFromMessage(lastMessage);
						int unreadCount = conversation.getUnreadCount();
						// The count is read after updateFromMessage and raised by the group size
						// minus one. Example: a group of 3 adds 2 to whatever count
						// updateFromMessage left.
						unreadCount += messages.size() - 1;
						conversation.setUnreadCount(unreadCount);

						adapter.removeConversation(position);
						int targetPosition = findInsertPosition(conversation);
						adapter.insertConversation(conversation, targetPosition);

						if (targetPosition == position) {
							// A row that keeps its index is redrawn only when it is on screen,
							// since getItemView has no child for off-screen rows.
							if (targetPosition >= firstPosition && targetPosition <= lastPosition) {
								adapter.getView(targetPosition, getItemView(targetPosition), listView);
							}
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				}

				// 通知所有离线消息
				NotificationHelper.getInstance().notifyConversation(conversation);
			}
		}

		@Override
		public void onMessage(HMMessage msg) {
			/**
			 * 接收消息事件
			 */
			if (msg != null) {
				int type = msg.getConversationType();
				String targetId = msg.getTargetId();
				LogUtils.info("zhangsan","onEventReceiveMessage=="+type+"=="+targetId);

				int position = adapter.findPosition(type, targetId);
				HMConversation conversation;
				int firstPosition = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();//可见列表的第一项
				int lastPosition = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();//可见列表的最后一项
				if (position < 0) {
					conversation = HMConversation.fromMessage(msg);
					int targetPosition = findInsertPosition(conversation);
					adapter.insertConversation(conversation, targetPosition);
					adapter.notifyDataSetChanged();
				} else {
					conversation = adapter.getConversation(position);
					// A message no newer than the stored one does not change the row, but a
					// notification is still sent for it.
					if (msg.getMsgTimeMillis() > conversation.getMsgTimeMillis()) {
						conversation.updateFromMessage(msg);
						adapter.removeConversation(position);
						int targetPosition = findInsertPosition(conversation);
						adapter.insertConversation(conversation, targetPosition);

						// A row that keeps its index is redrawn only when the target index falls
						// between the first and last visible positions; a moved row refreshes the list.
						if (targetPosition == position) {
							if (targetPosition >= firstPosition && targetPosition <= lastPosition) {
								adapter.getView(targetPosition, getItemView(targetPosition), listView);
							}
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				}

				// 通知新消息
				NotificationHelper.getInstance().notifyConversation(conversation);
			}
		}

		@Override
		public void onRosterUpdate(final ImPackets.RosterUpdate rosterUpdate) {
			/**
			 * 保存、删除聊天内容草稿，
			 */
			LogUtils.info("zhangsan","onEventSaveTextMessageDraft==");
			// Reloads the conversation first, so every change applied here comes from the loaded
			// copy; a null result or a load error leaves the list unchanged.
			ImClient.getInstance().loadConversation(rosterUpdate.getConversationType(), rosterUpdate.getTargetId(), new ImClient.Callback<HMConversation>() {
				@Override
				public void onSuccess(HMConversation loaded) {
					if (loaded != null) {
						int position = adapter.findPosition(rosterUpdate.getConversationType(), rosterUpdate.getTargetId());
						if (position >= 0) {
							HMConversation conversation = adapter.getConversation(position);
							// The three-part test is true exactly when the event's draft and the
							// row's draft differ, with null and empty counted as equal. Example:
							// an empty draft against "hi" matches the first part; "a" against "b"
							// matches the third.
							if ((TextUtils.isEmpty(rosterUpdate.getDraft()) && !TextUtils.isEmpty(conversation.getDraft())) ||
									(!TextUtils.isEmpty(rosterUpdate.getDraft()) && TextUtils.isEmpty(conversation.getDraft())) ||
									(!TextUtils.isEmpty(rosterUpdate.getDraft()) && !TextUtils.isEmpty(conversation.getDraft()) &&
											!rosterUpdate.getDraft().equals(conversation.getDraft()))) {
								// Only the existing row is refreshed and redrawn; its position is
								// kept even though its content changes.
								conversation.updateFromConversation(loaded);
								adapter.getView(position, getItemView(position), listView);
							}
						} else {
							// A conversation not yet listed is added only when the new draft is
							// non-empty, so clearing a draft never creates a row.
							if (!TextUtils.isEmpty(rosterUpdate.getDraft())) {
								HMConversation newConversation = HMConversation.copyOf(loaded);
								int targetPosition = findInsertPosition(newConversation);
								adapter.insertConversation(newConversation, targetPosition);
								adapter.notifyDataSetChanged();
							}
						}
					}
				}

				@Override
				public void onError(ImClient.ErrorCode errCode) {

				}
			});
		}
	}

}
