/*
 * Holds a progress counter as two ints, complete and need, plus a show flag; with complete 3 and
 * need 5, two rewards remain.
 */
package com.ralvemex.loveplaylet.mvp.model;

/** Lucky progress: whether the entry shows, rewards completed and rewards needed. */
public class NineShowBean {
    private boolean show;
    private int complete;
    private int need;

    public boolean isShow() { return show; }
    public void setShow(boolean show) { this.show = show; }
    public int getComplete() { return complete; }
    public void setComplete(int complete) { this.complete = complete; }
    public int getNeed() { return need; }
    public void setNeed(int need) { this.need = need; }
}
