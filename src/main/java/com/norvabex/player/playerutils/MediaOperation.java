/*
 * Owns one native media operation, created from a type code in the constructor and destroyed on
 * finalization. start rewrites the JSON parameter string so nested descriptions arrive as objects,
 * wraps the handler in a fresh MediaOperationHandlerBridge and hands both to the native side; stop
 * forwards to it.
 */
package com.norvabex.player.playerutils;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaOperation {
    /**
     * Native handle; 0 means finalize has nothing to destroy.
     */
    private long native_media_operation_object;
    private int mediaop_type;

    public MediaOperation(int type) {
        mediaop_type = type;
        native_media_operation_object = native_createMediaOperation(mediaop_type);
    }

    protected void finalize() {
        if (native_media_operation_object != 0) {
            native_destroyMediaOperation(native_media_operation_object);
        }
    }

    public void start(IMediaOperationHandler handler, String param) throws Exception {
        // Both arguments are required; either being null aborts before any native call.
        if (handler == null || param == null) {
            throw new Exception("start params is null");
        }

        try {
            JSONObject jsonObject = new JSONObject(param);
            // optString yields an empty string for a missing key, so absent fields are skipped; a
            // value that is the string {"w":1} becomes the nested object {"w":1}.
            String srcDescriptionStr = jsonObject.optString("src_description");
            if (srcDescriptionStr.isEmpty() == false) {
                JSONObject srcDescription = new JSONObject(srcDescriptionStr);
                jsonObject.put("src_description", srcDescription);
            }

            String snapshotParamsStr = jsonObject.optString("snapshot_params");
            if (snapshotParamsStr.isEmpty() == false) {
                JSONObject snapshotParams = new JSONObject(snapshotParamsStr);
                jsonObject.put("snapshot_params", snapshotParams);
            }
            param = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MediaOperationHandlerBridge handler_bridge = new MediaOperationHandlerBridge(handler);
        native_start(native_media_operation_object, param, handler_bridge);
    }

    public void stop() {
        native_stop(native_media_operation_object);
    }

    private native long native_createMediaOperation(int type);

    private native void native_destroyMediaOperation(long native_object);

    private native void native_start(long native_object, String param,
            MediaOperationHandlerBridge handler_bridge);

    private native void native_stop(long native_object);

};
