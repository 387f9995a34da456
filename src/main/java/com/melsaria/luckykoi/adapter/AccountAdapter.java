/*
 * Binds account rows where each entry is either a real account or an "add account" tile. Real
 * accounts show a portrait, falling back to a bundled default when the URL is empty, and the phone
 * number with a "+86" prefix. The current account shows its marker and returns early, and every
 * other row falls through to hide it.
 */
package com.melsaria.luckykoi.adapter;

import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsaria.luckykoi.R;
import com.melsaria.luckykoi.custom.RoundedImageView;
import com.melsaria.luckykoi.entity.AccountEntity;

public class AccountAdapter extends BaseQuickAdapter<AccountEntity> {
    public AccountAdapter() {
        super(R.layout.item_account);
    }

    @Override
    protected void convert(BaseViewHolder helper, AccountEntity item) {
        if (!item.isAdd()) {
            if (!TextUtils.isEmpty(item.getPortrait()))
                Glide.with(mContext).load(item.getPortrait()).into((RoundedImageView) helper.getView(R.id.img_item_account));
            else
                Glide.with(mContext).load(R.mipmap.default_portrait).into((RoundedImageView) helper.getView(R.id.img_item_account));
            helper.setText(R.id.tv_item_account, "+86" + item.getPhone());

            if (item.isCurrent()) {
                helper.setVisible(R.id.tv_item_account_current, true);
                return;
            }
        } else
            helper.setImageResource(R.id.img_item_account, R.mipmap.account_add);
        // Recycled views may still show the marker from an earlier current row, so both the add
        // tile and non-current accounts hide it here.
        helper.setVisible(R.id.tv_item_account_current, false);
    }
}
