/*
 * A plain holder with one getter and setter per field. Nothing is checked or worked out, so an
 * unset string reads null and an unset id or sex reads 0. Setters store exactly what they are
 * given, so whoever fills this object decides what each value looks like.
 */
package com.garsavel.newyouer.db;

/** The current child's record in the launcher's provider (JdfReceiverUtil). */
public class JdfUserInfo {
    private int id;
    /**
     * Kept as an int code. This class gives no meaning to its values.
     */
    private int sex;
    private String nickName;
    /**
     * headPhoto and headPhotoUrl are separate fields. Setting one leaves the other as it was.
     */
    private String headPhoto;
    private String slogan;
    /**
     * A plain string, not parsed, so any format the source delivers is kept as it is.
     */
    private String birth;
    private String createUid;
    private String parentPhone;
    private String grade;
    private String headPhotoUrl;
    /**
     * launcherSN and launcherMac are plain strings stored as given, with no format check.
     */
    private String launcherSN;
    private String launcherMac;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getCreateUid() {
        return createUid;
    }

    public void setCreateUid(String createUid) {
        this.createUid = createUid;
    }

    public String getParentPhone() {
        return parentPhone;
    }

    public void setParentPhone(String parentPhone) {
        this.parentPhone = parentPhone;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getHeadPhotoUrl() {
        return headPhotoUrl;
    }

    public void setHeadPhotoUrl(String headPhotoUrl) {
        this.headPhotoUrl = headPhotoUrl;
    }

    public String getLauncherSN() {
        return launcherSN;
    }

    public void setLauncherSN(String launcherSN) {
        this.launcherSN = launcherSN;
    }

    public String getLauncherMac() {
        return launcherMac;
    }

    public void setLauncherMac(String launcherMac) {
        this.launcherMac = launcherMac;
    }
}
