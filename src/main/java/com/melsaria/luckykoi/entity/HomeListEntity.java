/*
 * Wraps a ProductEntity as a sectioned-list row: the one-argument constructor makes an item row,
 * the two-argument one a header row carrying its title string.
 */
package com.melsaria.luckykoi.entity;

import com.chad.library.adapter.base.entity.SectionEntity;

public class HomeListEntity extends SectionEntity<ProductEntity> {

    public HomeListEntity(ProductEntity entity) {
        super(entity);
    }

    public HomeListEntity(boolean isHeader, String header) {
        super(isHeader, header);
    }
}
