/*
 * Pairs a delay's display label with its length in milliseconds and whether it is the selected
 * option.
 */
package com.dalvodex.fakecall.bean;

public class TimeBean {
    public String displayTime="";
    public boolean isSelect;
    public long realTime;

    public TimeBean(String displayTime, long realTime, boolean isSelect) {
        this.displayTime = displayTime;
        this.realTime = realTime;
        this.isSelect = isSelect;
    }
}
