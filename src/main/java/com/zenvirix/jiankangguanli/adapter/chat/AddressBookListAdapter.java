/*
 * Shows an address-book list where each row has an avatar, name, phone number and an add/follow
 * button, with a letter header above each group of rows that share a spell value. getView reuses
 * row views through a ViewHolder and restyles every part on each bind, so a recycled row keeps no
 * stale state. Taps on the add button go to an AdapterViewClickListener with the row position and
 * the tapped view. The listener is looked up only at tap time, so setListerner can be called
 * before or after the list is shown.
 */
package com.zenvirix.jiankangguanli.adapter.chat;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huahan.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.imp.AdapterViewClickListener;
import com.zenvirix.jiankangguanli.model.chat.PhoneListModel;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;

import java.util.List;
import com.huahan.hhbaseutils.HHViewHelper;

public class AddressBookListAdapter extends HHBaseAdapter<PhoneListModel> {
    /**
     * Optional receiver of add-button taps; it is read when the tap happens, so it may be set or
     * replaced after rows are bound.
     */
    AdapterViewClickListener listener;

    public AddressBookListAdapter(Context context, List<PhoneListModel> list) {
        super(context, list);
    }

    public void setListerner(AdapterViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views are looked up once, then stored as the view
        // tag; a recycled row just reads that tag back.
        if (null == convertView) {
            convertView = View.inflate(getContext(), R.layout.item_phone_list, null);
            holder = new ViewHolder();
            holder.headImageView = (ImageView) HHViewHelper.getViewByID(convertView, R.id.img_item_phone_list_head);
            holder.indexTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_item_phone_list_index);
            holder.nameTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_item_phone_list_name);
            holder.phoneTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_item_phone_list_phone);
            holder.addTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_item_phone_list_add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PhoneListModel phoneListModel = getList().get(position);
        ImageLoader.getInstance().loadRoundedImage(getContext(),R.drawable.default_head_round,phoneListModel.getHead_img(),holder.headImageView);
        // The header shows on the first row and wherever the spell differs from the row above, so
        // the list is expected to be grouped by spell. For spells A, A, B the header appears at
        // positions 0 and 2 only. Both branches set visibility because a recycled row may carry
        // the other state.
        if (position == 0) {
            holder.indexTextView.setVisibility(View.VISIBLE);
            holder.indexTextView.setText(phoneListModel.getSpell());
        } else {
            if (phoneListModel.getSpell().equals(getList().get(position - 1).getSpell())) {
                holder.indexTextView.setVisibility(View.GONE);
            } else {
                holder.indexTextView.setVisibility(View.VISIBLE);
                holder.indexTextView.setText(phoneListModel.getSpell());
            }
        }
        holder.nameTextView.setText(phoneListModel.getContacts());
        holder.phoneTextView.setText(getContext().getString(R.string.phone_is) + phoneListModel.getUser_phone());
        // An is_add of "1" shows the grey already-followed label on white; any other value,
        // including null, shows the dark follow button.
        if ("1".equals(phoneListModel.getIs_add())) {
            holder.addTextView.setBackgroundResource(R.color.white);
            holder.addTextView.setText(R.string.is_attention);
            holder.addTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_text));
        } else {
            holder.addTextView.setBackgroundResource(R.drawable.shape_w_gray_round_5);
            holder.addTextView.setText(R.string.attention);
            holder.addTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.black_text));
        }
        // A new listener is attached on every bind so a tap reports this row's current position,
        // not the one the recycled view first held.
        holder.addTextView.setOnClickListener(new MyClickListener(position));
        return convertView;
    }

    private class ViewHolder {
        ImageView headImageView;
        TextView indexTextView, nameTextView, phoneTextView, addTextView;
    }

    private class MyClickListener implements View.OnClickListener {
        int posi;

        public MyClickListener(int posi) {
            this.posi = posi;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.adapterViewClick(posi, v);
            }
        }
    }
}
