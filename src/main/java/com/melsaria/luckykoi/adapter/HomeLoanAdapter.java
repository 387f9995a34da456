/*
 * Binds each home loan row, using the entity's avatar as a drawable resource id for the image and
 * its loan string as the text.
 */
package com.melsaria.luckykoi.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsaria.luckykoi.R;
import com.melsaria.luckykoi.entity.HomeLoanEntity;

public class HomeLoanAdapter extends BaseQuickAdapter<HomeLoanEntity> {
    public HomeLoanAdapter() {
        super(R.layout.item_home_loan);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeLoanEntity item) {
        helper.setImageResource(R.id.img_item_home_loan, item.getAvatar());
        helper.setText(R.id.tv_item_home_loan, item.getLoan());
    }
}
