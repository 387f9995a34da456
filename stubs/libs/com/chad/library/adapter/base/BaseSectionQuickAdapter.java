// Stand-in for the unserved list adapter helper library: a list adapter whose data holds section
// head rows (bound from sectionHeadResId through convertHead; item clicks reach them too) between item rows.
// Written from this app's calls.
package com.chad.library.adapter.base;

import com.chad.library.adapter.base.entity.SectionEntity;

import java.util.List;

public abstract class BaseSectionQuickAdapter<T extends SectionEntity> extends BaseQuickAdapter<T> {
    private final int sectionHeadResId;

    public BaseSectionQuickAdapter(int layoutResId, int sectionHeadResId, List<T> data) {
        super(layoutResId, data);
        this.sectionHeadResId = sectionHeadResId;
    }

    protected abstract void convertHead(BaseViewHolder helper, T item);

    @Override
    protected int getDataItemType(int dataPos) {
        return mData.get(dataPos).isHeader ? TYPE_SECTION_HEAD : TYPE_ITEM;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return viewType == TYPE_SECTION_HEAD ? sectionHeadResId : super.getLayoutId(viewType);
    }

    @Override
    protected void bindData(BaseViewHolder helper, int viewType, T item) {
        if (viewType == TYPE_SECTION_HEAD) convertHead(helper, item);
        else convert(helper, item);
    }
}
