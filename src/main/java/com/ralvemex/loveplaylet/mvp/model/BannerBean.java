/*
 * Carries a banner slide's title and image URL as plain mutable fields; both are null until set.
 */
package com.ralvemex.loveplaylet.mvp.model;

/** One home banner slide: its title and image URL. */
public class BannerBean {
    private String title;
    private String imageRes;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getImageRes() { return imageRes; }
    public void setImageRes(String imageRes) { this.imageRes = imageRes; }
}
