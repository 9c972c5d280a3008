/*
 * Uploads a local image file as the account avatar and reports the outcome to an Android Handler.
 * uploadAvatar sends the file with requestUpload and reads the picture URL from the JSON reply
 * with parsePicUrl. For a new avatar it then passes that URL to PassportExtraApi.clearIcon before
 * reporting. Results arrive as message what 1 carrying the URL string, or what 2 on failure.
 */
package account.editinfo.ui;

import com.iqiyi.passportsdk.config.PassportHost;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.iqiyi.passportsdk.http.HttpRequest2;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import org.velreren.android.video.ui.account.extraapi.PassportExtraApi;

public class AvatarUploader {
    /**
     * Stays null until setHandler is called. While it is null the upload still runs, but no result
     * message is sent and the clearIcon step is skipped.
     */
    private Handler handler = null;

    /**
     * Returns data.picurl only when code equals the literal "A00000" and a data object is present;
     * for example {"code":"A00000","data":{"picurl":"u"}} gives "u". Null or empty input, another
     * code, a missing data or picurl, or unparsable JSON give null, and the parse error is logged.
     */
    public static String parsePicUrl(String json) {
        String picUrl = null;
        if (json == null || StringUtils2.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(json);
            if (root.has("code") && "A00000".equals(root.optString("code"))
                    && root.has("data")) {
                JSONObject data = root.optJSONObject("data");
                if (data != null && data.has("picurl")) {
                    picUrl = data.optString("picurl");
                }
            }
        } catch (JSONException e) {
            LogBuffer.logFormat("AvatarUploadThread-->", "parsePic:%s",
                    e.getMessage());
        }
        return picUrl;
    }


    /**
     * Same as the three-argument form with isNewAvatar true, so clearIcon runs before the URL is
     * reported.
     */
    public void uploadAvatar(String filePath, String authcookie) {
        uploadAvatar(filePath, true, authcookie);
    }

    /**
     * 上传头像
     */
    public void uploadAvatar(final String filePath, final boolean isNewAvatar, final String authcookie) {
        requestUpload(filePath, authcookie, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                // A null reply body goes through onFailed, so the handler gets what 2 as for a
                // transport failure.
                if (json != null) {
                    String url = AvatarUploader.this.parsePicUrl(json.toString());
                    if (handler != null) {
                        if (!StringUtils2.isEmpty(url)) {
                            // For a new avatar the URL is reported only after clearIcon answers;
                            // otherwise it goes straight to the handler as what 1.
                            if (isNewAvatar) {
                                saveAvatarUrl(url);
                            } else {
                                handler.obtainMessage(1, url).sendToTarget();
                            }
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                    }
                } else {
                    onFailed(null);
                }
            }

            @Override
            public void onFailed(Object json) {
                if (handler != null) {
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }


    /**
     * Static, so it needs no handler; the caller's callback gets the JSON reply or the failure.
     * The image goes in as a File under icon, next to the auth cookie and the app's agent and
     * product ids.
     */
    public static void requestUpload(String path, String authcookie, RequestCallback<JSONObject> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("icon", new File(path));
        params.put("authcookie", authcookie);
        params.put("agenttype", StringUtils2.toParamValue(AppContext.getAppConfig()
                .getAgentId()));
        params.put("ptid", StringUtils2.toParamValue(AppContext.getAppConfig()
                .getProductId()));
        params.put("resultType", "json");

        HttpRequest2<JSONObject> avatarRequest = HttpRequest2.create(JSONObject.class);
        avatarRequest.setMethod(1);
        avatarRequest.setUrl(PassportHost.rewrite("https://avatar-upload.example/passport_headpic_upload"));
        avatarRequest.setExtras(params);
        avatarRequest.setCallback(callback);
        AppContext.getHttpClient().sendRequest(avatarRequest);
    }

    /**
     * On failure this still sends what 2, but obj carries the object clearIcon failed with instead
     * of being empty.
     */
    private void saveAvatarUrl(final String url) {
        PassportExtraApi.clearIcon(url, new RequestCallback<Void>() {

            @Override
            public void onSuccess(Void object) {
                handler.obtainMessage(1, url).sendToTarget();
            }

            @Override
            public void onFailed(Object original) {
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = original;
                handler.sendMessage(msg);
            }
        });
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

}
