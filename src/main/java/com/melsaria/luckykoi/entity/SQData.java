/*
 * Holds one row of three ints, _id, productId and drawCount, all set by the constructor and each
 * replaceable through its setter.
 */
package com.melsaria.luckykoi.entity;

public class SQData {

    int _id;
    int productId;
    int drawCount;


    public SQData(int _id, int productId, int drawCount) {
        this._id = _id;
        this.productId = productId;
        this.drawCount = drawCount;
    }

    public int getDrawCount() {
        return drawCount;
    }

    public int getProductId() {
        return productId;
    }

    /**
     * Accessor names keep the leading underscore of _id, giving get_id and set_id.
     */
    public int get_id() {
        return _id;
    }

    public void setDrawCount(int drawCount) {
        this.drawCount = drawCount;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
}
