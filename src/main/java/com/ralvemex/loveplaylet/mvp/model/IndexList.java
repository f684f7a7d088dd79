/*
 * Groups a drama's episode data. vedioMsg is the drama record, tip holds the VIP tip lines, and
 * list holds the episodes, whose dos value decides how each may be played. Both lists start empty,
 * and vedioMsg stays null until set.
 */
package com.ralvemex.loveplaylet.mvp.model;

import java.util.ArrayList;

/** A drama's episode index: the drama with this user's progress, the VIP tips and the episodes. */
public class IndexList {
    private VedioBean vedioMsg;
    private ArrayList<String> tip = new ArrayList<>();
    /**
     * Episodes are kept in the order received, and each carries its own vedioIndex.
     */
    private ArrayList<VedioEpisodeBean> list = new ArrayList<>();

    public VedioBean getVedioMsg() { return vedioMsg; }
    public void setVedioMsg(VedioBean vedioMsg) { this.vedioMsg = vedioMsg; }
    public ArrayList<String> getTip() { return tip; }
    public void setTip(ArrayList<String> tip) { this.tip = tip; }
    public ArrayList<VedioEpisodeBean> getList() { return list; }
    public void setList(ArrayList<VedioEpisodeBean> list) { this.list = list; }

    /** One episode; dos is "free" (playable), "ad" (a rewarded ad unlocks it) or "pay" (VIP only). */
    public static class VedioEpisodeBean {
        private int vedioIndex;
        private String vedioUrl;
        private String dos;

        public int getVedioIndex() { return vedioIndex; }
        public void setVedioIndex(int vedioIndex) { this.vedioIndex = vedioIndex; }
        public String getVedioUrl() { return vedioUrl; }
        public void setVedioUrl(String vedioUrl) { this.vedioUrl = vedioUrl; }
        public String getDos() { return dos; }
        public void setDos(String dos) { this.dos = dos; }
    }
}
