package com.huahan.hhbaseutils.model;

/** Stand-in for the huahan framework's model of one phone contact. */
public class HHSystemContactModel {

    private final String name;
    private final String phoneNumber;

    public HHSystemContactModel(String name, String phoneNumber) {
        this.name = name;
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
