/*
 * Holds one chooser cell. The no-argument constructor leaves index 0 and the cell unlocked, and
 * EpisodePageAdapter reads isLock to dim the cell and index for its label.
 */
package com.ralvemex.loveplaylet.mvp.model;

/** One cell of the episode chooser: the 1-based episode number and whether it is locked. */
public class EpisodeBean {
    private int index;
    private boolean lock;

    public EpisodeBean() {
    }

    public EpisodeBean(int index, boolean lock) {
        this.index = index;
        this.lock = lock;
    }

    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public boolean isLock() { return lock; }
    public void setLock(boolean lock) { this.lock = lock; }
}
