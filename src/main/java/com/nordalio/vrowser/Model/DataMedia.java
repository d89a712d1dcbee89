/*
 * Holds one media item as content fields (id, title, author, timing, location, length, banner, a
 * category object and an asset list) plus per-item client state: current_properties, thread and
 * cancel flags, free space, a downloaded flag and a local path. The no-argument constructor fills
 * each content field with a placeholder, the copy constructor duplicates another item, and compare
 * orders items by id. Through MvConfig it inherits every HttpKeyValue and MvConfig constant, so
 * they can be used here unqualified.
 */
package com.nordalio.vrowser.Model;

import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Media item model that also carries per-row UI and download state; it is Serializable, and the
 * View field is transient, so a serialized item comes back without its view.
 */
public class DataMedia implements Serializable, Comparator<DataMedia>, MvConfig {

    /**
     * Boxed, so it can hold null when set through setId; compare unboxes it and would then throw
     * NullPointerException.
     */
    public Integer id;
    public String created_at;
    public String title;
    public String author;
    public String description;
    public Integer running_time;
    public String recorded_location;
    public String recorded_at;
    public Long length;
    public String banner;
    /**
     * Assigned here and again in both constructors; setDataAssetsList stores the given list
     * itself, not a copy.
     */
    public List<DataAssets> dataAssetsList = new ArrayList<>();
    public DataCategories dataCategories;

    public int current_properties;
    public transient View view;
    public boolean startThread;
    public boolean cancel;
    public long freeSpace;
    public boolean downloaded;

    public String path;

    /**
     * Gives getters non-null placeholders: empty strings, -1 for id and running_time, 0 for length
     * and freeSpace, and a new DataCategories; cancel and view keep the Java defaults false and
     * null.
     */
    public DataMedia() {
        super();
        this.dataAssetsList = new ArrayList<>();

        this.id = -1;
        this.created_at = "";
        this.title = "";
        this.author = "";
        this.description = "";
        this.running_time = -1;
        this.recorded_location = "";
        this.recorded_at = "";
        this.length = 0L;
        this.banner = "";
        this.dataCategories = new DataCategories();
        this.dataAssetsList = new ArrayList<>();

        this.current_properties = 1;
        this.startThread = false;
        this.freeSpace = 0;
        this.downloaded = false;
        this.path = "";
    }

    /**
     * The asset list is a new ArrayList with the same elements, so adding to or removing from one
     * item's list leaves the other's alone, while the DataAssets objects and dataCategories are
     * shared. view and cancel are not copied, so the copy starts with a null view and cancel
     * false. A null data, or a null list inside it, throws NullPointerException.
     */
    public DataMedia(DataMedia data) {
        this.dataAssetsList = new ArrayList<>();

        this.id = data.id;
        this.created_at = data.created_at;
        this.title = data.title;
        this.author = data.author;
        this.description = data.description;
        this.running_time = data.running_time;
        this.recorded_location = data.recorded_location;
        this.recorded_at = data.recorded_at;
        this.length = data.length;
        this.banner = data.banner;
        this.dataCategories = data.dataCategories;
        this.dataAssetsList.addAll(data.dataAssetsList);

        this.current_properties = data.current_properties;
        this.startThread = data.startThread;
        this.freeSpace = data.freeSpace;
        this.downloaded = data.downloaded;
        this.path = data.path;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getRunning_time() {
        return running_time;
    }

    public void setRunning_time(Integer running_time) {
        this.running_time = running_time;
    }

    public String getRecorded_location() {
        return recorded_location;
    }

    public void setRecorded_location(String recorded_location) {
        this.recorded_location = recorded_location;
    }

    public String getRecorded_at() {
        return recorded_at;
    }

    public void setRecorded_at(String recorded_at) {
        this.recorded_at = recorded_at;
    }

    public Long getLength() {
        return length;
    }

    public void setLength(Long length) {
        this.length = length;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public DataCategories getDataCategories() {
        return dataCategories;
    }

    public void setDataCategories(DataCategories category_details) {
        this.dataCategories = category_details;
    }

    /**
     * Returns the live list; changes made through it alter this item.
     */
    public List<DataAssets> getDataAssetsList() {
        return dataAssetsList;
    }

    public void setDataAssetsList(List<DataAssets> assets) {
        this.dataAssetsList = assets;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public int getCurrent_properties() {
        return current_properties;
    }

    public void setCurrent_properties(int current_properties) {
        this.current_properties = current_properties;
    }

    public boolean isStartThread() {
        return startThread;
    }

    public void setStartThread(boolean startThread) {
        this.startThread = startThread;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public long getFreeSpace() {
        return freeSpace;
    }

    public void setFreeSpace(long freeSpace) {
        this.freeSpace = freeSpace;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Compares the ids of the two arguments only, ignoring this instance, in ascending order: ids
     * 3 and 7 give a negative result, so 3 sorts first. Equal ids compare as 0, so a stable sort
     * such as List.sort keeps their input order.
     */
    @Override
    public int compare(DataMedia o1, DataMedia o2) {
        return o1.id.compareTo(o2.id);
    }

}
