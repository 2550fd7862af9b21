/*
 * Handles taps on banner pages: a user who is not logged in is sent to the login screen, otherwise
 * the topic detail screen opens for the article behind the tapped page.
 */
package com.zenvirix.jiankangguanli.utils.banner;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zenvirix.huahansoftcustomviewutils.banner.view.BannerView;
import com.zenvirix.jiankangguanli.model.comunity.RecommendArticleModel;
import com.zenvirix.jiankangguanli.ui.topic.TopicDetailActivity;
import com.zenvirix.jiankangguanli.ui.user.login.UserLoginMainActivity;
import com.zenvirix.jiankangguanli.utils.UserPrefs;

import java.util.List;

public class BannerItemClickListener implements BannerView.OnBannerClickListener {

    private List<RecommendArticleModel> articles;
    private Context context;

    public BannerItemClickListener(Context context, List<RecommendArticleModel> articles) {
        this.articles = articles;
        this.context = context;
    }

    @Override
    public void onBannerClick(View view, int position) {
        if (!UserPrefs.isLoggedIn(context)) {
            //未登录时跳转到登录页
            Intent intent = new Intent(context, UserLoginMainActivity.class);
            context.startActivity(intent);
        } else {
            // The position indexes the articles list directly, so the list must be in the same
            // order as the banner pages; a position past its end throws IndexOutOfBoundsException.
            RecommendArticleModel articleModel = articles.get(position);
            Intent intent = new Intent(context, TopicDetailActivity.class);
            intent.putExtra("topic_id", articles.get(position).getTopic_id());
            context.startActivity(intent);
        }
    }

}
