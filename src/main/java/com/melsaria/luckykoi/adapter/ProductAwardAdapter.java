/*
 * Binds redeemable award products: image, name, a row of star icons built from the rating, remark,
 * the credits required and a count. The award button is wired for child clicks.
 */
package com.melsaria.luckykoi.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsaria.luckykoi.R;
import com.melsaria.luckykoi.custom.RoundedImageView;
import com.melsaria.luckykoi.entity.AwardEntity;

import java.util.Random;

public class ProductAwardAdapter extends BaseQuickAdapter<AwardEntity> {
    public ProductAwardAdapter() {
        super(R.layout.item_product_exchange);
    }

    @Override
    protected void convert(BaseViewHolder helper, AwardEntity item) {
        if (!TextUtils.isEmpty(item.getTableImage()))
            Glide.with(mContext).load(item.getTableImage()).apply(RequestOptions.placeholderOf(R.mipmap.logo)).into((RoundedImageView) helper.getView(R.id.img_item_product));
        helper.setText(R.id.tv_item_product_title, item.getTableName());

        // Ratings are rounded up to whole icons. A rating of 3.3 gives 3 plus a fraction of about
        // 0.3, so four icons are drawn and the last is a half. A rating of 3.7 also gives four
        // icons, all full, and 4.0 gives four full icons.
        int starCount = (int) item.getStars();
        float fraction = item.getStars() - starCount;
        if (fraction > 0) starCount += 1;
        LinearLayout linearLayout = helper.getView(R.id.ll_item_product_star);
        // The star row is cleared first, because a recycled view would otherwise keep the previous
        // row's icons and add more to them.
        linearLayout.removeAllViews();
        for (int i = 0; i < starCount; i++) {
            // Inflating against the row with attachToRoot false gives each star the row's layout
            // params, without attaching it before the addView call below.
            ImageView imageView = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.item_star, linearLayout, false);
            if (i == starCount - 1 && fraction > 0 && fraction <= 0.5) {
                imageView.setImageResource(R.mipmap.star_red_half);
            } else
                imageView.setImageResource(R.mipmap.star_red);
            linearLayout.addView(imageView);
        }

        helper.setText(R.id.tv_item_product_describe, item.getRemark());
        helper.setText(R.id.tv_item_product_bp, item.getExchangeCredits() + "");
        // As in the home award list, this shows a fresh value from 15 to 19 on every bind.
        helper.setText(R.id.tv_item_product_num, new Random().nextInt(5) + 15 + "");

        helper.addOnClickListener(R.id.btn_item_product_award);
    }
}
