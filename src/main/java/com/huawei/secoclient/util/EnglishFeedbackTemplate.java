/*
 * Fills the inherited FeedbackTemplate text fields with English feedback-mail labels and messages.
 */
package com.huawei.secoclient.util;

public class EnglishFeedbackTemplate extends FeedbackTemplate{
    public EnglishFeedbackTemplate() {
        // Unlike the bracketed section headings below, briefDesc is unbracketed; privacyNotice and
        // sendingMail are plain sentences.
        this.briefDesc = "Brief Desc";
        this.detailedDesc = "[Detailed Desc]";
        this.procedure = "[Procedure]";
        this.occurrenceTime = "[Occurrence Time]";
        this.userAccount = "[User Account]";
        this.deviceType = "[Device Type]";
        this.appVersion = "[App Version]";
        this.gatewayAddress = "[Gateway Address]";
        this.os = "[OS]";
        this.feedbackTime = "[Feedback Time]";
        this.contactInfo = "[Contact Info]";
        this.description = "[Description]";
        this.privacyNotice = "Thanks for your feedback. Your private data is not collected.";
        this.sendingMail = "Sending mail…";
    }
}
