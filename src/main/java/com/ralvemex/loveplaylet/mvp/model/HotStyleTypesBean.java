/*
 * Holds one category tab; MainPagerAdapter uses id as the stable page key and as the MovieFragment
 * argument.
 */
package com.ralvemex.loveplaylet.mvp.model;

/** A home category tab: id (the videoType of its pages) and title. */
public class HotStyleTypesBean {
    private int id;
    private String type;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
}
