/*
 * An immutable page of the recommend feed carrying its type and drama; nothing here checks the
 * video for null.
 */
package com.ralvemex.loveplaylet.mvp.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/** A page of the recommend feed: 1 drama, 3 ad. */
public class VideoMultiItemEntity2 implements MultiItemEntity {
    private final int itemType;
    private final VedioBean video;

    public VideoMultiItemEntity2(int itemType, VedioBean video) {
        this.itemType = itemType;
        this.video = video;
    }

    @Override
    public int getItemType() { return itemType; }
    public VedioBean getVideo() { return video; }
}
