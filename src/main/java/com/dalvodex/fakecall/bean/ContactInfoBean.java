package com.dalvodex.fakecall.bean;

/**
 * One phone row of the phone's contacts, as ContactQueryTask reads it for the contact picker.
 */
public class ContactInfoBean {
    public String displayName;
    public String phoneNum;
    public String sortKey;
    public String contactId;
    /**
     * Index in the adapter's filtered list when the contact was picked.
     */
    public int positon;
}
