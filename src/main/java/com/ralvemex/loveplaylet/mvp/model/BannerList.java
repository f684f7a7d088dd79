/*
 * Wraps a VedioBean list that starts empty, though setList may replace it with null.
 */
package com.ralvemex.loveplaylet.mvp.model;

import java.util.ArrayList;

/** A list (or one page) of dramas. */
public class BannerList {
    private ArrayList<VedioBean> list = new ArrayList<>();

    public ArrayList<VedioBean> getList() { return list; }
    public void setList(ArrayList<VedioBean> list) { this.list = list; }
}
