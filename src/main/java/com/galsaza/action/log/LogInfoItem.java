/*
 * Serializable data for one feedback report, filled by the caller and read when building the email
 * body, the upload parameters and the saved draft.
 */
package com.galsaza.action.log;

import java.io.Serializable;

public class LogInfoItem implements Serializable {
    public String name;
    public String appNameES;
    public String subject;
    public String email;
    public String desc;
    public String comment;
    public String musicService;
    public String issueType;
    public String appName = "unknow";
    public String feedback_type = "";
    public String project = "";
    public String confirmID = "";
    public String zipFileName = "";
    public boolean bOnlyCrash = false;
    public String filePath = "";
}
