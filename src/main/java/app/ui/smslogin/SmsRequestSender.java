/*
 * Builds and queues the two JSON requests of the SMS login. Each signs its payload by appending a
 * fixed suffix and passing the result through RequestEncrypt.encryptDefault. sendSmsCode signs
 * only the phone number. verifyCode serializes the device id, MAC address, phone number and code
 * to a string, signs that string, and sends it as the "sdata" value beside "sign". Results arrive
 * asynchronously through the caller's RequestCallback once the request has run on the AppContext
 * queue.
 */
package app.ui.smslogin;

import com.iqiyi.passportsdk.http.HttpRequest2;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.encrypt.RequestEncrypt;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import java.util.HashMap;

import org.json.JSONObject;
import org.velreren.context.QyContext;

public class SmsRequestSender {

    public void sendSmsCode(String phoneNumber, RequestCallback<JSONObject> callback) {
        // The signature covers the phone number followed by the fixed suffix.
        String text = phoneNumber + "SIGN_SALT_PLACEHOLDER";
        String sign = RequestEncrypt.encryptDefault(text);

        JSONObject data = new JSONObject();
        JsonUtils.put(data, "mobileno", (Object) phoneNumber);
        JsonUtils.put(data, "sign", (Object) sign);

        HttpRequest2 jsonRequest = HttpRequest2.create(JSONObject.class);
        jsonRequest.setMethod(1);
        jsonRequest.setUrl("https://sms-gateway.example/ccrgt/partner/mobileSendSMS");
        jsonRequest.setPathAndHost(data.toString(), "application/json");
        jsonRequest.enableCache();
        jsonRequest.setCallback(callback);
        AppContext.getRequestQueue().add(jsonRequest);

    }

    public void verifyCode(String phoneNumber, String vCode, RequestCallback<JSONObject> callback) {
        JSONObject object = new JSONObject();
        String guid = StringUtils2.getQiyiId();
        String mac = QyContext.getMacAddress(AppContext.getContext());
        JsonUtils.put(object, "guid", (Object) guid);
        JsonUtils.put(object, "mac", (Object) mac);
        JsonUtils.put(object, "mobileno", (Object) phoneNumber);
        JsonUtils.put(object, "code", (Object) vCode);
        // This exact string is both signed and sent as sdata, so the signature matches the bytes
        // the server receives.
        String params = object.toString();
        String text = params + "SIGN_SALT_PLACEHOLDER";
        String sign = RequestEncrypt.encryptDefault(text);
        JSONObject data = new JSONObject();
        JsonUtils.put(data, "sdata", (Object) params);
        JsonUtils.put(data, "sign", (Object) sign);
        // The header map stays empty; no extra headers are added.
        HashMap<String, String> header = new HashMap<String, String>();
        HttpRequest2 jsonRequest = HttpRequest2.create(JSONObject.class);
        jsonRequest.setMethod(1);
        jsonRequest.setUrl("https://sms-gateway.example/ccrgt/partner/mobileAccessControl");
        jsonRequest.setPathAndHost(data.toString(), "application/json");
        jsonRequest.setHeaders(header);
        jsonRequest.enableCache();
        jsonRequest.setCallback(callback);
        // Queued requests run asynchronously; this method returns before any callback fires.
        AppContext.getRequestQueue().add(jsonRequest);

    }
}
