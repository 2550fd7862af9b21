/*
 * Holds a message tag made of an integer type and a string value, plus a combined string key. `of`
 * builds a tag and derives its key from the type followed by the value. `parse` reverses this by
 * splitting a key back into a type and a value.
 */
package com.zenvirix.jiankangguanli.base.smack.model;

import android.text.TextUtils;

public class MessageTag {
    private int type;
    private String key;
    private String value;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * The key is the decimal type immediately followed by the value. For example, type 3 with
     * value "x" starts its key with "3".
     */
    public static MessageTag of(int tag, String value) {
        MessageTag messageTag = new MessageTag();
        messageTag.setType(tag);
        messageTag.setValue(value);
        messageTag.setKey(tag + "" + value);
        return messageTag;
    }

    /**
     * Returns null for a null or empty key. It also returns null when the first piece of the split
     * key is not an integer.
     */
    public static MessageTag parse(String key) {
        if (!TextUtils.isEmpty(key) && key.contains("")) {
            MessageTag tag = new MessageTag();
            if (key.contains("")) {
                String[] strArr = key.split("");
                // The value is set before the type is parsed, but the half-filled tag is dropped
                // when the type parse fails.
                tag.setValue(strArr[1]);
                try {
                    tag.setType(Integer.valueOf(strArr[0]));
                    return tag;
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
        return null;
    }

}
