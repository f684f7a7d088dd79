/*
 * Immutable page record for a multi-type list adapter. The adapter reads getItemType to choose the
 * page layout, and the episode bean, player model and type string pass unchanged to that page's
 * binding. None of them can change after construction, so a changed page needs a new instance.
 */
package com.ralvemex.loveplaylet.mvp.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ralvemex.loveplaylet.video.tx.VideoModel;

/** A page of the recommend player: 1 free episode, 2 locked ("pay" or "ad", see type). */
public class VideoMultiItemEntity4 implements MultiItemEntity {
    private final int itemType;
    private final IndexList.VedioEpisodeBean video;
    private final VideoModel model;
    private final String type;

    public VideoMultiItemEntity4(int itemType, IndexList.VedioEpisodeBean video, VideoModel model, String type) {
        this.itemType = itemType;
        this.video = video;
        this.model = model;
        this.type = type;
    }

    @Override
    public int getItemType() { return itemType; }
    public IndexList.VedioEpisodeBean getVideo() { return video; }
    public VideoModel getModel() { return model; }
    public String getType() { return type; }
}
