/*
 * RuntimeException that pulls a short crash message and a stack text out of its cause, for
 * ExceptionReporter and ReactExceptionHandler to send. The constructor that takes only a message
 * leaves both fields null.
 */
package com.velreren.qyreact.exception;

import com.facebook.react.common.JavascriptException;

import org.json.JSONException;
import org.json.JSONObject;

public class QYReactException extends RuntimeException {
    private static final String TAG = "QYReactException";
    private String crashMessage;
    private String crashStack;

    public QYReactException(String message, Throwable throwable) {
        super("QYReactException:" + message, throwable);
        getMessageAnsStack(throwable);
    }

    public QYReactException(String message) {
        super(message);
    }

    public QYReactException(Throwable throwable) {
        super("QYReactException", throwable);
        getMessageAnsStack(throwable);
    }

    private void getMessageAnsStack(Throwable throwable) {
        if (throwable != null) {
            String message = throwable.getMessage() != null ? throwable.getMessage() : "";
            // The crash message is the text before the first "stack". For example, "x is undefined
            // stack: at f" gives "x is undefined ", and a message that is exactly "stack" splits
            // into zero parts, which gives "".
            String[] messageCombined = message.split("stack");
            if (messageCombined != null && messageCombined.length >= 1) {
                crashMessage = messageCombined[0];
            } else {
                crashMessage = "";
            }
            if (throwable instanceof JavascriptException) {
                try {
                    // For JS exceptions the stack is the rawStack field of the extra data, and it
                    // becomes "" when that field is missing or the JSON does not parse.
                    JSONObject extraDataObj = new JSONObject(((JavascriptException) throwable).getExtraDataAsJson());
                    crashStack = extraDataObj.getString("rawStack");
                } catch (JSONException jsonException) {
                    crashStack = "";
                }
            } else {
                // Other throwables get the full message, a newline, then the cause's toString, or
                // the throwable's own toString when there is no cause.
                StringBuilder builder = new StringBuilder(message);
                builder.append("\n");
                if (throwable.getCause() != null) {
                    builder.append(throwable.getCause().toString());
                } else {
                    builder.append(throwable.toString());
                }
                crashStack = builder.toString();
            }

        } else {
            crashMessage = "";
            crashStack = "";
        }
    }

    public String getCrashMessage() {
        return crashMessage;
    }

    public String getCrashStack() {
        return crashStack;
    }
}
