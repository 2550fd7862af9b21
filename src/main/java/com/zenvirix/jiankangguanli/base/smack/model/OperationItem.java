/*
 * Holds one operation-menu entry as hint and text. As a KeyProvider, it reports its text as its
 * key.
 */
package com.zenvirix.jiankangguanli.base.smack.model;

import com.zenvirix.jiankangguanli.base.smack.b.KeyProvider;

public class OperationItem implements KeyProvider {
    private String hint;
    private String text;

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Items with equal text report equal keys.
     */
    @Override
    public String getKey() {
        return text;
    }
}
