/*
 * Holds the app info's values as public fields with no logic: switches and counts as ints,
 * versions, texts and links as strings. Fields that are never filled stay 0 or null.
 */
package com.bravano.vvportal.entity;

/**
 * The app's settings as the server's app info sends them; AppPrefs.saveConfig keeps them.
 */
public class AppSettings {
    public int appType;
    public int wxAutoRegister;
    public int scanShowState;
    public int msgShowState;
    public int loginPageState;
    public String forceUpdateVersion;
    public String suggestUpdateVersion;
    public int updateFlag;
    public String updateUrl;
    public int searchStatus;
    public String searchText;
    public int webOpenStatus;
    public String appHtmlDomain;
    public int relOtherAppId;
    public int relOtherPageId;
    public int appChannelStatus;
    public int relOtherCompanyId;
    public String coinName;
    public int rechargeFlag;
    public int learnReportStatus;
    public String learnReportUrl;
    public int assignmentStatus;
    public String assignmentUrl;
    public int babyStatus;
    public int sendUserTag;
    public int gradeStatus;
    public int stuNumStatus;
    public String agreementUrl;
    public String privacyUrl;
    public String tradingUrl;
    public String feedbackUrl;
    public int statPostCount;
    public int splashAgreementPrivacyStatus;
    public String splashAgreementPrivacyUrl;
    public String vipBookIcon;
    public String vipManualUrl;
    public String vipAgreementUrl;
    public int loginType;
}
