package com.zenvirix.huahansoftcustomviewutils.banner.holder;

/**
 * Gives BannerView a new holder for each page.
 */
public interface BannerHolderCreator {

    BannerViewHolder createViewHolder();
}
