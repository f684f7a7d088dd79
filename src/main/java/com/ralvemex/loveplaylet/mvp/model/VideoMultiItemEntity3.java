/*
 * An immutable row read by HotStyleAdapter. Type 1 rows read list, which is treated as empty when
 * null and shows at most three dramas. Type 3 rows read adLayout and show an empty box when it is
 * null.
 */
package com.ralvemex.loveplaylet.mvp.model;

import android.widget.FrameLayout;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/** A row of a category page: 1 up to three dramas, 3 a feed ad. */
public class VideoMultiItemEntity3 implements MultiItemEntity {
    private final int itemType;
    private final List<VedioBean> list;
    private final FrameLayout adLayout;

    public VideoMultiItemEntity3(int itemType, List<VedioBean> list, FrameLayout adLayout) {
        this.itemType = itemType;
        this.list = list;
        this.adLayout = adLayout;
    }

    @Override
    public int getItemType() { return itemType; }
    public List<VedioBean> getList() { return list; }
    public FrameLayout getAdLayout() { return adLayout; }
}
