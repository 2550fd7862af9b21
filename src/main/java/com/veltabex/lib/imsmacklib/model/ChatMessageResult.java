/*
 * Holds the result of MessageDao.queryTextMessages: the text contents of matching messages, oldest
 * first, and the index of the searched message among them.
 */
package com.veltabex.lib.imsmacklib.model;

import java.util.ArrayList;

/**
 * 文字消息搜索结果对象。
 */
public class ChatMessageResult {
    private int position;//索引
    private ArrayList<String> contents;//文字内容

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ArrayList<String> getContents() {
        return contents;
    }

    public void setContents(ArrayList<String> contents) {
        this.contents = contents;
    }
}
