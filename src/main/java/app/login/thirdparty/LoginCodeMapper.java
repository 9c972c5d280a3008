/*
 * Converts an internal error code into a login-page code, preferring the inherited toPageAction
 * mapping and falling back to a local table. Some branches read live account state from
 * PassportAccountApi. The same input can therefore give different results depending on the state
 * flag or fail type recorded there.
 */
package app.login.thirdparty;

import app.util.PageActionMapper;

import com.iqiyi.passportsdk.account.PassportAccountApi;

public class LoginCodeMapper extends PageActionMapper {
    /**
     * Expand the error code mapping on top of the base mapping
     * 在基础映射上扩展错误码映射
     */
    public static int toLoginCode(int errorCode) {
        // A positive base result wins outright. Zero or a negative value means the base mapping
        // gave no answer, and the local switch decides.
        int result = toPageAction(errorCode);
        if (result > 0) {
            return result;
        }

        switch (errorCode) {
            case 3:
                errorCode = 18;
                break;
            case 6:
                // Code 6 yields 25 only when the state flag is exactly the string "1". Any other
                // value, including null, yields 24, since "1".equals(null) is false.
                errorCode = "1".equals(PassportAccountApi.getInstance().getStateFlag()) ? 25 : 24;
                break;
            case 7:
                errorCode = 4;
                break;
            case 8:
                errorCode = 2;
                break;
            case 9:
                // For example, fail type 5 passes the first two checks and matches the third,
                // giving 24. Fail type 0 reaches the else and gives 26.
                if (PassportAccountApi.getInstance().getFailType() == 2) {
                    errorCode = 28;
                } else if (PassportAccountApi.getInstance().getFailType() == 3) {
                    errorCode = 29;
                } else if (PassportAccountApi.getInstance().getFailType() == 1 || PassportAccountApi.getInstance().getFailType() == 5) {
                    errorCode = 24;
                } else if (PassportAccountApi.getInstance().getFailType() == 4) {
                    errorCode = 30;
                } else {
                    errorCode = 26;
                }
                break;
            case 10:
                errorCode = 22;
                break;
            case 11:
                errorCode = 6;
                break;
            case 12:
                errorCode = 5;
                break;
            case 13:
                errorCode = 32;
                break;
            case 141:
                errorCode = 33;
                break;
            case 14:
                errorCode = 33;
                break;
            case 15:
                errorCode = 34;
                break;
            case 16:
                errorCode = 35;
                break;
            case 17:
                errorCode = 36;
                break;
            case 18:
            case 19:
                errorCode = 50;
                break;
            case 20:
            case 21:
                errorCode = 51;
                break;
            case 22:
                errorCode = 29;
                break;
            case 23:
                errorCode = 52;
                break;
            case 130:
            case 131:
            case 132:
                errorCode = 32;
                break;
            // Any code without a case ends up as 3, including 0 and negative codes that the base
            // mapping did not claim.
            default:
                errorCode = 3;
                break;
        }

        return errorCode;
    }
}
