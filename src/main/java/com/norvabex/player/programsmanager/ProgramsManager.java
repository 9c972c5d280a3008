/*
 * Java front end for a native programs manager. CreateMctoProgramsManager wraps the handler in a
 * bridge and creates the native instance, whose handle every later call sends back. Each interface
 * method builds a JSON object holding instance_addr plus its arguments and passes it to
 * native_InvokeNativeMethod with a numeric function id: 2 PushBack, 3 PushFront, 4 Delete, 6
 * GetStatus, 7 SetMax, 8 PausePreLoad, 9 ResumePreLoad, 10 Login, 11 Logout. These methods are
 * synchronized, so calls on one manager run one at a time.
 */
package com.norvabex.player.programsmanager;

import android.util.Log;

import com.norvabex.player.mctoplayer.MctoPlayerMovieParams;
import com.norvabex.player.mctoplayer.MctoPlayerUserInfo;

import org.json.JSONException;
import org.json.JSONStringer;

public class ProgramsManager implements IMctoProgramsManager {

    /**
     * Handle returned by the native constructor; 0 until set, and not cleared by
     * DestoryMctoProgramsManager.
     */
    private long program_manager_instance = 0;

    /**
     * Static: the target instance travels inside invoke_params as instance_addr, not as an
     * argument.
     */
    private static native String native_InvokeNativeMethod(long function_id, String invoke_params);

    private static native long native_CreateMctoProgramsManager(ProgramsManagerHandlerBridge bridge);

    private static native void native_DestoryMctoProgramsManager(long instance);

    /**
     * The handler reaches the native side only through this bridge, passed once at construction.
     */
    public static IMctoProgramsManager CreateMctoProgramsManager(IMctoProgramsManagerHandler handler) {
        ProgramsManagerHandlerBridge bridge = new ProgramsManagerHandlerBridge(handler);
        return new ProgramsManager(bridge);
    }

    /**
     * Casts the interface, so an implementation other than ProgramsManager throws
     * ClassCastException; the stored handle is not reset afterwards.
     */
    public static void DestoryMctoProgramsManager(IMctoProgramsManager manager_interface) {
        ProgramsManager manager = (ProgramsManager) manager_interface;
        native_DestoryMctoProgramsManager(manager.program_manager_instance);
    }

    /**
     * Widens the int id to the long the native signature expects and returns the native result
     * string, which only GetStatus uses.
     */
    private String InvokeMethod(int function_id, String invoke_params) {
        Log.v("CLog", "InvokeMethod, " + function_id);
        return native_InvokeNativeMethod((long) function_id, invoke_params);
    }

    private ProgramsManager(ProgramsManagerHandlerBridge bridge) {
        program_manager_instance = native_CreateMctoProgramsManager(bridge);
    }

    /**
     * A JSONException is only printed, so the returned stringer may be unfinished and its text
     * incomplete.
     */
    private JSONStringer MakeMctoPlayerUserInfoJson(MctoPlayerUserInfo user_info) {
        JSONStringer js = new JSONStringer();
        try {
            js.object().key("user_type").value(user_info.user_type).key("passport_cookie")
                            .value(user_info.passport_cookie).key("passport_id")
                            .value(user_info.passport_id).key("user_mail").value(user_info.user_mail)
                            .key("extend_info").value(user_info.extend_info).endObject();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js;
    }

    private JSONStringer MakeMctoPlayerMovieParamsJson(MctoPlayerMovieParams movie_params) {
        JSONStringer js = new JSONStringer();
        try {
            // Flattens the nested bitstream and audio-track settings into top-level keys such as
            // bitstream, hdr_type, lang and channel_type; player_movie_setting and both nested
            // objects must be non-null, since a NullPointerException is not caught here.
            js = js.object().key("type").value(movie_params.type).key("tvid").value(movie_params.tvid)
                    .key("vid").value(movie_params.vid).key("cupid_vvid").value(movie_params.cupid_vvid)
                    .key("start_time").value(movie_params.start_time).key("filename")
                    .value(movie_params.filename).key("is_charge").value(movie_params.is_charge)
                    .key("is_video_offline").value(movie_params.is_video_offline).key("vrs_param")
                    .value(movie_params.vrs_param).key("vrs_vd_data")
                    .value(movie_params.vrs_vd_data).key("extend_info").value(movie_params.extend_info)
                    .key("bitstream").value(movie_params.player_movie_setting.bitstream.bitstream)
                    .key("hdr_type").value(movie_params.player_movie_setting.bitstream.hdr_type)
                    .key("bitstream_extend_info").value(movie_params.player_movie_setting.bitstream.extend_info)
                    .key("lang").value(movie_params.player_movie_setting.audiotrack_lang.lang)
                    .key("lang_type").value(movie_params.player_movie_setting.audiotrack_lang.type)
                    .key("channel_type").value(movie_params.player_movie_setting.audiotrack_lang.channel_type)
                    .key("lang_extend_info").value(movie_params.player_movie_setting.audiotrack_lang.extend_info)
                    .endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js;
    }
    @Override
    public synchronized void Delete(MctoPlayerMovieParams mcto_player_moviem_param)
            throws ProgramsManagerInvalidException {
        JSONStringer js = new JSONStringer();

        try {
            JSONStringer mcto_player_movie_param_json = MakeMctoPlayerMovieParamsJson(mcto_player_moviem_param);
            // The movie JSON is embedded as a string value, not a nested object, e.g.
            // {"movie_params":"{\"type\":1,...}","instance_addr":1234}; PushBack and PushFront
            // send the same shape.
            JSONStringer parent = js.object().key("movie_params").value(mcto_player_movie_param_json.toString())
                            .key("instance_addr").value(program_manager_instance).endObject();

            String invoke_params = parent.toString();
                if (!invoke_params.isEmpty()) {
                    InvokeMethod(4,invoke_params);
                }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized String GetStatus() throws ProgramsManagerInvalidException {
        // Starts as the empty string, which is returned if building the request fails.
        String ret = "";
        JSONStringer js = new JSONStringer();
        JSONStringer parent = null;

        try {
            parent = js.object().key("instance_addr").value(program_manager_instance).endObject();
            ret = InvokeMethod(6,
                    parent.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public synchronized void Login(MctoPlayerUserInfo user_info) throws ProgramsManagerInvalidException {
        // A null user_info sends nothing to native code and reports nothing to the caller.
        if(user_info == null) {
            return;
        }
        JSONStringer js = new JSONStringer();
        try {
            JSONStringer mcto_player_user_param_json = MakeMctoPlayerUserInfoJson(user_info);
            // User info is nested as a string under user_info, the same way movie params are under
            // movie_params.
            JSONStringer parent = js.object()
                            .key("user_info").value(mcto_player_user_param_json.toString())
                            .key("instance_addr").value(program_manager_instance).endObject();

            String invoke_params = parent.toString();
                if(!invoke_params.isEmpty()) {
                    InvokeMethod(10,invoke_params);
                }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void Logout() throws ProgramsManagerInvalidException {
        JSONStringer js = new JSONStringer();
        JSONStringer parent = null;

        try {
            parent = js.object().key("instance_addr").value(program_manager_instance).endObject();
            // Logout, PausePreLoad, ResumePreLoad and GetStatus send only instance_addr and differ
            // just in the function id.
            InvokeMethod(11, parent.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void PausePreLoad() throws ProgramsManagerInvalidException {
        JSONStringer js = new JSONStringer();
        JSONStringer parent = null;

        try {
            parent = js.object().key("instance_addr").value(program_manager_instance).endObject();
            InvokeMethod(8, parent.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void PushBack(MctoPlayerMovieParams mcto_player_moviem_param)
            throws ProgramsManagerInvalidException {
        JSONStringer js = new JSONStringer();

        try {
            JSONStringer mcto_player_movie_param_json = MakeMctoPlayerMovieParamsJson(mcto_player_moviem_param);
                JSONStringer parent = js.object().key("movie_params").value(mcto_player_movie_param_json.toString())
                            .key("instance_addr").value(program_manager_instance).endObject();

                String invoke_params = parent.toString();
                if (!invoke_params.isEmpty()) {
                    InvokeMethod(2,invoke_params);
                }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void PushFront(MctoPlayerMovieParams mcto_player_moviem_param)
            throws ProgramsManagerInvalidException {
        JSONStringer js = new JSONStringer();

        try {
            JSONStringer mcto_player_movie_param_json = MakeMctoPlayerMovieParamsJson(mcto_player_moviem_param);
                JSONStringer parent = js.object().key("movie_params").value(mcto_player_movie_param_json.toString())
                        .key("instance_addr").value(program_manager_instance).endObject();

                String invoke_params = parent.toString();
                // The request body matches PushBack's; only the id, 3 instead of 2, selects the
                // native operation.
                if (!invoke_params.isEmpty()) {
                    InvokeMethod(3,invoke_params);
                }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void ResumePreLoad() throws ProgramsManagerInvalidException {
        JSONStringer js = new JSONStringer();
        JSONStringer parent = null;

        try {
            parent = js.object().key("instance_addr").value(program_manager_instance).endObject();
            InvokeMethod(9, parent.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void SetMax(int max_programs) throws ProgramsManagerInvalidException {
        JSONStringer js = new JSONStringer();

        try {
            // max_programs is forwarded as value with no range check here.
            JSONStringer parent = js.object().key("instance_addr").value(program_manager_instance)
                    .key("value").value(max_programs).endObject();
            InvokeMethod(7, parent.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
