/*
 * Wraps an AwardEntity as a row for a sectioned list: the one-argument constructor makes an item
 * row, the two-argument one a header row carrying its title string.
 */
package com.melsaria.luckykoi.entity;

import com.chad.library.adapter.base.entity.SectionEntity;

public class HomeAwardEntity extends SectionEntity<AwardEntity> {

    public HomeAwardEntity(AwardEntity entity) {
        super(entity);
    }

    public HomeAwardEntity(boolean isHeader, String header) {
        super(isHeader, header);
    }
}
