/*
 * Binds each ShopCarItem to a recycled row and turns taps on the row's check, minus and plus
 * buttons into adapterViewClick calls carrying the row position. The context passed in also serves
 * as the click receiver when it implements AdapterViewClickListener; otherwise taps are ignored.
 * Each row shows a check image based on the item's check state, plus the goods image, name, buy
 * count and a price whose first character is drawn at a fixed 12dp size.
 */
package com.zenvirix.jiankangguanli.base.shopcar;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huahan.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.base.shopcar.model.bean.ShopCarItem;
import com.zenvirix.jiankangguanli.imp.AdapterViewClickListener;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;

import java.util.List;
import com.huahan.hhbaseutils.HHDensityUtils;
import com.huahan.hhbaseutils.HHViewHelper;

/**
 * 购物车商品的适配器
 */
public class ShopCarAdapter extends HHBaseAdapter<ShopCarItem> {
    /**
     * This is null when the context does not implement AdapterViewClickListener, and
     * ItemClickListener checks for that.
     */
    private AdapterViewClickListener listener;

    public ShopCarAdapter(Context context, List<ShopCarItem> list) {
        super(context, list);
        if (context instanceof AdapterViewClickListener) {
            listener = (AdapterViewClickListener) context;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up once per inflated row and kept in a ViewHolder stored as the
        // row's tag, so recycled rows skip the lookups.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.sc_item_shop_car, null);
            holder = new ViewHolder();
            holder.checkStateImage = (ImageView) HHViewHelper.getViewByID(convertView, R.id.img_isc_check_state);
            holder.goodsImage = (ImageView) HHViewHelper.getViewByID(convertView, R.id.img_isc_goods);
            holder.nameText = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_isc_name);
            holder.priceText = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_isc_price);
            holder.buyNumText = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_isc_buy_num);
            holder.numAddImage = (ImageView) HHViewHelper.getViewByID(convertView, R.id.img_isc_num_add);
            holder.numReduceImage = (ImageView) HHViewHelper.getViewByID(convertView, R.id.img_isc_num_reduce);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ShopCarItem item = (ShopCarItem) getList().get(position);

        // Only the string "1" counts as checked; any other value, including null, shows the
        // unchecked image.
        if ("1".equals(item.getCheckState())) {
            holder.checkStateImage.setImageResource(R.drawable.sc_check);
        } else {
            holder.checkStateImage.setImageResource(R.drawable.sc_uncheck);
        }

        ImageLoader.getInstance().loadImage(getContext(), R.drawable.default_img, item.getImageUrl(), holder.goodsImage);
        holder.nameText.setText(item.getName());
        holder.buyNumText.setText(item.getBuyNum());

        // 显示价格
        String priceText = String.format(getContext().getString(R.string.sc_format_price), item.getPrice());
        // The first character of the formatted price gets an absolute size of 12dp, converted to
        // pixels for this screen, while the rest keeps the TextView's own size.
        SpannableString span = new SpannableString(priceText);
        AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(HHDensityUtils.dip2px(getContext(), 12.0F));
        span.setSpan(span1, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.priceText.setText(span);

        // New listeners are created on every bind so that a recycled row reports its current
        // position, not the position it was first built for.
        holder.numReduceImage.setOnClickListener(new ItemClickListener(position));
        holder.numAddImage.setOnClickListener(new ItemClickListener(position));
        holder.checkStateImage.setOnClickListener(new ItemClickListener(position));

        return convertView;
    }

    /**
     * Keeps the position fixed at bind time and forwards the clicked view, so the receiver can
     * tell the three buttons apart by id.
     */
    private class ItemClickListener implements View.OnClickListener {
        int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_isc_check_state:
                case R.id.img_isc_num_reduce:
                case R.id.img_isc_num_add:
                    // The tap is dropped when the constructor found no listener.
                    if (listener != null) {
                        listener.adapterViewClick(position, v);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private class ViewHolder {
        ImageView checkStateImage;
        ImageView goodsImage;
        TextView nameText;
        TextView priceText;
        TextView buyNumText;
        ImageView numAddImage;
        ImageView numReduceImage;
    }
}
