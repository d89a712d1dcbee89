/*
 * Sends REST requests built from one shared RequestData and turns their JSON replies into model
 * objects for a single listener. Callers fill the parameter and header maps with putParam and
 * putHeader, then call requestLogin or requestData, which set path, tag and method and call start;
 * start hands the data to HttpWebRequest with callBackMessage attached. OkHttp calls
 * callBackMessage off the UI thread, and it parses 200 replies by the tag, which has to be the
 * name of a REQUEST_CALLBACK constant. Every listener call and toast is posted to the UI thread;
 * success passes -1 with a payload, failure passes 0 with nulls after a toast showing an error
 * code.
 */
package com.nordalio.vrowser.Http;

import android.app.Activity;
import android.widget.Toast;

import com.nordalio.vrowser.GlobalApplication;
import com.nordalio.vrowser.Listener.HttpRequestFireEventListener;
import com.nordalio.vrowser.Model.DataAssets;
import com.nordalio.vrowser.Model.DataCategories;
import com.nordalio.vrowser.Model.DataInformation;
import com.nordalio.vrowser.Model.DataMedia;
import com.nordalio.vrowser.Model.MvConfig;
import com.nordalio.vrowser.Model.RequestData;
import com.nordalio.vrowser.R;
import com.nordalio.vrowser.Utils.JsonUtil;
import com.nordalio.vrowser.Utils.Logging;
import com.nordalio.vrowser.ViewPager.MEDIA_TYPE;
import com.nordalio.vrowser.ViewPager.SlidePagerAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestAdapter implements MvConfig {

    /**
     * Describes the next request and is reused by each request call until init replaces it, so a
     * path, tag, method or header map set by one call stays until overwritten.
     */
    private RequestData requestData = new RequestData();
    /**
     * Parameters gathered by putParam; they stay attached to later requests until init clears
     * them, so values from one request carry into the next if init is skipped.
     */
    private Map<String, Object> reqData = new HashMap<>();
    /**
     * Headers gathered by putHeader; cleared only by init, like the parameter map.
     */
    private Map<String, String> reqHeader = new HashMap<>();
    protected int position = 0;
    private Activity activity;
    private HttpRequestFireEventListener mListener;
    /**
     * Set true by init and start; within this class only setRunning sets it back to false.
     */
    private boolean running = false;

    /**
     * The activity is used for UI-thread posting, string resources and toasts in every callback
     * path.
     */
    public HttpRequestAdapter(Activity activity){
        this.activity = activity;
    }

    /**
     * Every outcome, success or failure, is reported to this listener, and the callbacks call it
     * without a null check, so it has to be set before start.
     */
    public void setOnCallBackRequest(HttpRequestFireEventListener listener){
        this.mListener = listener;
    }

    /**
     * Sends a POST to the callback's path as is, with the callback's name as tag; it does not
     * attach reqHeader itself, so only a header map left in requestData by an earlier call goes
     * along.
     */
    public void requestLogin(REQUEST_CALLBACK callBack) {

        requestData.setReqCall(REQUEST_CALLBACK.valueOfStr(callBack));
        requestData.setReqTag(callBack.name());
        requestData.setReqType(REQUEST_TYPE.POST);
        requestData.setReqParam(reqData);
        start();
    }

    /**
     * The literal "/##id" is replaced including its slash, e.g. path "x/##id" with id "/7" becomes
     * "x/7"; a path without the placeholder ignores id.
     */
    public void requestData(REQUEST_CALLBACK callBack,REQUEST_TYPE type, String id ){

        requestData.setReqCall(REQUEST_CALLBACK.valueOfStr(callBack).replace("/##id", id));
        requestData.setReqTag(callBack.name());
        requestData.setReqType(type);
        // For DELETE neither map is attached, so only what requestData already holds is sent.
        if (type != REQUEST_TYPE.DELETE){
            requestData.setReqParam(reqData);
            requestData.setReqHeader(reqHeader);
        }

        start();
    }

    public void putParam(String key, Object obj){
        reqData.put(key, obj);
    }

    public void putHeader(String key, String value){
        reqHeader.put(key, value);
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Resets to a fresh request, a new RequestData and empty maps; calling it before putParam and
     * putHeader keeps earlier values out of the next request. It also marks the adapter running.
     */
    public void init(){
        requestData  = new RequestData();
        reqData.clear();
        reqHeader.clear();
        running = true;
    }

    /**
     * Posting to the UI thread means the request is built there even when start is called from a
     * background thread; OkHttp enqueues the call itself, so this returns before any reply
     * arrives.
     */
    public void start(){
        activity.runOnUiThread(() -> {
            running = true;
            HttpWebRequest httpWebRequest = new HttpWebRequest();
            // Every request of this adapter shares the one callBackMessage instance, which
            // resolves the reply by the tag set above.
            requestData.setCbm(callBackMessage);
            httpWebRequest.httpRequest(requestData);
        });
    }

    /**
     * Shared OkHttp callback; OkHttp runs onFailure and onResponse on its own worker threads,
     * which is why each listener call and toast below is wrapped in runOnUiThread.
     */
    public Callback callBackMessage = new Callback() {
        // Holds the message of the latest network failure.
        public String msg;
        @Override
        public void onFailure(Call call, IOException e) {
            msg = e.getLocalizedMessage();
            Logging.e("########### onFailure:"+ msg);
            activity.runOnUiThread(() -> {
                // Network errors put the code APP01 in place of "##code" in the error message
                // resource.
                Toast.makeText(activity, activity.getString(R.string.string_common_error_handler_network).replace("##code","APP01"), Toast.LENGTH_LONG ).show();
                // Failure is signalled as 0 with a null payload and a null callback.
                mListener.onCallBackRequest(0,null,null);
            });
        }

        // Wraps the text in an Exception so both overloads share one reporting path.
        public void runFailure(int code,String msg){
            runFailure(code,new Exception(msg));
        }
        // Puts the numeric code in place of "##code", e.g. an HTTP 500 shows 500, then signals
        // failure to the listener with 0.
        public void runFailure(int code,final Exception e){
            activity.runOnUiThread(() -> {
                e.printStackTrace();
                Logging.e(String.format("#runFailure [%d]-[%s]",code,e.getMessage()));
                Toast.makeText(activity, activity.getString(R.string.string_common_error_handler_network).replace("##code", String.valueOf(code)), Toast.LENGTH_LONG ).show();
                mListener.onCallBackRequest(0,null,null);
            });
        }
        // Interprets a status reply: status "ok" with an id gives the listener a two-element array
        // of request path and id, "ok" with a missing or null id gives true, any other status
        // reports 3001, and a missing status or any thrown exception reports 3000.
        public void runCheckSum(String reqCall, JSONObject jsonObject){
            activity.runOnUiThread(() -> {
                try {
                    if (jsonObject.getString("status").equals("ok")) {
                        if (!jsonObject.isNull("id")) {
                            String result[] = new String[2];
                            result[0] = reqCall;
                            result[1] = jsonObject.getString("id");
                            mListener.onCallBackRequest(-1, result, null);
                        }else{
                            mListener.onCallBackRequest(-1, true, null);
                        }
                    }else{
                        runFailure(3001, "Fail");
                        return;
                    }
                } catch (Exception e) {
                    runFailure(3000, e);
                    return;
                }

            });
        }

        // Parses a 200 reply by its callback and hands the result to the listener with -1 and that
        // callback. Any missing key or wrong type aborts the whole parse, so the listener gets
        // only the 1000 failure and no partial list, while media already passed to
        // GlobalApplication stay there.
        public void  runContents(REQUEST_CALLBACK callback, JSONObject jsonObject){
            activity.runOnUiThread(() -> {
                try {

                    switch (callback){
                        case CATEGORIES_DETAIL:
                        case CONTENTS_NEW:
                            // Both callbacks need "items" and a top-level "category" object, and
                            // every item needs its own "category" with a "name", even for
                            // CONTENTS_NEW.
                            JSONArray jsonArray = jsonObject.getJSONArray("items");
                            JSONObject jsonCategoryObject = jsonObject.getJSONObject("category");
                            List<DataCategories> contentsList = new ArrayList<>();
                            for(int i=0; i<jsonArray.length(); i++){
                                DataCategories dataCategories = new DataCategories();
                                JSONObject jsonCont = jsonArray.getJSONObject(i);
                                dataCategories.setId(jsonCont.getInt("id"));
                                // Every entry gets the name of the category it was requested
                                // under, not its own category name. The comparison below depends
                                // on this.
                                dataCategories.setCategory_name(jsonCategoryObject.getString("name"));
                                contentsList.add(dataCategories);

                                JSONObject jsonContObject = jsonCont.getJSONObject("category");
                                String currentCategory = jsonContObject.getString("name");

                                // Only CATEGORIES_DETAIL builds full media records; CONTENTS_NEW
                                // yields just ids and the requested category name.
                                if (callback == REQUEST_CALLBACK.CATEGORIES_DETAIL) {

                                    DataMedia dataMedia = new DataMedia();

                                    // Every asset needs content_type, id, location, name and
                                    // length, with length read as a long.
                                    JSONArray assets = jsonCont.getJSONArray("assets");
                                    List<DataAssets> dataAssets = new ArrayList<>();
                                    for(int j=0; j<assets.length(); j++){
                                        DataAssets dataAsset = new DataAssets();
                                        JSONObject jasset = assets.getJSONObject(j);
                                        dataAsset.setContent_type(jasset.getString("content_type"));
                                        dataAsset.setId(jasset.getString("id"));
                                        dataAsset.setLocation(jasset.getString("location"));
                                        dataAsset.setName(jasset.getString("name"));
                                        dataAsset.setLength(jasset.getLong("length"));
                                        dataAssets.add(dataAsset);
                                    }

                                    dataMedia.setDataAssetsList(dataAssets);
                                    dataMedia.setAuthor(jsonCont.getString("author"));
                                    dataMedia.setBanner(jsonCont.getString("banner"));
                                    dataMedia.setCreated_at(jsonCont.getString("created_at"));
                                    dataMedia.setDescription(jsonCont.getString("description"));

                                    dataMedia.setId(jsonCont.getInt("id"));
                                    // Items listed under a category other than their own get an offset id
                                    if (!dataCategories.getCategory_name().equals(currentCategory)) {
                                        // Example: item id 12 listed under id 3 gets 12 + 3 = 15.
                                        dataMedia.setId(dataMedia.getId() + jsonCategoryObject.getInt("id"));
                                    }
                                    dataMedia.setLength(jsonCont.getLong("length"));
                                    dataMedia.setRecorded_at(jsonCont.getString("recorded_at"));
                                    dataMedia.setRecorded_location(jsonCont.getString("recorded_location"));
                                    dataMedia.setRunning_time(jsonCont.getInt("running_time"));
                                    dataMedia.setTitle(jsonCont.getString("title"));

                                    // The media's category is the requested one, not the item's
                                    // own.
                                    DataCategories dataCategories1 = new DataCategories();
                                    dataCategories1.setId(jsonCategoryObject.getInt("id"));
                                    dataCategories1.setCategory_name(jsonCategoryObject.getString("name"));
                                    dataMedia.setDataCategories(dataCategories1);

                                    // DOWNLOADED marks media that SlidePagerAdapter reports as already
                                    // downloaded. Otherwise the value is left unchanged.
                                    if (SlidePagerAdapter.checkDownloadContents(dataMedia)){
                                        dataMedia.setCurrent_properties(MEDIA_TYPE.DOWNLOADED);
                                    }

                                    // Each media object goes to GlobalApplication as soon as it is
                                    // built, before the listener receives the category list.
                                    GlobalApplication.setDataMediaList(dataMedia);

                                }


                            }

                            // One entry per item, with only id and category name set.
                            mListener.onCallBackRequest(-1, contentsList, callback);

                            break;
                        // Each entry is one category with its id and name; other fields such as
                        // sorting are not read.
                        case CATEGORIES:
                            JSONArray jsonArray1 = jsonObject.getJSONArray("items");

                            List<DataCategories> contentsList1 = new ArrayList<>();
                            DataCategories dataCategories1 = new DataCategories();

                            for(int i=0; i<jsonArray1.length(); i++){
                                DataCategories dataCategories2 = new DataCategories();
                                JSONObject jsonCont = jsonArray1.getJSONObject(i);
                                dataCategories2.setId(jsonCont.getInt("id"));
                                dataCategories2.setCategory_name(jsonCont.getString("name"));
                                contentsList1.add(dataCategories2);
                            }

                            mListener.onCallBackRequest(-1, contentsList1, callback);

                            break;
                        case NOTICE:
                        case FAQ:
                            JSONArray jsonArray2 = jsonObject.getJSONArray("items");
                            List<DataInformation> contentsList2 = new ArrayList<>();
                            for(int i=0; i<jsonArray2.length(); i++){
                                DataInformation dataInformation = new DataInformation();
                                JSONObject jsonInfo = jsonArray2.getJSONObject(i);
                                dataInformation.setSubject(jsonInfo.getString("subject"));
                                dataInformation.setContent(jsonInfo.getString("content"));
                                dataInformation.setUpdated_at(jsonInfo.getString("updated_at"));

                                JSONObject jsonTypeObject = jsonInfo.getJSONObject("type");

                                // Only the type name "notice" maps to NOTICE; every other name
                                // becomes FAQ.
                                INFO_TYPE infoType = jsonTypeObject.getString("name").equals("notice") ? INFO_TYPE.NOTICE : INFO_TYPE.FAQ;
                                dataInformation.setInfo_type(infoType);
                                contentsList2.add(dataInformation);
                            }

                            mListener.onCallBackRequest(-1, contentsList2, callback);

                            break;
                        // For any other callback nothing is parsed and the listener is not called.
                        default:
                            break;
                    }

                } catch (Exception e) {
                    runFailure(1000, e);
                    return;
                }

            });
        }

        // Runs on an OkHttp thread. The tag set from REQUEST_CALLBACK.name() is read back and
        // resolved with valueOf, so tags and constant names must match exactly.
        @Override
        public void onResponse(Call call, Response response) {
            String callTag = call.request().tag().toString();
            try {
                Logging.d(String.format("tag:%s, url:%s, code:%d, msg:%s", callTag, response.request().url().toString(), response.code(), response.message()));

                // Only 200 counts as success; 201, 204 and every other code go to runFailure with
                // the HTTP code and message.
                if (response.code() == 200) {
                    response.request().method();
                    // OkHttp lets the body be read once; string() consumes and closes it.
                    String responseString = response.body().string();

                    JSONObject jsonObject = JsonUtil.getJSONObjectFrom(responseString);
                    // Parsing happens later on the UI thread, so its errors are caught inside
                    // runContents and not by the catch below.
                    runContents(REQUEST_CALLBACK.valueOf(callTag), jsonObject);

                } else {
                    // The toast shows the HTTP status as its code, e.g. 404.
                    runFailure(response.code(), response.message());
                    response.close();
                    switch (response.code()) {
                        case 401:
                            // unauthorized
                            break;
                        default:
                            // error
                            break;
                    }
                }
            } catch (Exception e) {
                // Reached when reading the body, building the JSON or resolving the tag fails.
                e.printStackTrace();
                // Posted before the sample data below, so the listener sees the failure call first
                // and then, for the two category callbacks, the sample list.
                runFailure(response.code(), response.message());

                // Fall back to built-in sample data
                try {
                    // Only CATEGORIES and CATEGORIES_DETAIL have samples; other tags get just the
                    // failure call.
                    switch (REQUEST_CALLBACK.valueOf(callTag)){
                        case CATEGORIES:
                            String categoriesData ="{\n" +
                                    "  \"count\": 5,\n" +
                                    "  \"items\": [\n" +
                                    "    {\n" +
                                    "      \"id\": 1,\n" +
                                    "      \"name\": \"공연/뮤지컬\",\n" +
                                    "      \"sorting\": 2\n" +
                                    "    },\n" +
                                    "    {\n" +
                                    "      \"id\": 2,\n" +
                                    "      \"name\": \"공연/콘서트\",\n" +
                                    "      \"sorting\": 3\n" +
                                    "    },\n" +
                                    "    {\n" +
                                    "      \"id\": 3,\n" +
                                    "      \"name\": \"공연/연극\",\n" +
                                    "      \"sorting\": 4\n" +
                                    "    },\n" +
                                    "    {\n" +
                                    "      \"id\": 4,\n" +
                                    "      \"name\": \"Streamer/Games\",\n" +
                                    "      \"sorting\": 5\n" +
                                    "    },\n" +
                                    "    {\n" +
                                    "      \"id\": 5,\n" +
                                    "      \"name\": \"Streamer/Dancers\",\n" +
                                    "      \"sorting\": 6\n" +
                                    "    }\n" +
                                    "  ],\n" +
                                    "  \"response\": \"ok\"\n" +
                                    "}";

                            // Parsed the same way as a live CATEGORIES reply, giving five
                            // categories with ids 1 to 5.
                            JSONObject jsonObject2 = JsonUtil.getJSONObjectFrom(categoriesData);

                            JSONArray jsonArray1 = jsonObject2.getJSONArray("items");
                            List<DataCategories> contentsList1 = new ArrayList<>();
                            DataCategories dataCategories1 = new DataCategories();

                            for(int i=0; i<jsonArray1.length(); i++){
                                DataCategories dataCategories2 = new DataCategories();
                                JSONObject jsonCont = jsonArray1.getJSONObject(i);
                                dataCategories2.setId(jsonCont.getInt("id"));
                                dataCategories2.setCategory_name(jsonCont.getString("name"));
                                contentsList1.add(dataCategories2);
                            }

                            // Unlike the live path this parse runs on the OkHttp thread; only the
                            // listener call is posted.
                            activity.runOnUiThread(() -> mListener.onCallBackRequest(-1, contentsList1, REQUEST_CALLBACK.valueOf(callTag)));

                            break;
                        case CATEGORIES_DETAIL:
                            // Four entries with ids 4 down to 1, all under the same name.
                            String categoriesDetailData ="{\n  \"count\": 4,\n  \"items\": [\n    {\n      \"banner\": \"\",\n      \"id\": 4,\n      \"name\": \"공연/콘서트\"\n    },\n    {\n      \"banner\": \"\",\n      \"id\": 3,\n      \"name\": \"공연/콘서트\"\n    },\n    {\n      \"banner\": \"\",\n      \"id\": 2,\n      \"name\": \"공연/콘서트\"\n    },\n    {\n      \"banner\": \"\",\n      \"id\": 1,\n      \"name\": \"공연/콘서트\"\n    }\n  ],\n  \"response\": \"ok\"\n}";
                            jsonObject2 = JsonUtil.getJSONObjectFrom(categoriesDetailData);

                            JSONArray jsonArray3 = jsonObject2.getJSONArray("items");

                            List<DataCategories> contentsList3 = new ArrayList<>();
                            for(int i=0; i<jsonArray3.length(); i++){
                                 DataCategories dataCategories2 = new DataCategories();
                                JSONObject jsonCont = jsonArray3.getJSONObject(i);
                                dataCategories2.setId(jsonCont.getInt("id"));
                                dataCategories2.setCategory_name(jsonCont.getString("name"));
                                // Each sample entry gets the same fixed banner address, a field
                                // the live parse never sets.
                                dataCategories2.setBanner("https://www.google.co.kr/images/branding/googlelogo/2x/googlelogo_color_272x92dp.png");
                                contentsList3.add(dataCategories2);
                            }
                            activity.runOnUiThread(() -> mListener.onCallBackRequest(-1, contentsList3, REQUEST_CALLBACK.valueOf(callTag)));

                            break;
                        default:
                            break;
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }



            }
        }
    };



}
