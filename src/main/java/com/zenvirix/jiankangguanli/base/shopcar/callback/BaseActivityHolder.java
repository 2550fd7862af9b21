package com.zenvirix.jiankangguanli.base.shopcar.callback;

import com.huahan.hhbaseutils.ui.HHBaseActivity;

/**
 * Empty base type. It only constrains T to an HHBaseActivity subtype.
 */
public abstract class BaseActivityHolder<T extends HHBaseActivity> {
}
