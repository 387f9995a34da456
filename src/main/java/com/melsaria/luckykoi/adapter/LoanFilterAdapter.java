/*
 * Shows each filter option's description in the main colour when selected and grey otherwise. The
 * colour is set on every bind, so a recycled row never keeps a stale highlight.
 */
package com.melsaria.luckykoi.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsaria.luckykoi.R;
import com.melsaria.luckykoi.entity.LoanFilterEntity;

public class LoanFilterAdapter extends BaseQuickAdapter<LoanFilterEntity> {
    public LoanFilterAdapter() {
        super(R.layout.item_loan_filter);
    }

    @Override
    protected void convert(BaseViewHolder helper, LoanFilterEntity item) {
        helper.setText(R.id.tv_item_loan_filter, item.getDesc());

        helper.setTextColor(R.id.tv_item_loan_filter, item.isSelected() ?
                mContext.getResources().getColor(R.color.main_color) : mContext.getResources().getColor(R.color.grayAA));
    }
}
