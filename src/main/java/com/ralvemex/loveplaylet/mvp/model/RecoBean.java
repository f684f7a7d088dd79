/*
 * Wraps the single VedioBean of the recommend pop-up; vedio3 is null until set.
 */
package com.ralvemex.loveplaylet.mvp.model;

/** Recommend pop-up data: the drama to recommend (vedio3.adShowCount gates the second pop-up). */
public class RecoBean {
    private VedioBean vedio3;

    public VedioBean getVedio3() { return vedio3; }
    public void setVedio3(VedioBean vedio3) { this.vedio3 = vedio3; }
}
