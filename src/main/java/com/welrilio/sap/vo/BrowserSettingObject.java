package com.welrilio.sap.vo;

public class BrowserSettingObject {
    private String home;

    public String getHome() {
        return home;
    }

    public void setHome(String home) {
        this.home = home;
    }
}
