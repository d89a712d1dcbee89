package com.nordalio.vrowser.Model;

import java.io.Serializable;

/**
 * A category of the content server, or one entry of a category's media list (then id is the
 * media id). The defaults are non-null because callers unbox and compare them directly.
 */
public class DataCategories implements Serializable {

    /**
     * -1 and empty strings keep the getters non-null.
     */
    private Integer id = -1;
    private String category_name = "";
    private String banner = "";

    public Integer getId() {
        return id;
    }

    /**
     * Passing null here brings back the unboxing failure the defaults avoid.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }
}
