/*
 * Shows recommended article classes in a RecyclerView as rounded images with the class name,
 * reusing the hot label item layout and its view ids. The adapter listens to clicks on both the
 * item root and the image. Binding stores the row position in each view's tag, and onClick parses
 * it back to pick the model and open the article detail screen. Users who are not logged in are
 * sent to the login screen instead.
 */
package com.zenvirix.jiankangguanli.adapter.community;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huahan.hhbaseutils.LogUtils;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.model.comunity.RecommendClassModel;
import com.zenvirix.jiankangguanli.ui.topic.RecommendArticleDetailActivity;
import com.zenvirix.jiankangguanli.ui.user.login.UserLoginMainActivity;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;
import com.zenvirix.jiankangguanli.utils.NumberUtils;
import com.zenvirix.jiankangguanli.utils.UserPrefs;

import java.util.ArrayList;
import com.huahan.hhbaseutils.HHDensityUtils;
import com.huahan.hhbaseutils.HHViewHelper;

/**
 * 社区推荐文件适配器
 */
public class CommunityRecommendArticleGalleryAdapter extends RecyclerView.Adapter implements View.OnClickListener {
	
	/**
	 * Shared with the caller by reference; the positions kept in view tags index into it.
	 */
	private ArrayList<RecommendClassModel> mList;
	
	private Context mContext;
	
	public CommunityRecommendArticleGalleryAdapter(Context context, ArrayList<RecommendClassModel> list){
		mContext = context;
		mList = list;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		
		//默认的布局文件
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_community_list_gallery, viewGroup, false);
		
		// The root click listener is set once per holder; which row it opens depends on the tag
		// written during bind.
		ViewHolder holder = new ViewHolder(view);
		
		//这里调用点击事件:
		view.setOnClickListener(this);
		return holder;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		
		ViewHolder holder2 = (ViewHolder) holder;
		
		RecommendClassModel model = mList.get(position);

		//大小
		int imgWidth = HHDensityUtils.dip2px(mContext, 200.0F);
		
		//设置内容
		holder2.labelTextView.setText(model.getTopic_class_name());
		//设置布局参数
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imgWidth, imgWidth*5/8);
		// The image size is fixed at 200dp wide and 5/8 of that tall, for example 600px by 375px
		// at a density of 3.
		holder2.labelImgImageView.setLayoutParams(layoutParams);
		
		//加载图片
		ImageLoader.getInstance().loadRoundedImage(mContext, R.drawable.default_img, model.getBig_img(),
				holder2.labelImgImageView);//圆角
		//设置布局参数
		LinearLayout.LayoutParams lineparams = new LinearLayout.LayoutParams(HHDensityUtils.dip2px(mContext, 10.0F), imgWidth*5/8);
		// The 10dp spacer copies the image height so the gap between cards matches it.
		holder2.lineView.setLayoutParams(lineparams);
				
		holder2.labelImgImageView.setOnClickListener(this);
		//itemView 的点击事件
		holder2.itemView.setTag(position);
		// Both clickable views get the current position on each bind, since a recycled holder
		// still carries the tag of its previous row.
		holder2.labelImgImageView.setTag(position);

	}
	
	@Override
	public int getItemCount() {
		return mList.size();
	}
	
	//创建ViewHolder
	private class ViewHolder extends RecyclerView.ViewHolder {
		
		//默认显示的 icon、name
		ImageView labelImgImageView;
		TextView labelTextView;
		View lineView;

		public ViewHolder(View itemView) {
			super(itemView);
			
			labelImgImageView = (ImageView) HHViewHelper.getViewByID(itemView, R.id.img_hot_label_image);
			labelTextView = (TextView) HHViewHelper.getViewByID(itemView, R.id.tv_hot_label_text);
			lineView = (View)HHViewHelper.getViewByID(itemView, R.id.v_iv_hot_label_list);
		}
	}

	@Override
	public void onClick(View v) {
		// 判断用户是否登录
		if (!UserPrefs.isLoggedIn(mContext)) {
			// A tap without login opens only the login screen and drops the selected row.
			Intent intent = new Intent(mContext, UserLoginMainActivity.class);
			mContext.startActivity(intent);
		} else {
			// The position is logged only for logged-in taps; a non-numeric tag parses to 0, the
			// first item.
			LogUtils.info("Lyb", "ppos==" + NumberUtils.parseIntOrDefault(v.getTag().toString(), 0));

			Intent intent = new Intent(mContext, RecommendArticleDetailActivity.class);
			// Only one extra is sent: the row's getTopic_label_id value under the key
			// topic_class_id.
			intent.putExtra("topic_class_id", mList.get(NumberUtils.parseIntOrDefault(v.getTag().toString(), 0)).getTopic_label_id());
			mContext.startActivity(intent);
		}
	}
	
}
