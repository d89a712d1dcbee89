/*
 * Turns a RequestData into one TransportConnector call: it builds the full URL from a stored host
 * plus the request path, decides by method and map size where parameters go, attaches headers and
 * starts the asynchronous request.
 */
package com.nordalio.vrowser.Http;

import android.content.Context;

import com.nordalio.vrowser.GlobalApplication;
import com.nordalio.vrowser.Model.MvConfig;
import com.nordalio.vrowser.Model.RequestData;
import com.nordalio.vrowser.Utils.Logging;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpWebRequest implements MvConfig {

    public HttpWebRequest(){
    }

    public void httpRequest(RequestData data) {
        // The host is the "http.host" setting of the app's "pref" file, by default the service's.
        String hostUrl = GlobalApplication.getInstance().getSharedPreferences("pref", Context.MODE_PRIVATE).getString("http.host", "https://cms.example/") + data.getReqCall();
        // The tag and callback pass straight through, so the reply reaches the RequestData's
        // callback carrying the REQUEST_CALLBACK name.
        TransportConnector connector  = new TransportConnector(hostUrl, data.getReqType(), data.getCbm(), data.getReqTag());

        try {
            if (data.isParam()) {
                // A non-empty map becomes a query string for GET and a JSON body otherwise; an
                // empty map still sends a body keyed by the path, e.g. path "login" gives
                // {"login":{}}.
                if (data.getReqParam().size() > 0) {
                    if (data.getReqType() == REQUEST_TYPE.GET){
                        connector.addQueryParam(data.getReqParam());
                    } else {
                        connector.addParams(data.getReqParam());
                    }
                } else {
                    connector.addParam(new JSONObject().put(data.getReqCall(), new JSONObject()).toString());
                }
            }
            // addHeaders puts Content-Type into this same map before building the headers.
            connector.addHeaders(data.getReqHeader());
            connector.request();
        } catch (JSONException e) {
            Logging.d("#2:"+e.getMessage() );
            e.printStackTrace();
        }
    }
}
