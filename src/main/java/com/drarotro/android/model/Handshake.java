package com.drarotro.android.model;

/**
 * Field names are the keys these values are mapped from, so they must keep their exact spelling.
 */
public class Handshake {

    private int version;
    private int last_version;
    private boolean is_force;
    private String phone_umber;
    private String free_services;
    private String special_services;
    private String about_me;
    private String about_us;
    private String download_link;
    private String share_description;
    private String share_text;

    public String getShare_text() {
        return share_text;
    }

    public void setShare_text(String share_text) {
        this.share_text = share_text;
    }

    public String getShare_description() {
        return share_description;
    }

    public void setShare_description(String share_description) {
        this.share_description = share_description;
    }

    public String getDownload_link() {
        return download_link;
    }

    public void setDownload_link(String download_link) {
        this.download_link = download_link;
    }

    public String getAbout_us() {
        return about_us;
    }

    public void setAbout_us(String about_us) {
        this.about_us = about_us;
    }

    public String getAbout_me() {
        return about_me;
    }

    public void setAbout_me(String about_me) {
        this.about_me = about_me;
    }

    public String getFree_services() {
        return free_services;
    }

    public void setFree_services(String free_services) {
        this.free_services = free_services;
    }

    public String getPhone_umber() {
        return phone_umber;
    }

    public void setPhone_umber(String phone_umber) {
        this.phone_umber = phone_umber;
    }

    public String getSpecial_services() {
        return special_services;
    }

    public void setSpecial_services(String special_services) {
        this.special_services = special_services;
    }

    public int getLast_version() {
        return last_version;
    }

    public void setLast_version(int last_version) {
        this.last_version = last_version;
    }

    public boolean is_force() {
        return is_force;
    }

    public void setIs_force(boolean is_force) {
        this.is_force = is_force;
    }

    public Handshake() {

    }

    /**
     * Sets only the version. All other fields keep their defaults.
     */
    public Handshake(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

}
