/*
 * Parses a push payload's kepler_ext object into type, body and bodysign, and writes those fields
 * back as JSON in toString.
 */
package push.ext;

import android.text.TextUtils;

import com.iqiyi.commom.util.FileUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class PecMessage {

    /**
     * 推送扩展内容类型
     */
    public String type;

    /**
     * 推送扩展消息体
     */
    public String body;

    /**
     * 消息体bodysign
     */
    public String bodySign;

    /**
     * Returns null when the text is not JSON, lacks a kepler_ext object, or its type is empty;
     * optString fills a missing body or bodysign with an empty string.
     */
    public static PecMessage parse(String msg) {

        JSONObject obj = FileUtils2.parseJson( msg);
        if (obj != null) {
            JSONObject kijubo = obj.optJSONObject("kepler_ext");
            if (kijubo != null) {
                String type = kijubo.optString("type");
                if (!TextUtils.isEmpty(type)) {
                    PecMessage pec = new PecMessage();
                    pec.type = type;
                    pec.body = kijubo.optString("body");
                    pec.bodySign = kijubo.optString("bodysign");
                    return pec;
                }
            }
        }
        return null;
    }


    @Override
    public String toString() {
        try {
            JSONObject obj = new JSONObject();
            // Fields are written flat, without the kepler_ext wrapper, so passing this output to
            // parse yields null.
            obj.put("type", type);
            obj.put("body", body);
            obj.put("bodysign", bodySign);
            return obj.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
