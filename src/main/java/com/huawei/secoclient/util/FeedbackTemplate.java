package com.huawei.secoclient.util;

/**
 * Texts of the feedback mail, filled in the UI language by ChineseFeedbackTemplate and
 * EnglishFeedbackTemplate.
 */
public class FeedbackTemplate {
    public String briefDesc;
    public String detailedDesc;
    public String procedure;
    public String occurrenceTime;
    public String userAccount;
    public String deviceType;
    public String appVersion;
    public String gatewayAddress;
    public String os;
    public String feedbackTime;
    public String contactInfo;
    public String description;
    public String privacyNotice;
    public String sendingMail;
}
