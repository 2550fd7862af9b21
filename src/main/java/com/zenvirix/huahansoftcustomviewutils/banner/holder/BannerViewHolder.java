package com.zenvirix.huahansoftcustomviewutils.banner.holder;

import android.content.Context;
import android.view.View;

/**
 * Makes and fills the view of one banner page. createView runs once per page, then bindView
 * with that page's data.
 */
public interface BannerViewHolder<T> {

    View createView(Context context);

    void bindView(Context context, int position, T data);
}
