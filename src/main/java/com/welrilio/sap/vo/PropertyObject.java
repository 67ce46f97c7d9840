package com.welrilio.sap.vo;

/**
 * The base property: where the app asks for its config and its sap module.
 */
public class PropertyObject {
    private String base_json_url;
    private String base_json_tag;
    private String sap_json_url;

    public String getBaseJsonUrl() {
        return base_json_url;
    }

    public String getBaseJsonTag() {
        return base_json_tag;
    }

    public String getSapJsonUrl() {
        return sap_json_url;
    }
}
