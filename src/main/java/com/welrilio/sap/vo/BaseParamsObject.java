package com.welrilio.sap.vo;

/**
 * The "params" JSON that the app posts to its config and sap server.
 */
public class BaseParamsObject {
    private String version_info;
    private String base_json_tag;
    private String pkg_name;
    private int device_level;

    public void setVersionInfo(String versionInfo) {
        this.version_info = versionInfo;
    }

    public void setBaseJsonTag(String baseJsonTag) {
        this.base_json_tag = baseJsonTag;
    }

    public void setPkgName(String pkgName) {
        this.pkg_name = pkgName;
    }

    public void setDeviceLevel(int deviceLevel) {
        this.device_level = deviceLevel;
    }
}
