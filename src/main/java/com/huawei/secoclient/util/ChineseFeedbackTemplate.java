/*
 * Fills the inherited FeedbackTemplate text fields with Chinese feedback-mail labels and messages.
 */
package com.huawei.secoclient.util;

public class ChineseFeedbackTemplate extends FeedbackTemplate{
    public ChineseFeedbackTemplate() {
        // Unlike the section headings below, briefDesc has no 【】 brackets.
        briefDesc = "问题简述";
        detailedDesc = "【问题详述】";
        procedure = "【操作步骤】";
        occurrenceTime = "【问题发生时间】";
        userAccount = "【用户帐号】";
        deviceType = "【终端机型】";
        appVersion = "【应用版本】";
        gatewayAddress = "【接入地址】";
        os = "【操作系统】";
        feedbackTime = "【反馈时间】";
        contactInfo = "【联系方式】";
        description = "【意见描述】";
        privacyNotice = "感谢您的反馈，本邮件不会采集任何您的个人隐私数据";
        sendingMail = "发送邮件...";
    }
}
