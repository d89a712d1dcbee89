/*
 * Wraps one OkHttp call: the constructor fixes URL, method, callback and tag, the add methods set
 * query string, JSON body and headers, and request builds a client and enqueues the call. Query
 * parameters must be added before request reads the URL, and addHeaders must run first too,
 * because request builds from the headers field. Results and errors all go to the given callback.
 */
package com.nordalio.vrowser.Http;

import android.net.Uri;
import android.util.Log;

import com.nordalio.vrowser.Model.MvConfig;
import com.nordalio.vrowser.Utils.Logging;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class TransportConnector implements MvConfig {

    private Callback callBackMessage;
    private String stringUrl;
    private String callTag;

    private Headers headers;
    private OkHttpClient client;
    private RequestBody body;
    public REQUEST_TYPE requestType = REQUEST_TYPE.GET;
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    public TransportConnector(String url, REQUEST_TYPE type, Callback callBackMessage, String callTag) {
        this.stringUrl = url;
        this.requestType = type;
        this.callBackMessage = callBackMessage;
        this.callTag = callTag;
    }

    /**
     * Each entry becomes one JSON field; a value JSONObject rejects, such as a non-finite double,
     * is printed and skipped. The body is replaced, not merged with an earlier one.
     */
    public void addParams(Map<String, Object> params) {
        Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator();
        JSONObject jsonObject = new JSONObject();
        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();
            try {
                Logging.d("Key:" + entry.getKey() + ", Value:" + entry.getValue());
                jsonObject.put(entry.getKey(), entry.getValue());
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        body = RequestBody.create(JSON_MEDIA_TYPE, jsonObject.toString());
    }
    public void addQueryParam(Map<String, Object> params) {
        // Example: url + {a=1} gives "url?a=1&". Keys and values are percent-encoded, and a
        // trailing "&" is always left at the end.
        StringBuffer sb = new StringBuffer(stringUrl);
        sb.append("?");
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            sb.append(Uri.encode(entry.getKey()));
            sb.append("=");

            // A null value becomes the text "null".
            sb.append(Uri.encode(String.valueOf(entry.getValue())));
            sb.append("&");
        }

        stringUrl = sb.toString();
    }

    /**
     * Replaces any body set earlier with the given JSON text.
     */
    public void addParam(String json) {
        body = RequestBody.create(JSON_MEDIA_TYPE, json);
    }

    public RequestBody getParam() {
        return body;
    }

    /**
     * The caller's map itself gains the Content-Type entry, overriding any value it already held
     * under that key.
     */
    public void addHeaders(Map<String, String> map){
        map.put("Content-Type",JSON_MEDIA_TYPE.toString());
        headers  = Headers.of(map);
    }

    /**
     * Returns true once the call is enqueued, not when it succeeds; the reply arrives later on an
     * OkHttp thread.
     */
    public boolean request() {
        // Builds a new client for each request, with timeouts in seconds from the MvConfig
        // constants.
        client = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .build();

        Request request = null;
        try {
            // GET sends no body; POST, PUT and DELETE send whatever addParams or addParam stored
            // last.
            switch (requestType) {
                case GET:
                    request = new Request.Builder().headers(headers).url(stringUrl).tag(callTag).build();
                    break;
                case POST:
                    request = new Request.Builder().headers(headers).url(stringUrl).post(getParam()).tag(callTag).build();
                    break;
                case PUT:
                    request = new Request.Builder().headers(headers).url(stringUrl).put(getParam()).tag(callTag).build();
                    break;
                case DELETE:
                    request = new Request.Builder().headers(headers).url(stringUrl).delete(getParam()).tag(callTag).build();
                    break;
            }

            // Any exception while building or enqueueing the request is logged and passed to the
            // callback as a failure.
            client.newCall(request).enqueue(callBackMessage);
        } catch (Exception e) {
            Log.d("VROWSER",e.getMessage());
            // Runs synchronously on the calling thread with a null Call, so the callback's
            // onFailure must not use its call argument.
            callBackMessage.onFailure(null, new IOException(e));
            return false;
        }
        return true;
    }
}
