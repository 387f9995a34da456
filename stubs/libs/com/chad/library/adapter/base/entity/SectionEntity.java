// Stand-in for the unserved list adapter helper library: one row of a sectioned list, either a
// head row carrying a title or a row wrapping one item (t). Written from this app's calls.
package com.chad.library.adapter.base.entity;

public abstract class SectionEntity<T> {
    public boolean isHeader;
    public T t;
    public String header;

    public SectionEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
    }

    public SectionEntity(T t) {
        this.t = t;
    }
}
