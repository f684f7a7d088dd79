/*
 * An immutable page of the episode player. getItemType returns the constructor's itemType, which a
 * multi-type adapter maps to a layout. video and model are stored as given, and nothing here
 * checks them for null.
 */
package com.ralvemex.loveplaylet.mvp.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ralvemex.loveplaylet.video.tx.VideoModel;

/** A page of the episode player: 1 episode, 2 unlock panel, 3 ad. */
public class VideoMultiItemEntity implements MultiItemEntity {
    private final int itemType;
    private final IndexList.VedioEpisodeBean video;
    private final VideoModel model;

    public VideoMultiItemEntity(int itemType, IndexList.VedioEpisodeBean video, VideoModel model) {
        this.itemType = itemType;
        this.video = video;
        this.model = model;
    }

    @Override
    public int getItemType() { return itemType; }
    public IndexList.VedioEpisodeBean getVideo() { return video; }
    public VideoModel getModel() { return model; }
}
