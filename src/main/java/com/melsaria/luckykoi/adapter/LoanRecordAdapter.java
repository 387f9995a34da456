/*
 * Binds loan application records as a two-step progress line, where the phone-visit step and the
 * review-result step each have a divider and a drop icon. Whether the user was invited decides the
 * first step, and the result string decides the second. The chosen colour is held in color and
 * applied to the review-result text once, at the end.
 */
package com.melsaria.luckykoi.adapter;

import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsaria.luckykoi.R;
import com.melsaria.luckykoi.custom.RoundedImageView;
import com.melsaria.luckykoi.entity.LoanRecordEntity;

public class LoanRecordAdapter extends BaseQuickAdapter<LoanRecordEntity> {
    public LoanRecordAdapter() {
        super(R.layout.item_loan_apply_record);
    }

    @Override
    protected void convert(BaseViewHolder helper, LoanRecordEntity item) {
        if (!TextUtils.isEmpty(item.getImg()))
            Glide.with(mContext).load(item.getImg()).into((RoundedImageView) helper.getView(R.id.img_item_loan));
        helper.setText(R.id.tv_item_loan_title, item.getTitle());
        helper.setText(R.id.tv_item_loan_time, item.getTime());
        helper.setText(R.id.tv_item_loan_amount, item.getAmount());
        helper.setText(R.id.tv_item_loan_deadline, item.getDeadline());

        int color;
        // Invited records draw the first step in loan_amount_color. getResult() is compared with
        // equals here, so it must be non-null whenever isHasInvited() is true.
        if (item.isHasInvited()) {
            helper.setImageResource(R.id.img_item_divide1, R.color.loan_amount_color);
            helper.setImageResource(R.id.img_item_drop1, R.mipmap.drop_hollow_orange);
            helper.setTextColor(R.id.tv_item_phone_visit, mContext.getResources().getColor(R.color.loan_amount_color));
            if (item.getResult().equals("error")) {
                helper.setImageResource(R.id.img_item_divide2, R.color.loan_apply_error_color);
                helper.setImageResource(R.id.img_item_drop2, R.mipmap.drop_error);
                color = mContext.getResources().getColor(R.color.loan_apply_error_color);
            } else if (item.getResult().equals("success")) {
                helper.setImageResource(R.id.img_item_divide2, R.color.loan_apply_success_color);
                helper.setImageResource(R.id.img_item_drop2, R.mipmap.drop_hollow_green);
                color = mContext.getResources().getColor(R.color.loan_apply_success_color);
            } else {
                helper.setImageResource(R.id.img_item_divide2, R.color.grayCF);
                helper.setImageResource(R.id.img_item_drop2, R.mipmap.drop_gray);
                color = mContext.getResources().getColor(R.color.grayCF);
            }
        } else {
            // Without an invitation both steps are grey whatever the result, and the result string
            // is never read.
            helper.setImageResource(R.id.img_item_divide1, R.color.grayCF);
            helper.setImageResource(R.id.img_item_drop1, R.mipmap.drop_gray);
            helper.setTextColor(R.id.tv_item_phone_visit, mContext.getResources().getColor(R.color.grayCF));
            helper.setImageResource(R.id.img_item_divide2, R.color.grayCF);
            helper.setImageResource(R.id.img_item_drop2, R.mipmap.drop_gray);
            color = mContext.getResources().getColor(R.color.grayCF);
        }

        helper.setTextColor(R.id.tv_item_review_result, color);
    }
}
