/*
 * Holds the parts of a request as it is built up, with parameters and headers as maps that start
 * empty. The param flag records whether setReqParam was ever called.
 */
package com.nordalio.vrowser.Model;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;

/**
 * One request for HttpWebRequest: path, tag, method, parameters, headers and the callback.
 */
public class RequestData {

    private String reqCall;
    private String reqTag;
    private MvConfig.REQUEST_TYPE reqType;
    /**
     * Starts empty, so getReqParam never returns null unless null is set.
     */
    private Map<String, Object> reqParam = new HashMap<>();
    private Map<String, String> reqHeader = new HashMap<>();
    private Callback cbm;
    /**
     * Set once parameters are attached, so a request without them sends no body.
     */
    private boolean param = false;

    public String getReqCall() {
        return reqCall;
    }

    public void setReqCall(String reqCall) {
        this.reqCall = reqCall;
    }

    public String getReqTag() {
        return reqTag;
    }

    public void setReqTag(String reqTag) {
        this.reqTag = reqTag;
    }

    public MvConfig.REQUEST_TYPE getReqType() {
        return reqType;
    }

    public void setReqType(MvConfig.REQUEST_TYPE reqType) {
        this.reqType = reqType;
    }

    public Map<String, Object> getReqParam() {
        return reqParam;
    }

    public void setReqParam(Map<String, Object> reqParam) {
        this.reqParam = reqParam;
        // Set even when the map passed in is empty or null; only the call itself counts.
        this.param = true;
    }

    public boolean isParam() {
        return param;
    }

    public Map<String, String> getReqHeader() {
        return reqHeader;
    }

    /**
     * Replaces the default map; it does not merge with headers already added.
     */
    public void setReqHeader(Map<String, String> reqHeader) {
        this.reqHeader = reqHeader;
    }

    public Callback getCbm() {
        return cbm;
    }

    public void setCbm(Callback cbm) {
        this.cbm = cbm;
    }
}
