/*
 * Data holder for the VIP plan list, with a getter and setter for every field, shaped for JSON
 * binding. Each ListBean is one plan row. The outer list starts empty, so a caller reading it
 * before anything sets it gets an empty list rather than null.
 */
package com.ralvemex.loveplaylet.mvp.model;

import java.util.ArrayList;

/** The VIP plans. */
public class VipBean {
    private ArrayList<ListBean> list = new ArrayList<>();

    public ArrayList<ListBean> getList() { return list; }
    public void setList(ArrayList<ListBean> list) { this.list = list; }

    public static class ListBean {
        private int id;
        private String title;
        private int trial;
        /**
         * price is text while oldPrice is a double, so comparing or calculating with the two needs
         * price parsed first.
         */
        private String price;
        private double oldPrice;
        private int activityType;

        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public int getTrial() { return trial; }
        public void setTrial(int trial) { this.trial = trial; }
        public String getPrice() { return price; }
        public void setPrice(String price) { this.price = price; }
        public double getOldPrice() { return oldPrice; }
        public void setOldPrice(double oldPrice) { this.oldPrice = oldPrice; }
        public int getActivityType() { return activityType; }
        public void setActivityType(int activityType) { this.activityType = activityType; }
    }
}
