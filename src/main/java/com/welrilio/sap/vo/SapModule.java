package com.welrilio.sap.vo;

public class SapModule {
    private String url;

    public String getUrl() {
        return url;
    }
}
