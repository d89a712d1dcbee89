package com.nordalio.vrowser.Model;

import java.io.Serializable;

/**
 * One downloadable file of a media item: its name in the content folder, its URL and its exact
 * byte length.
 */
public class DataAssets implements Serializable {

    /**
     * There is no serialVersionUID, so Java derives one from the class shape. Changing the fields
     * breaks reading older serialized copies.
     */
    private String id;
    private String name;
    private String content_type;
    private String location;
    private long length;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }
}
