/*
 * Keeps the string keys of registered chat screens, one entry per distinct key in registration
 * order, and hands them back parsed as MessageTag objects.
 */
package com.zenvirix.jiankangguanli.base.smack.c;

import android.content.Context;
import android.content.ContextWrapper;

import com.zenvirix.jiankangguanli.base.smack.model.MessageTag;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 聊天界面注册表
 */
public class ChatRegistry extends ContextWrapper {

	private static ChatRegistry instance;

	private List<String> keys = new ArrayList<>();

	public static void init(Context context) {
		if (instance == null) {
			instance = new ChatRegistry(context);
		}
	}

	/**
	 * Null until init has run once; later init calls keep the first instance.
	 */
	public static ChatRegistry getInstance() {
		return instance;
	}

	public ChatRegistry(Context context) {
		super(context);
	}

	public void register(MessageTag tag) {
		if (tag == null || this.keys.contains(tag.getKey())) {
			return;
		}
		this.keys.add(tag.getKey());
	}

	public void unregister(MessageTag tag) {
		if (tag == null || this.keys.size() <= 0) {
			return;
		}
		this.keys.remove(tag.getKey());
	}

	/**
	 * Builds a new list on each call, so callers can't change the registry through it.
	 */
	public List<MessageTag> getOpenChats() {
		ArrayList<MessageTag> chatKeys = new ArrayList<MessageTag>();
		int size = this.keys.size();
		if (size <= 0) {
			return chatKeys;
		}
		for (int i = 0; i < size; i++) {
			MessageTag tag = MessageTag.parse(this.keys.get(i));
			chatKeys.add(tag);
		}

		return chatKeys;
	}

}
