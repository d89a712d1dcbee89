/*
 * A mutable row shared by the server lists and the licence list. Its text fields start empty, so
 * their getters return "" rather than null unless a setter is given null.
 */
package com.nordalio.vrowser.Model;

/**
 * One row of the information screen: a notice, an FAQ entry or a licence.
 */
public class DataInformation {

    private int id;
    /**
     * Null until set, so a row whose type was never set matches no INFO_TYPE in == comparisons.
     */
    private MvConfig.INFO_TYPE info_type;
    private String subject = "";
    private String content = "";
    private String updated_at = "";
    private String url = "";

    public void setId(int id) {
        this.id = id;
    }

    public MvConfig.INFO_TYPE getInfo_type() {
        return info_type;
    }

    public void setInfo_type(MvConfig.INFO_TYPE info_type) {
        this.info_type = info_type;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
