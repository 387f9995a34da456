/*
 * Binds full product list rows. Each row shows a logo, name, star row, description, view count,
 * and borrowing amount and day ranges, with an apply button wired for child clicks and one tag
 * view per label. The star row and the label row are both cleared before they are rebuilt, so
 * recycled rows don't pile up icons or tags.
 */
package com.melsaria.luckykoi.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsaria.luckykoi.R;
import com.melsaria.luckykoi.custom.RoundedImageView;
import com.melsaria.luckykoi.entity.ProductEntity;

public class ProductListAdapter extends BaseQuickAdapter<ProductEntity> {
    public ProductListAdapter() {
        super(R.layout.item_product_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductEntity item) {
        if (!TextUtils.isEmpty(item.getProductLogo()))
            Glide.with(mContext).load(item.getProductLogo()).apply(RequestOptions.placeholderOf(R.mipmap.logo)).into((RoundedImageView) helper.getView(R.id.img_item_product));
        helper.setText(R.id.tv_item_product_title, item.getProductName());

        //星级
        int starCount = (int) item.getStars();
        // A rating of 2.5 truncates to 2 with a fraction of 0.5, which gives three icons with the
        // last a half, since a fraction at or below 0.5 counts as half. A rating of 2.6 gives
        // three full icons.
        float fraction = item.getStars() - starCount;
        LinearLayout linearLayout = helper.getView(R.id.ll_item_product_star);
        if (fraction > 0) starCount += 1;
        linearLayout.removeAllViews();
        for (int i = 0; i < starCount; i++) {
            ImageView imageView = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.item_star, linearLayout, false);
            if (i == starCount - 1 && fraction > 0 && fraction <= 0.5) {
                imageView.setImageResource(R.mipmap.star_red_half);
            } else
                imageView.setImageResource(R.mipmap.star_red);
            linearLayout.addView(imageView);
        }

        helper.setText(R.id.tv_item_product_describe, item.getShortDescription());
        helper.setText(R.id.tv_item_product_num, item.getViewNum() + "");
        helper.setText(R.id.tv_item_product_amount, item.getBorrowMoneyMin() + "-" + item.getBorrowMoneyMax());
        helper.setText(R.id.tv_item_product_deadline, item.getLoanDaysMin() + "-" + item.getLoanDaysMax());

        helper.addOnClickListener(R.id.btn_item_product_apply);

        //标签text
        LinearLayout labelView = helper.getView(R.id.ll_item_product);
        labelView.removeAllViews();

        // getLabels() is read on every pass and must return a non-null list. An empty list leaves
        // the tag row empty.
        for (int i = 0; i < item.getLabels().size(); i++) {
            // With a null parent the label's root layout params are dropped, so the label takes
            // the tag row's default params when it is added.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_product_list_label, null, false);
            ((TextView) view.findViewById(R.id.tv_item_product_label)).setText(item.getLabels().get(i));

            labelView.addView(view);
        }
    }
}
