/*
 * Receives result callbacks from the push client and writes each one to the log under
 * OpPushManager's class, treating code 0 as success. Only successful registration does more: when
 * the configured push types include OP_PUSH, the register id it receives is broadcast to the app
 * as a token. The context given by OpPushManager.registerPush is kept for that broadcast.
 */
package push.oppo.callback;

import android.content.Context;
import android.content.Intent;

import com.heytap.mcssdk.e.b_2;
import com.heytap.mcssdk.h.f_2;
import com.iqiyi.commom.KPush;
import com.iqiyi.commom.log.LogUtils2;
import com.iqiyi.pushservice.PushType;

import push.oppo.OpPushManager;

import java.util.Arrays;
import java.util.List;

public class OpPushCallback extends b_2 {

    /**
     * Used only to send the token broadcast and to name its target package.
     */
    private Context context;

    public OpPushCallback(Context context) {
        this.context = context;
    }

    @Override
    public void a(int code) {
        if (code == 0) {
            logCallback("注销成功", "code=" + code);
        } else {
            logCallback("注销失败", "code=" + code);
        }
    }

    @Override
    public void b(int code, String content) {
        if (code == 0) {
            logCallback("注册成功", "registerId:" + content);
            // A null type list sends nothing. Otherwise the token is broadcast once for each entry
            // whose value matches OP_PUSH.
            List<PushType> pushTypes = KPush.INSTANCE.getPushType();
            if (pushTypes != null) {
                for (PushType pushType : pushTypes) {
                    if (pushType.value() ==  PushType.OP_PUSH.value()) {
                        sendTokenToApp(context, content);
                    }
                }
            }
        } else {
            logCallback("注册失败", "code=" + code + ", msg=" + content);
        }
    }

    @Override
    public void d(int code, List<f_2> list) {
        if (code == 0) {
            // Arrays.toString prints each entry through its own toString.
            logCallback("获取别名成功", "code=" + code + ", msg=" + Arrays.toString(list.toArray()));
        } else {
            logCallback("获取别名失败", "code=" + code);
        }
    }

    @Override
    public void e(int code, List<f_2> list) {
        if (code == 0) {
            logCallback("取消别名成功", "code=" + code + ", msg=" + Arrays.toString(list.toArray()));
        } else {
            logCallback("取消别名失败", "code=" + code);
        }
    }

    @Override
    public void f(int code, List<f_2> list) {
        if (code == 0) {
            logCallback("获取标签成功", "code=" + code + ", msg=" + Arrays.toString(list.toArray()));
        } else {
            logCallback("获取标签失败", "code=" + code);
        }
    }

    @Override
    public void h(int code, List<f_2> list) {
        if (code == 0) {
            logCallback("设置标签成功", "code=" + code + ", msg=" + Arrays.toString(list.toArray()));
        } else {
            logCallback("设置标签失败", "code=" + code);
        }
    }

    @Override
    public void i(int code, List<f_2> list) {
        if (code == 0) {
            logCallback("取消标签成功", "code=" + code + ", msg=" + Arrays.toString(list.toArray()));
        } else {
            logCallback("取消标签失败", "code=" + code);
        }
    }

    @Override
    public void a(int code, int status) {
        // Reported as normal only when both code and status are 0.
        if (code == 0 && status == 0) {
            logCallback("通知状态正常", "code=" + code + ", status=" + status);
        } else {
            logCallback("通知状态错误", "code=" + code + ", status=" + status);
        }
    }

    @Override
    public void a(int code, String content) {
        // Logged as is, without a success check.
        logCallback("SetPushTime", "code=" + code + ", result:" + content);
    }


    @Override
    public void b(int code, int status) {
        if (code == 0 && status == 0) {
            logCallback("Push状态正常", "code=" + code + ", status=" + status);
        } else {
            logCallback("Push状态错误", "code=" + code + ", status=" + status);
        }
    }

    @Override
    public void b(int code, List<f_2> list) {
        if (code == 0) {
            logCallback("设置别名成功", "code=" + code + ", msg=" + Arrays.toString(list.toArray()));
        } else {
            logCallback("设置别名失败", "code=" + code);
        }
    }

    /**
     * Tags every entry with OpPushManager's class, so these lines appear alongside the manager's
     * own start and stop logs.
     */
    private void logCallback(String method, String result) {
        LogUtils2.logWithClass(OpPushManager.class, "PushCallback, " + method + ": " + result);
    }

    /**
     * Hands the token to listeners in the same app through a broadcast with the token action. The
     * type extra carries the OP_PUSH value as a string, not an int, so receivers must read it with
     * getStringExtra.
     */
    public void sendTokenToApp(Context context, String token) {
        LogUtils2.logWithTag("OppoAdapter", "oppo sendToken to feige = " + token);
        Intent intent = new Intent();
        intent.setAction("com.iqiyi.pushsdk.TOKEN_MSG");
        intent.putExtra("msg", token);
        intent.putExtra("type", String.valueOf(PushType.OP_PUSH.value()));
        // Limits delivery to receivers in this app's own package.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
