package com.zenvirix.jiankangguanli.base.shopcar.callback;

import com.huahan.hhbaseutils.ui.HHActivity;

/**
 * Empty base type. It only constrains T to an HHActivity subtype.
 */
public abstract class BaseActivityHolder<T extends HHActivity> {
}
