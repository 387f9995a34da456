/*
 * Binds a sectioned list of award entries. Headers show the title and expose the "more" click.
 * Items show the entry's image, name and remark, with the recommendation badge always visible and
 * the award button wired for child clicks.
 */
package com.melsaria.luckykoi.adapter;

import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsaria.luckykoi.R;
import com.melsaria.luckykoi.custom.RoundedImageView;
import com.melsaria.luckykoi.entity.HomeAwardEntity;

import java.util.List;
import java.util.Random;

public class HomeListAwardAdapter extends BaseSectionQuickAdapter<HomeAwardEntity> {
    public HomeListAwardAdapter(int layoutResId, int sectionHeadResId, List data) {
        super(layoutResId, sectionHeadResId, data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, HomeAwardEntity item) {
        helper.setText(R.id.tv_item_home_title, item.header);
        helper.addOnClickListener(R.id.ll_item_home_more);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeAwardEntity item) {
        if (!TextUtils.isEmpty(item.t.getTableImage()))
            Glide.with(mContext).load(item.t.getTableImage()).apply(RequestOptions.placeholderOf(R.mipmap.logo)).into((RoundedImageView) helper.getView(R.id.img_item_product));
        else
            Glide.with(mContext).load(R.mipmap.logo).into((RoundedImageView) helper.getView(R.id.img_item_product));
        helper.setText(R.id.tv_item_product_title, item.t.getTableName());
        helper.setText(R.id.tv_item_product_describe, item.t.getRemark());
        // Evaluated left to right, the integer sum comes before the string: nextInt(5) gives 0 to
        // 4, so a draw of 3 shows "18". The number is redrawn on every bind, so it changes as rows
        // scroll back into view.
        helper.setText(R.id.tv_item_product_num, new Random().nextInt(5) + 15 + "");
        helper.setVisible(R.id.img_item_product_rec, true);

        helper.addOnClickListener(R.id.btn_item_product_award);
    }
}
