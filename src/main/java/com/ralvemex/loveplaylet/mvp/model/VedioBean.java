/*
 * A plain mutable record of a drama shared by the adapters. Every card reads title and coverImage,
 * the progress labels read seeIndex, the history button reads collect, and the follow grid's edit
 * mode reads checked. Ints default to 0, booleans to false, and strings and orderTags to null
 * until set.
 */
package com.ralvemex.loveplaylet.mvp.model;

import java.util.ArrayList;

/** One drama as the server describes it, with this user's progress (unlockIndex, seeIndex, collect). */
public class VedioBean {
    private int vedioId;
    private String title, coverImage, hot, thirdId, recommendUrl, topTabsReamrk, typeImg;
    /**
     * HistoryAdapter treats collect equal to 1 as collected; any other value counts as not
     * collected.
     */
    private int adGiveVedioNum, collect, completeStatus, createType, recommendIndex, seeIndex, tipMaxIndex, unlockIndex,
            vedioTotal, adShowCount;
    private long seeUpdateTime;
    /**
     * checked is toggled by FollowAdapter's edit-mode overlay and shown as its check mark.
     */
    private boolean checked, recommendVedio;
    /**
     * Unlike the wrapper classes, orderTags has no initial list, so readers get null until it is
     * set.
     */
    private ArrayList<String> orderTags;

    public VedioBean() {
    }

    public int getVedioId() { return vedioId; }
    public void setVedioId(int vedioId) { this.vedioId = vedioId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getCoverImage() { return coverImage; }
    public void setCoverImage(String coverImage) { this.coverImage = coverImage; }
    public String getHot() { return hot; }
    public void setHot(String hot) { this.hot = hot; }
    public String getThirdId() { return thirdId; }
    public void setThirdId(String thirdId) { this.thirdId = thirdId; }
    public String getRecommendUrl() { return recommendUrl; }
    public void setRecommendUrl(String recommendUrl) { this.recommendUrl = recommendUrl; }
    public String getTopTabsReamrk() { return topTabsReamrk; }
    public void setTopTabsReamrk(String topTabsReamrk) { this.topTabsReamrk = topTabsReamrk; }
    public String getTypeImg() { return typeImg; }
    public void setTypeImg(String typeImg) { this.typeImg = typeImg; }
    public int getAdGiveVedioNum() { return adGiveVedioNum; }
    public void setAdGiveVedioNum(int adGiveVedioNum) { this.adGiveVedioNum = adGiveVedioNum; }
    public int getCollect() { return collect; }
    public void setCollect(int collect) { this.collect = collect; }
    public int getCompleteStatus() { return completeStatus; }
    public void setCompleteStatus(int completeStatus) { this.completeStatus = completeStatus; }
    public int getCreateType() { return createType; }
    public void setCreateType(int createType) { this.createType = createType; }
    public int getRecommendIndex() { return recommendIndex; }
    public void setRecommendIndex(int recommendIndex) { this.recommendIndex = recommendIndex; }
    public int getSeeIndex() { return seeIndex; }
    public void setSeeIndex(int seeIndex) { this.seeIndex = seeIndex; }
    public int getTipMaxIndex() { return tipMaxIndex; }
    public void setTipMaxIndex(int tipMaxIndex) { this.tipMaxIndex = tipMaxIndex; }
    public int getUnlockIndex() { return unlockIndex; }
    public void setUnlockIndex(int unlockIndex) { this.unlockIndex = unlockIndex; }
    public int getVedioTotal() { return vedioTotal; }
    public void setVedioTotal(int vedioTotal) { this.vedioTotal = vedioTotal; }
    public int getAdShowCount() { return adShowCount; }
    public void setAdShowCount(int adShowCount) { this.adShowCount = adShowCount; }
    public long getSeeUpdateTime() { return seeUpdateTime; }
    public void setSeeUpdateTime(long seeUpdateTime) { this.seeUpdateTime = seeUpdateTime; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
    public boolean isRecommendVedio() { return recommendVedio; }
    public void setRecommendVedio(boolean recommendVedio) { this.recommendVedio = recommendVedio; }
    public ArrayList<String> getOrderTags() { return orderTags; }
    public void setOrderTags(ArrayList<String> orderTags) { this.orderTags = orderTags; }
}
