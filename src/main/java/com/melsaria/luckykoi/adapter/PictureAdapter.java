/*
 * Binds the picture-upload grid. An "add" entry shows the upload icon, and every other entry
 * decodes its file path into a bitmap through ImageUtils.loadBitmap. That call returns the bitmap
 * directly, so the decode runs on the binding thread before the view is updated.
 */
package com.melsaria.luckykoi.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsaria.utils.ImageUtils;
import com.melsaria.luckykoi.R;
import com.melsaria.luckykoi.entity.PictureEntity;

import java.io.IOException;

public class PictureAdapter extends BaseQuickAdapter<PictureEntity> {
    public PictureAdapter() {
        super(R.layout.item_upload_picture);
    }

    @Override
    protected void convert(BaseViewHolder helper, PictureEntity item) {
        ImageView imageView = helper.getView(R.id.img_item_upload);
        if (item.isAdd())
            imageView.setImageResource(R.mipmap.upload_picture);
        else {
            // A failed load is logged and leaves the view empty, not showing an earlier row's picture.
            try {
                if (!TextUtils.isEmpty(item.getPath()))
                    imageView.setImageBitmap(ImageUtils.loadBitmap(item.getPath()));
            } catch (IOException e) {
                e.printStackTrace();
                imageView.setImageDrawable(null);
            }
        }

    }
}
