/*
 * Binds a sectioned home list. Header rows show the section title and make the "more" area
 * clickable. Item rows show one product from item.t: its logo, name, description, view count and
 * borrowing ranges, plus an apply button. Clicks are only registered here and are routed to the
 * adapter's item-child click listener.
 */
package com.melsaria.luckykoi.adapter;

import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsaria.luckykoi.R;
import com.melsaria.luckykoi.custom.RoundedImageView;
import com.melsaria.luckykoi.entity.HomeListEntity;

import java.util.List;

public class HomeListAdapter extends BaseSectionQuickAdapter<HomeListEntity> {
    public HomeListAdapter(int layoutResId, int sectionHeadResId, List data) {
        super(layoutResId, sectionHeadResId, data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, HomeListEntity item) {
        helper.setText(R.id.tv_item_home_title, item.header);
        helper.addOnClickListener(R.id.ll_item_home_more);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeListEntity item) {
        // An empty logo shows the placeholder, not the logo of the row this view showed before.
        if (!TextUtils.isEmpty(item.t.getProductLogo()))
            Glide.with(mContext).load(item.t.getProductLogo()).apply(RequestOptions.placeholderOf(R.mipmap.logo)).into((RoundedImageView) helper.getView(R.id.img_item_product));
        else
            Glide.with(mContext).load(R.mipmap.logo).into((RoundedImageView) helper.getView(R.id.img_item_product));
        helper.setText(R.id.tv_item_product_title, item.t.getProductName());
        helper.setText(R.id.tv_item_product_describe, item.t.getShortDescription());
        // The view count is concatenated with an empty string so that it is set as text rather
        // than as an int.
        helper.setText(R.id.tv_item_product_num, item.t.getViewNum() + "");
        // Ranges are built as "min-max", so a product with borrowMoneyMin 500 and borrowMoneyMax
        // 3000 shows "500-3000". The loan-day range below follows the same pattern.
        helper.setText(R.id.tv_item_product_amount, item.t.getBorrowMoneyMin() + "-" + item.t.getBorrowMoneyMax());
        helper.setText(R.id.tv_item_product_deadline, item.t.getLoanDaysMin() + "-" + item.t.getLoanDaysMax());

        helper.addOnClickListener(R.id.btn_item_product_apply);
    }
}
