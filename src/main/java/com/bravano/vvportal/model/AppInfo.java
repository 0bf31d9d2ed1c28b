package com.bravano.vvportal.model;

/**
 * What the app knows of itself: package, versions, device and the app info strings the server
 * sends.
 */
public class AppInfo {
    public String packageName;
    public int clientCode;
    public String deviceModel;
    public String channelId;
    public String companyId;
    public String lastVersion;
    public String versionName;
    public String deviceId;
    public String registerTime;
    public int categoryType;
    public int appType;
    public String mg;
    public String sp;
    public String tpl;
    /** Base URL of the app's images, such as the login logo. */
    public String resourceUrl;
    /** Server setting: 1 lets a WeChat user skip binding a phone. */
    public int unbindPhoneStatus;

    /**
     * Replaces all three strings together; a null argument clears its field.
     */
    public void update(String mg, String sp, String tpl) {
        this.mg = mg;
        this.sp = sp;
        this.tpl = tpl;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    /**
     * Any value other than 1, including the default 0, keeps phone binding required.
     */
    public boolean isUnbindPhoneEnabled() {
        return unbindPhoneStatus == 1;
    }
}
