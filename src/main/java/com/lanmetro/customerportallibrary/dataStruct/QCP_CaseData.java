/*
 * Holds the text values of one support case as plain mutable string fields, each read and written
 * through a matching getter and setter with no checks or conversion. Every field starts as null
 * and stays null until its setter runs, so any reader must handle null for values the caller never
 * filled in. The object does no work of its own; it only carries values between whatever code
 * fills it and whatever code reads it.
 */
package com.lanmetro.customerportallibrary.dataStruct;

public class QCP_CaseData
{
    /**
     * None of the fields is final and the class only has the default constructor, so an instance
     * is always filled in step by step after it is created.
     */
    private String displayName;
    private String issueSubject;
    private String firmwareVersion;
    private String appName;
    private String appNameVersion;
    private String qpkgVersion;
    private String email;
    private String desception;
    private String deviceInfo;
    private String deviceOsVersion;
    private String nasModel;
    private String lastName;
    private String issueType;
    private String qid;
    private String caseId;
    private String replyRecordId;
    private String contactId;

    /**
     * Changed only through setUploadedFileUrl; nothing in this class derives it from the other
     * fields.
     */
    private String uploadedFileUrl;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The getter and setter keep the field's spelling, so callers must use getDesception and
     * setDesception.
     */
    public String getDesception() {
        return desception;
    }

    public void setDesception(String desception) {
        this.desception = desception;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppNameVersion() {
        return appNameVersion;
    }

    public void setAppNameVersion(String appNameVersion) {
        this.appNameVersion = appNameVersion;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getDeviceOsVersion() {
        return deviceOsVersion;
    }

    public void setDeviceOsVersion(String deviceOsVersion) {
        this.deviceOsVersion = deviceOsVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getNasModel() {
        return nasModel;
    }

    public void setNasModel(String nasModel) {
        this.nasModel = nasModel;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getIssueType() {
        return issueType;
    }

    public void setIssueType(String issueType) {
        this.issueType = issueType;
    }

    /**
     * Reads the qpkgVersion field, whose setter is setQpkgVersion, so the getter and setter names
     * differ even though they share one field.
     */
    public String getQpkgNameVersion() {
        return qpkgVersion;
    }

    /**
     * Stores the value that getQpkgNameVersion returns later; the class has no getQpkgVersion.
     */
    public void setQpkgVersion(String qpkgVersion) {
        this.qpkgVersion = qpkgVersion;
    }

    public String getIssueSubject() {
        return issueSubject;
    }

    public void setIssueSubject(String issueSubject) {
        this.issueSubject = issueSubject;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getCaseId() {
        return caseId;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    public String getReplyRecordId() {
        return replyRecordId;
    }

    public void setReplyRecordId(String replyRecordId) {
        this.replyRecordId = replyRecordId;
    }

    public String getUploadedFileUrl() {
        return uploadedFileUrl;
    }

    public void setUploadedFileUrl(String uploadedFileUrl) {
        this.uploadedFileUrl = uploadedFileUrl;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }
}
