/*
 * Translates a server business code string into the app's numeric error code, leaving unknown
 * codes at the default the caller passes in. Two codes depend on PassportConfig flags. Codes 129
 * and 409 also copy a value from the response's biz_extend_params into LoginManager's from-where
 * field before mapping.
 */
package app.login.thirdparty;

import app.login.impl.PassportConfig;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import org.json.JSONObject;

public class BizCodeMapper {

    /**
     * Returns the mapped code, or errorCode unchanged when bizCode matches no case. A null bizCode
     * throws NullPointerException, because Java's string switch calls hashCode on it.
     */
    public static int mapCode(JSONObject jsonObj, String bizCode, int errorCode) {
        switch (bizCode) {
            case "100":
                errorCode = 1;
                break;
            case "101":
                errorCode = 24;
                break;
            case "121":
                errorCode = PassportConfig.getInstance().isAltFlowEnabled() ? 19 : 20;
                break;
            case "126":
                errorCode = PassportConfig.getInstance().isInspectOn() ? 22 : 15;
                break;
            case "125":
                errorCode = 16;
                break;
            case "129":
            case "409":
                // The side effect runs before the code is set, so both business codes update the
                // stored from-where even though each maps to 2.
                handleBizExtendParams(jsonObj);
                errorCode = 2;
                break;
            case "132":
                errorCode = 43;
                break;
            case "115":
                errorCode = 3;
                break;
            case "133":
            case "145":
                errorCode = 14;
                break;
            case "134":
                errorCode = 31;
                break;
            case "158":
                errorCode = 37;
                break;
            case "159":
                errorCode = 38;
                break;
            case "160":
                errorCode = 56;
                break;
            case "161":
                errorCode = 10;
                break;
            case "408":
                errorCode = -2;
                break;
            case "69":
                errorCode = 57;
                break;
            default:
                break;
        }
        return errorCode;
    }

    private static void handleBizExtendParams(JSONObject jsonObj) {
        String from_where = JsonUtils.readString(jsonObj, "biz_extend_params");
        if (!StringUtils2.isEmpty(from_where)) {
            // keep only the value after '='
            int index = from_where.indexOf("=");
            // If there is no '=', indexOf returns -1 and substring(0) keeps the whole string. Only
            // the first '=' splits, so "a=b=c" leaves "b=c".
            from_where = from_where.substring(index + 1);
            // An empty remainder, as from "key=", leaves the stored from-where untouched.
            if (!StringUtils2.isEmpty(from_where)) {
                LoginManager.getInstance().setFromWhere(from_where);
                PassportLog.log("BizSubIdHandler---->", "from_where value is : " + from_where);
            }
        }
    }


}
