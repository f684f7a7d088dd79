/*
 * Wraps the list of category tabs, which starts empty so an unset field reads as no categories.
 */
package com.ralvemex.loveplaylet.mvp.model;

import java.util.ArrayList;

public class HotStyleTypesList {
    private ArrayList<HotStyleTypesBean> list = new ArrayList<>();

    public ArrayList<HotStyleTypesBean> getList() { return list; }
    public void setList(ArrayList<HotStyleTypesBean> list) { this.list = list; }
}
