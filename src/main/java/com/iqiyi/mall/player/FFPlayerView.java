/*
 * Embeds a native video player in a LinearLayout: it inflates a texture view with a seek bar, time
 * labels, a play button and a loading spinner, and drives the player from Android view and surface
 * callbacks. Construction loads the native libraries, sets up Cupid and the player's global
 * parameters and working directories. setPlayerParams then builds a fresh player, configures
 * decoders and commands, attaches the surface if one exists, and prepares the movie by tvid.
 * Surface availability and destruction bind, sleep and wake the player, and a resume requested
 * before a surface exists is deferred until it arrives. A weakly held Handler serializes the
 * progress-bar show, hide, refresh and video-resize work, while the player's callback object
 * reports loading state, video size and completion back into the view.
 */
package com.iqiyi.mall.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;

import com.norvabex.cupid.Cupid;
import com.norvabex.cupid.model.CupidInitParam;
import com.norvabex.player.mctoplayer.CreatePumaPlayerException;
import com.norvabex.player.mctoplayer.IMctoPlayer;
import com.norvabex.player.mctoplayer.IMctoPlayerHandler;
import com.norvabex.player.mctoplayer.MctoPlayerAppInfo;
import com.norvabex.player.mctoplayer.MctoPlayerAudioTrackLanguage;
import com.norvabex.player.mctoplayer.MctoPlayerError;
import com.norvabex.player.mctoplayer.MctoPlayerInvalidException;
import com.norvabex.player.mctoplayer.MctoPlayerMovieParams;
import com.norvabex.player.mctoplayer.MctoPlayerMovieSetting;
import com.norvabex.player.mctoplayer.MctoPlayerParams;
import com.norvabex.player.mctoplayer.MctoPlayerSettings;
import com.norvabex.player.mctoplayer.MctoPlayerVideoInfo;
import com.norvabex.player.mctoplayer.MctoPlayerVideostream;
import com.norvabex.player.mctoplayer.PumaPlayer;

import app.deviceid.DeviceIdProvider;
import com.iqiyi.mall.player.R;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Acts as its own listener for clicks, surface texture events and seek bar changes, so initView
 * wires all three to this.
 */
public class FFPlayerView extends LinearLayout implements View.OnClickListener, TextureView.SurfaceTextureListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = FFPlayerView.class.getSimpleName();

    /**
     * Message codes for PlayerHandler; each maps to one private UI method in handleMessage.
     */
    private static final int MSG_SHOW_PROGRESS_BAR = 0X10;
    private static final int MSG_HIDE_PROGRESS_BAR = 0X20;
    private static final int MSG_UPDATE_PROGRESS_BAR = 0X30;
    private static final int MSG_UPDATE_SURFACEVIEW_SIZE = 0X40;

    /**
     * resumePlayer, sleepPlayer and isPlaying compare these against getPlayerCoreState, which
     * returns -1 when there is no player or the query fails.
     */
    private static final int STATE_PLAYER_PLAYING = 1;
    private static final int STATE_PLAYER_IDLE = 0;
    private static final int STATE_PLAYER_PAUSE = 2;
    private static final int STATE_PLAYER_STOP = 4;

    /**
     * Current native player, replaced on every preparePlay; the pause, resume, sleep, wake, stop
     * and state methods check it for null first.
     */
    private IMctoPlayer native_player_ = null;
    private MctoPlayerSettings settings;

    private TextureView mTextureView = null;
    private ImageView mPlayIv;
    private TextView mCurrentTimeTv;
    private TextView mDurationTv;
    private SeekBar mProgressSb;
    private LinearLayout mProgressBarLl;

    private FFPlayerParams mPlayerParams;
    private PlayerHandler mPlayerHandler;
    private ContentLoadingProgressBar mLoadingView;
    private PlayCompleteListener mPlayCompleteListener;
    private ProgressBarListener progressBarListener;

    /**
     * Wraps the TextureView's SurfaceTexture; it is recreated on each availability callback after
     * the previous wrapper is released.
     */
    private Surface mSurface;

    /**
     * True only when libcupid.so loaded; it gates the rest of the Cupid setup and the status call
     * in preparePlay.
     */
    private boolean isLoadCupid;
    /**
     * Tracks whether the TextureView has a live surface: set on availability, cleared on
     * destruction, and checked before binding, resuming or waking.
     */
    private boolean isBindSurface;
    /**
     * Set when resumePlayer runs with no surface; onSurfaceTextureAvailable clears it and retries
     * the resume.
     */
    private boolean isPlayPending;

    private boolean isPrepared;
    /**
     * Mirrors whether the spinner is shown, but it is updated inside the posted runnables, so it
     * changes only once the UI thread runs them.
     */
    private boolean isLoading = false;
    /**
     * Set by sleepPlayer and cleared by wakeupPlayer; it blocks a second Sleep and any Wakeup
     * without an earlier Sleep.
     */
    private boolean isSleeping = false; // 是否为休眠

    public FFPlayerView(Context context) {
        this(context, null);
    }

    public FFPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public FFPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Java runs field initializers such as mFFPlayerCallback right after super, so they
        // already exist when init runs.
        init();
    }


    /**
     * Tears the player down in four steps: stop, detach the window, release, then drop the
     * reference. If any call throws, the remaining steps are skipped and native_player_ keeps its
     * old value.
     */
    public void stopPlayer(){

        Log.v(TAG, "stopPlayer");

        if(native_player_ == null){
            return;
        }
        try {
            native_player_.Stop();
            // A null surface detaches the window before Release, the same detach that sleepPlayer
            // performs.
            native_player_.SetWindow(null, 3);
            native_player_.Release();
            native_player_ = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Pauses the player if one exists, and switches the button to the play icon even when there is
     * no player.
     */
    public void pausePlayer(){

        Log.v(TAG, "pausePlayer");
        try {
            if (native_player_ != null) {
                native_player_.Pause();
            }
            if(mPlayIv != null) {
                mPlayIv.setBackgroundResource(R.mipmap.ffs_video_play);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the call by core state: 2 (paused) calls Resume, 0 (idle) calls Start, and any other
     * state, such as 1 when already playing, changes nothing in the player but still sets the
     * pause icon. Without a bound surface it only records isPlayPending and returns, so
     * onSurfaceTextureAvailable can finish the call.
     */
    public void resumePlayer(){

        Log.v(TAG, "resumePlayer -s");

        try {
            if(native_player_ == null){
                return;
            }
            if(!isBindSurface){
                isPlayPending = true;
                return;
            }
            int state = getPlayerCoreState();
            if(state == STATE_PLAYER_PAUSE){
                native_player_.Resume();
            }else if(state == STATE_PLAYER_IDLE){
                native_player_.Start();
            }
            if(mPlayIv != null) {
                mPlayIv.setBackgroundResource(R.mipmap.ffs_video_pause);
            }

            Log.v(TAG, "resumePlayer -e");
        } catch (Exception e) {
            Log.v(TAG, "resumePlayer: err=" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Only a paused or playing player is put to sleep; in an idle or unknown state isSleeping
     * stays false, so a later wakeupPlayer does nothing. The window is detached before Sleep
     * because this runs from onSurfaceTextureDestroyed as the surface goes away.
     */
    public void sleepPlayer(){

        Log.v(TAG, "sleepPlayer");
        if(native_player_ == null || isSleeping){
            return;
        }

        try {

            if(getPlayerCoreState() == STATE_PLAYER_PAUSE || getPlayerCoreState() == STATE_PLAYER_PLAYING) {
                // isSleeping is set before the native calls, so it stays true even if SetWindow or
                // Sleep throws.
                isSleeping = true;
                native_player_.SetWindow(null, 3);
                native_player_.Sleep();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires a player, a bound surface and a prior sleep; it reattaches mSurface before Wakeup,
     * reversing the order that sleepPlayer used.
     */
    public void wakeupPlayer(){
        Log.v(TAG, "wakeupPlayer");
        if(native_player_ == null || !isBindSurface || !isSleeping)
            return;

        try {
            native_player_.SetWindow(mSurface, 3);
            native_player_.Wakeup(); 
            // Cleared only after Wakeup returns, so a throw leaves the view marked as sleeping for
            // the next surface callback.
            isSleeping = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * New params always rebuild the player through prepare; null params or an empty tvid leave the
     * current player untouched.
     */
    public void setPlayerParams(FFPlayerParams params) {
        mPlayerParams = params;
        prepare();
    }

    /**
     * Posts to the spinner's view so that show() runs on the UI thread, whichever thread calls
     * this.
     */
    public void showLoading() {
        if (null != mLoadingView && !isLoading) {
            mLoadingView.post(new Runnable() {
                @Override
                public void run() {
                    mLoadingView.show();
                    isLoading = true;
                }
            });
        }
    }

    public void hideLoading() {
        if (null != mLoadingView && isLoading){
            mLoadingView.post(new Runnable() {
                @Override
                public void run() {
                    mLoadingView.hide();
                    isLoading = false;
                }
            });
        }
    }

    /**
     * Pads to two digits: 7 gives "07" and 12 gives "12"; values of 100 or more come out in full.
     */
    private String FormatNumber(int number) {
        return (number < 10 ? "0" : "") + number;
    }

    /**
     * Turns milliseconds into clock text and keeps the hour field only when it is nonzero. For
     * 3725000 ms: totalS is 3725, h is 1, min is 125 / 60 = 2 and s is 5, giving "01:02:05"; 65000
     * ms gives "01:05". Integer division drops leftover milliseconds.
     */
    private String FormatTime(int time) {
        int totalS = time / 1000;
        int h = totalS / 3600;
        int min = (totalS % 3600) / 60;
        int s = totalS % 60;

        String prefix = h > 0 ? FormatNumber(h) + ":" : "";
        prefix += FormatNumber(min) + ":";

        return prefix + FormatNumber(s);
    }

    /**
     * Attaches the surface and tells the player where the texture view sits on screen and how
     * large it is. When no player exists yet, the call fails inside the try; preparePlay binds
     * again later because isBindSurface stays true.
     */
    private void bindSurfaceForPlayer(Surface surface) {
        try {
            Log.i(TAG, "bindSurfaceForPlayer");
            native_player_.SetWindow(surface, 3);
            int playerWindow[] = new int[2];
            // getLocationOnScreen fills in x and then y, which become the rectangle's origin.
            mTextureView.getLocationOnScreen(playerWindow);
            native_player_.SetVideoRect(playerWindow[0], playerWindow[1], mTextureView.getWidth(), mTextureView.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getUaaUserId() {
        return Util.getMD5(DeviceIdProvider.getDeviceId(getContext()));
    }

    /**
     * Both user id methods hash the same device id with MD5, so they return the same value on one
     * device.
     */
    private String getCupidUserId() {
        return Util.getMD5(DeviceIdProvider.getDeviceId(getContext()));
    }

    /**
     * INVISIBLE keeps the views' layout space. updateProgressBar then sees the bar is no longer
     * VISIBLE and stops rescheduling itself.
     */
    private void hideProgressBar() {
        mProgressBarLl.setVisibility(INVISIBLE);
        mPlayIv.setVisibility(INVISIBLE);

        if (null != progressBarListener) {
            progressBarListener.hideProgress();
        }
    }

    /**
     * Order matters: native setup runs first, then the layout, then the handler. mPlayerHandler
     * stays null until the last step, which is why OnVideoSizeChanged checks it.
     */
    private void init() {
        initData();
        initView();
        initHandler();
    }

    private void initData() {
        // Cupid is set up before the player's global initialization in loadPuma.
        initCupid();
        loadPuma();
    }

    private void initHandler() {
        // Created on the constructing thread, so its messages run on that thread's Looper,
        // normally the UI thread.
        mPlayerHandler = new PlayerHandler(this);
    }

    private void initView() {
        // Inflated with attachToRoot false and added by addView at the end. The texture view's
        // parent must be a RelativeLayout, because updateSurfaceViewSize casts to it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_ffplayer, this,false);
        mTextureView = view.findViewById(R.id.video);
        mCurrentTimeTv = view.findViewById(R.id.tv_time);
        mDurationTv = view.findViewById(R.id.tv_duration);
        mCurrentTimeTv = view.findViewById(R.id.tv_time);
        mProgressSb = view.findViewById(R.id.seekbar_progress);
        mProgressSb.setOnSeekBarChangeListener(this);
        mProgressBarLl = view.findViewById(R.id.ll_progress_bar);
        mPlayIv = view.findViewById(R.id.iv_play);
        mPlayIv.setOnClickListener(this);
        mLoadingView = view.findViewById(R.id.progressBar);
        mTextureView.setSurfaceTextureListener(this);
        mTextureView.setOnClickListener(this);
        addView(view);
    }

    /**
     * Loads two shared libraries by name, then libcupid.so by absolute path from the app's native
     * library directory. Only when that load succeeds does it load the curl library, initialise
     * Cupid and create it with screen size, density, OS, model, app version and the hashed device
     * ids.
     */
    private void initCupid() {
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("qtpclient");
        isLoadCupid = Cupid.loadLibCupid(getContext().getApplicationInfo().nativeLibraryDir + "/libcupid.so");
        if(isLoadCupid) {
            Cupid.loadLibCurl(getContext().getApplicationInfo().nativeLibraryDir + "/libmctocurl.so");
            Cupid.initialise(getContext());
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            CupidInitParam param = new CupidInitParam(
                    17, 3,
                    getCupidUserId(), getUaaUserId(), "", Util.getVersionName(getContext()),
                    dm.widthPixels, dm.heightPixels, dm.densityDpi, Util.getOSVer(), "MobileKey", Util.getModel(), "", "");
            Cupid.createCupid(param);
        }
    }

    /**
     * Creates the player's working directories on external storage. It then passes library paths,
     * log and config locations, the device id and other fixed values to
     * PumaPlayer.InitializeMctoPlayer; this runs once for each view constructed.
     */
    private void loadPuma() {
        String path = Environment.getExternalStorageDirectory() + "/IMcto_p2p/";
        File dir = new File(path);
        // mkdir creates only one level, so each parent is made before its child; results are not
        // checked, and directories that already exist are left as they are.
        dir.mkdir();
        path = Environment.getExternalStorageDirectory() + "/IMcto_p2p/puma/";
        dir = new File(path);
        dir.mkdir();
        path = Environment.getExternalStorageDirectory() + "/IMcto_p2p/puma/adcache/";
        dir = new File(path);
        dir.mkdir();
        path = Environment.getExternalStorageDirectory() + "/IMcto_p2p/puma/config/";
        dir = new File(path);
        dir.mkdir();
        MctoPlayerParams playerParams = new MctoPlayerParams();

        JSONStringer js = new JSONStringer();
        try {
            // paths of the native modules the player loads
            String libPath = getContext().getApplicationInfo().nativeLibraryDir + "/";
            // Maps each library file name to its full path, for example "libcupid.so" to the
            // native library directory plus "/libcupid.so".
            String json = js.object().key("libmctocurl.so").value(libPath + "libmctocurl.so")
                    .key("libqtpclient.so").value(libPath + "libqtpclient.so")
                    .key("libcupid.so").value(libPath + "libcupid.so")
                    .key("libmctoffmpeg.so").value(libPath + "libmctoffmpeg.so")
                    .key("libmcto_media_player.so").value(libPath + "libmcto_media_player.so")
                    .key("libgnustl_shared.so").value(libPath + "libgnustl_shared.so")
                    .endObject().toString();
            playerParams.module_path_json = json;
            Log.v(TAG, json);
        } catch (JSONException e) {
            // On a JSONException, module_path_json keeps its default and initialization still goes
            // ahead.
            e.printStackTrace();
        }
        playerParams.log_path_file = Environment.getExternalStorageDirectory() + "/IMcto_p2p/puma/puma.log";
        // These directories use an exists check and mkdirs, so any missing parent levels are
        // created too.
        playerParams.config_root_directory = Environment.getExternalStorageDirectory() + "/config_root_directory/";
        dir = new File(playerParams.config_root_directory);
        if( !dir.exists() ){
            dir.mkdirs();
            Log.v(TAG, "p2p cache dir created:"+playerParams.config_root_directory);
        }
        String configRootPath = playerParams.config_root_directory + "irdeto_config/";
        dir = new File(configRootPath);
        if( !dir.exists() ){
            dir.mkdirs();
            Log.v(TAG, "irdeto_config dir created:"+configRootPath);
        }
        playerParams.data_root_directory = Environment.getExternalStorageDirectory() + "/data_root_directory/";
        dir = new File(playerParams.data_root_directory);
        if( !dir.exists() ){
            dir.mkdirs();
            Log.v(TAG, "p2p cache dir created:"+playerParams.data_root_directory);
        }
        playerParams.business_user = "YOUR_BUSINESS_USER";
        playerParams.platform = 6;
        playerParams.platform_code = "YOUR_PLATFORM_CODE";
        playerParams.print_in_console = true;
        playerParams.device_id = DeviceIdProvider.getDeviceId(getContext());
        playerParams.p1_id = 1;
        playerParams.p2_id = 1;
        // 4 * 1024 * 1024 = 4194304.
        playerParams.max_memory_size = 1024 * 1024 * 4;

        playerParams.extend_info = "{}";
        // Global initialization happens here, before preparePlay creates any PumaPlayer instance.
        PumaPlayer.InitializeMctoPlayer(playerParams, getContext());
    }

    /**
     * Only a non-null params object with a nonempty tvid triggers a rebuild.
     */
    private void prepare() {
        if(mPlayerParams != null && !TextUtils.isEmpty(mPlayerParams.getTvid())) {
            preparePlay(mPlayerParams.getTvid());
        }
    }

    /**
     * Builds the movie request for the tvid with fixed values: start at 0, not charged, bitstream
     * 400, and default audio track and HDR fields. The empty filename is wrapped, so the field
     * ends up as {"filename":"","spd_urls":[{"l":""}]}, and extend_info becomes {"need_cache":2}.
     */
    private void prepareMovie(String tvid) {

        int start_time = 0;

        int is_charge = 0;

        String filename = "";

        MctoPlayerMovieParams movie_params = new MctoPlayerMovieParams();
        movie_params.type = 1;
        movie_params.tvid = tvid;
        movie_params.vid = "";
        movie_params.filename = filename;
        movie_params.is_charge = is_charge == 1 ? true : false;

        MctoPlayerAudioTrackLanguage audiotrack_language = new MctoPlayerAudioTrackLanguage();
        audiotrack_language.lang = 0;
        audiotrack_language.type = 0;
        audiotrack_language.channel_type = 0;
        audiotrack_language.extend_info = "{}";

        MctoPlayerVideostream videostream = new MctoPlayerVideostream();
        videostream.bitstream = 400;
        videostream.hdr_type = 0;
        videostream.extend_info = "{}";

        MctoPlayerMovieSetting movie_setting = new MctoPlayerMovieSetting();
        movie_setting.bitstream = videostream;
        movie_setting.audiotrack_lang = audiotrack_language;

        movie_params.player_movie_setting = movie_setting; // 播放设置
        movie_params.start_time = start_time; // 起始播放时间
        movie_params.filename = "{\"filename\":\"" + movie_params.filename + "\",\"spd_urls\":[{\"l\":\"" + "\"}]}";
        movie_params.extend_info = "{" + "\"need_cache\"" + ":" + "2" + "}";
        movie_params.cupid_vvid = -1;
        try {
            // Only MctoPlayerInvalidException is caught here; any other failure, including a null
            // player, propagates to the catch in preparePlay.
            native_player_.PrepareMovie(movie_params);
        } catch (MctoPlayerInvalidException e) {
            e.printStackTrace();
        }
    }

    /**
     * Discards any existing player and builds a new one for the tvid: release, create, set
     * settings and decoder JSON, Initialize with mFFPlayerCallback, send three commands, bind the
     * surface if it is already available, then prepareMovie. Every step after Initialize runs only
     * if Initialize returns true.
     */
    private void preparePlay(final String tvid) {

        Log.i(TAG, "preparePlay:" + tvid);

        try {
            if (native_player_ != null) native_player_.Release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isLoadCupid) {
            // Sent only when Cupid loaded in initCupid.
            Cupid.setSdkStatus("{\"network\":1}");
        }

        try {
            native_player_ = new PumaPlayer();
        } catch (CreatePumaPlayerException e) {
            e.printStackTrace();
        }

        settings = new MctoPlayerSettings();
        settings.skip_titles = false;
        settings.skip_trailer = false;
        settings.adaptive_bitstream = false;

        settings.subtitle_lang = 1;
        settings.subtitle_render = 2;

        // This one value fills every decoder_type in the settings JSON and in command 11, so
        // changing it changes all of them.
        int codec_type = 4;
        // Lists 16 video entries, bid 100 to 800 for encoder_type 0 and again for encoder_type 1,
        // plus two audio entries.
        String json = "{\"video_decoder\": [{\"bid\":100,\"encoder_type\":0,\"decoder_type\":"+ codec_type +",\"v_flag\":0,\"pano_type\":1}," +
                "{\"bid\":200,\"encoder_type\":0,\"decoder_type\":"+ codec_type +",\"v_flag\":0,\"pano_type\":1}," +
                "{\"bid\":300,\"encoder_type\":0,\"decoder_type\":"+ codec_type +",\"v_flag\":0,\"pano_type\":1}," +
                "{\"bid\":400,\"encoder_type\":0,\"decoder_type\":"+ codec_type +",\"v_flag\":0,\"pano_type\":1}," +
                "{\"bid\":500,\"encoder_type\":0,\"decoder_type\":"+ codec_type +",\"v_flag\":0,\"pano_type\":1}," +
                "{\"bid\":600,\"encoder_type\":0,\"decoder_type\":"+ codec_type +",\"v_flag\":0,\"pano_type\":1}," +
                "{\"bid\":700,\"encoder_type\":0,\"decoder_type\":"+ codec_type +",\"v_flag\":0,\"pano_type\":1}," +
                "{\"bid\":800,\"encoder_type\":0,\"decoder_type\":"+ codec_type +",\"v_flag\":0,\"pano_type\":1}," +
                "{\"bid\":100,\"encoder_type\":1,\"decoder_type\":"+ codec_type +",\"v_flag\":0,\"pano_type\":1}," +
                "{\"bid\":200,\"encoder_type\":1,\"decoder_type\":"+ codec_type +",\"v_flag\":0,\"pano_type\":1}," +
                "{\"bid\":300,\"encoder_type\":1,\"decoder_type\":"+ codec_type +",\"v_flag\":0,\"pano_type\":1}," +
                "{\"bid\":400,\"encoder_type\":1,\"decoder_type\":"+ codec_type +",\"v_flag\":0,\"pano_type\":1}," +
                "{\"bid\":500,\"encoder_type\":1,\"decoder_type\":"+ codec_type +",\"v_flag\":0,\"pano_type\":1}," +
                "{\"bid\":600,\"encoder_type\":1,\"decoder_type\":"+ codec_type +",\"v_flag\":0,\"pano_type\":1}," +
                "{\"bid\":700,\"encoder_type\":1,\"decoder_type\":"+ codec_type +",\"v_flag\":0,\"pano_type\":1}," +
                "{\"bid\":800,\"encoder_type\":1,\"decoder_type\":"+ codec_type +",\"v_flag\":0,\"pano_type\":1}]," +
                "\"audio_decoder\":[{\"aac_decoder_type\":"+codec_type+",\"a_flag\":0}," +
                "{\"ac3_decoder_type\":"+codec_type+",\"a_flag\":1}]}";
        
        settings.decoder_type = json;

        MctoPlayerAppInfo app_info = new MctoPlayerAppInfo();
        // Hands the callback to the player here; its methods update this view's fields and
        // handler.
        app_info.handler = mFFPlayerCallback;
        app_info.settings = settings;
        if (native_player_ != null && native_player_.Initialize(app_info, getContext())) {

            Log.d(TAG, "codec_type : " + codec_type);

            try {
                MctoPlayerVideoInfo videoinfo = native_player_.GetVideoInfo();
                if (videoinfo != null) {
                    Log.d(TAG, String.format("VideoInfo---%s", videoinfo.albumid));
                }
                // Command 11 carries six entries, for player source types 4, 5, 6, 7, 9 and 11,
                // each using codec_type.
                native_player_.InvokeMctoPlayerCommand(11,
                        "[{\"player_source_type\":4,\"encoder_type\":0,\"decoder_type\":"+codec_type+",\"v_flag\":0},"+
                                            "{\"player_source_type\":5,\"encoder_type\":0,\"decoder_type\":"+codec_type+",\"v_flag\":0},"+
                                            "{\"player_source_type\":6,\"encoder_type\":0,\"decoder_type\":"+codec_type+",\"v_flag\":0},"+
                                            "{\"player_source_type\":7,\"encoder_type\":0,\"decoder_type\":"+codec_type+",\"v_flag\":0},"+
                                            "{\"player_source_type\":9,\"encoder_type\":0,\"decoder_type\":"+codec_type+",\"v_flag\":0},"+
                                            "{\"player_source_type\":11,\"encoder_type\":0,\"decoder_type\":"+codec_type+",\"v_flag\":0}]");
                native_player_.InvokeMctoPlayerCommand(19, "{\"loopplay\":1}");
                native_player_.InvokeMctoPlayerCommand(2011, "{\"video_delay\":0}");
                // If the surface arrived before this player existed, it is bound now; otherwise
                // onSurfaceTextureAvailable binds it later.
                if (isBindSurface) {
                    bindSurfaceForPlayer(mSurface);
                }

                // The movie is prepared only after all configuration and the surface binding are
                // done.
                prepareMovie(tvid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clearing pending messages before sending keeps a single refresh loop and a single hide
     * timer. Each call restarts the 3000 ms countdown, so repeated taps keep the bar up for 3 s
     * after the last one.
     */
    private void showProgressBar() {
        mProgressBarLl.setVisibility(VISIBLE);
        mPlayIv.setVisibility(VISIBLE);
        if (mPlayerHandler.hasMessages(MSG_UPDATE_PROGRESS_BAR)) {
            mPlayerHandler.removeMessages(MSG_UPDATE_PROGRESS_BAR);
        }
        mPlayerHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS_BAR);
        if (mPlayerHandler.hasMessages(MSG_HIDE_PROGRESS_BAR)) {
            mPlayerHandler.removeMessages(MSG_HIDE_PROGRESS_BAR);
        }
        mPlayerHandler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS_BAR, 3000);

        if (null != progressBarListener) {
            progressBarListener.showProgress();
        }
    }

    /**
     * Reads duration and position from the player, casts them from long to int, and uses them
     * directly as the seek bar's max and progress. While the bar stays VISIBLE it reschedules
     * itself after 200 ms, about five refreshes a second. With no player the call throws, is
     * caught, and the loop ends.
     */
    private void updateProgressBar() {
        try {
            int duration = (int)native_player_.GetDuration();
            String sDuration = FormatTime(duration);
            mDurationTv.setText(sDuration);
            int currentTime = (int)native_player_.GetTime();
            String sCurTime = FormatTime(currentTime);
            mCurrentTimeTv.setText(sCurTime);
            mProgressSb.setMax(duration);
            // setProgress here reaches onProgressChanged with fromUser false, so it does not
            // trigger a seek.
            mProgressSb.setProgress(currentTime);
            if (mProgressBarLl.getVisibility() == View.VISIBLE) {
                mPlayerHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS_BAR,200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fits the video's aspect ratio sW / sH inside the RelativeLayout parent and centers it.
     * Example: with a 1080 x 1920 parent (0.5625) and a 1920 x 1080 video (about 1.778), the
     * parent is narrower, so width is 1080 and height is 1080 / 1.778, truncated to 607. A wider
     * parent keeps its height and scales the width instead.
     */
    private void updateSurfaceViewSize() {
        if(mTextureView == null) return;
        try {
            RelativeLayout.LayoutParams lp;
            RelativeLayout rlv = (RelativeLayout) mTextureView.getParent();
            lp = (RelativeLayout.LayoutParams) mTextureView.getLayoutParams();
            int containerW = rlv.getWidth();
            int containerH = rlv.getHeight();
            // sW and sH hold the static values last written by OnVideoSizeChanged.
            float videoAsp = (float) sW / (float) sH;
            float containerAsp = (float) containerW / (float) containerH;
            if (containerAsp > videoAsp) {
                lp.height = containerH;
                lp.width = (int) (containerH * videoAsp);
            } else {
                lp.width = containerW;
                lp.height = (int) (containerW / videoAsp);
            }
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            mTextureView.setLayoutParams(lp);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Takes bits 16 to 30 of the packed native state; for example, 0x00020005 masks to 0x00020000
     * and shifts to 2, which is STATE_PLAYER_PAUSE. Returns -1 when there is no player or GetState
     * throws.
     */
    public int getPlayerCoreState(){
        try {
            if (native_player_ != null) {
                int state = native_player_.GetState();
                int playerState = (state & 0x7fff0000) >> 16;
                return playerState;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * True only when the core state is exactly 1; -1 and every other state count as not playing.
     */
    public boolean isPlaying(){
        try {
            if (STATE_PLAYER_PLAYING == getPlayerCoreState()) {
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_play) {
            if (isPlaying()) {
                pausePlayer();
                mPlayIv.setBackgroundResource(R.mipmap.ffs_video_play);
            } else {
                resumePlayer();
                mPlayIv.setBackgroundResource(R.mipmap.ffs_video_pause);
            }
        } else if (v.getId() == R.id.video) {
            if (mProgressBarLl.getVisibility() == View.VISIBLE) {
                mPlayerHandler.sendEmptyMessage(MSG_HIDE_PROGRESS_BAR);
            } else {
                mPlayerHandler.sendEmptyMessage(MSG_SHOW_PROGRESS_BAR);
            }
        }
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void addProgressBarListener(ProgressBarListener progressBarListener) {
        this.progressBarListener = progressBarListener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        try {
            if(fromUser && native_player_ != null){
                native_player_.SeekTo(progress);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * isBindSurface must be true before wakeupPlayer and resumePlayer run, since both return early
     * without it; a pending sleep is undone before a deferred resume is retried.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mSurface != null) {
            // The previous wrapper is released before the new one replaces it.
            mSurface.release();
        }
        mSurface = new Surface(surface);
        isBindSurface = true;
        bindSurfaceForPlayer(mSurface);
        if(isSleeping){
            wakeupPlayer();
        }

        if(isPlayPending){
            isPlayPending = false;
            resumePlayer();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.v(TAG, "SurfaceViewChanged");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        isBindSurface = false;
        sleepPlayer();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Static with a weak reference, so a pending delayed message such as the 3 s hide does not
     * keep a detached view alive; messages arriving after the view is collected are dropped.
     */
    private static class PlayerHandler extends Handler {

        WeakReference<FFPlayerView> weakReference = null;

        public PlayerHandler(FFPlayerView playerView) {
            weakReference = new WeakReference<>(playerView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final FFPlayerView playerView = weakReference.get();
            if(playerView == null)return;
            switch (msg.what) {
                case MSG_SHOW_PROGRESS_BAR:
                    playerView.showProgressBar();
                    break;
                case MSG_HIDE_PROGRESS_BAR:
                    playerView.hideProgressBar();
                    break;
                case MSG_UPDATE_PROGRESS_BAR:
                    playerView.updateProgressBar();
                    break;
                case MSG_UPDATE_SURFACEVIEW_SIZE:
                    playerView.updateSurfaceViewSize();
                    break;
            }
        }
    }

    /**
     * An inner, non-static class, so its methods can read and write the view's fields; the
     * anonymous subclass in mFFPlayerCallback supplies the error, prepare, start, waiting and
     * pingback methods.
     */
    public abstract class FFPlayerCallBack implements IMctoPlayerHandler {

        @Override
        public void OnPlayerStateChanged(int state) {
            // The sign bit marks waiting, and the low 16 bits and bits 16 to 30 are logged as two
            // separate states; ps matches what getPlayerCoreState returns.
            boolean waiting = state < 0;
            int mps = state & 0xFFFF;
            int ps = (state & 0x7FFF0000) >> 16;
            Log.i(TAG, "OnPlayerStateChanged waiting="+waiting+", mps="+mps+", ps="+ps);
        }

        @Override
        public void OnVideoSizeChanged(int x, int y, int width, int height) {
            // Stores the rectangle in static fields shared by every FFPlayerView, then queues the
            // resize on the handler so the layout change runs on the handler's thread.
            sX = x;
            sY = y;
            sW = width;
            sH = height;
            if(mPlayerHandler != null) {
                mPlayerHandler.sendEmptyMessage(MSG_UPDATE_SURFACEVIEW_SIZE);
            }
        }

        @Override
        public void OnSeekSuccess(long time) {

        }

        @Override
        public void OnShowSubtitle(String subtitle) {
        }

        @Override
        public void OnSubtitleLanguageChanged(int lang) {

        }

        @Override
        public void OnSnapShot(byte[] data, int width, int height, int format) {

        }

        @Override
        public void OnNotifyStreamState(int state, MctoPlayerMovieSetting oldSetting, MctoPlayerMovieSetting newSetting) {

        }

        @Override
        public void OnMctoPlayerCallback(int id, String data) {
            // 28: playback complete
            if (null != mPlayCompleteListener && id == 28) {
                mPlayCompleteListener.onComplete();
            }
        }

        @Override
        public void OnLiveStreamCallback(int iType, String strInfo) {

        }

        @Override
        public void OnTrialWatching(int status, long vt, long ct, String data) {

        }

        @Override
        public void OnAdCallback(int adID, String errorMsg){

        }

        @Override
        public void OnAdPrepared() {

        }
    };

    public void addPlayCompleteListener(PlayCompleteListener playCompleteListener) {
        mPlayCompleteListener = playCompleteListener;
    }

    /**
     * The last reported video rectangle, static and so shared by all instances; sX and sY are
     * stored, but only sW and sH feed updateSurfaceViewSize.
     */
    static int sW = 0;
    static int sH = 0;
    static int sX = 0;
    static int sY = 0;

    /**
     * Created as a field initializer, so it exists before init runs and before preparePlay hands
     * it to the player.
     */
    private FFPlayerCallBack mFFPlayerCallback = new FFPlayerCallBack() {

        @Override
        public void OnError(MctoPlayerError error) {
            Log.i(TAG, "OnError:"+error.details);
        }

        @Override
        public void OnPrepared() {
            isPrepared = true;
            Log.i(TAG, "OnPrepared");
        }

        @Override
        public void OnStart() {
            Log.i(TAG, "OnStart");
        }

        @Override
        public void OnWaiting(boolean waiting) {
            Log.i(TAG, "OnWaiting:"+waiting);
            // Maps the waiting flag onto the spinner; both methods post their change to the UI
            // thread.
            if(waiting) {
                showLoading();
            } else {
                hideLoading();
            }
        }

        @Override
        public void OnSendPingback(int pingBackType, long curTime) {}
    };



    /**
     * Lets the host react when the control bar is shown or hidden; showProgressBar and
     * hideProgressBar call it.
     */
    public interface ProgressBarListener{
        void showProgress();
        void hideProgress();
    }

    /**
     * Called from OnMctoPlayerCallback when the player reports the completion id.
     */
    public interface PlayCompleteListener{
        void onComplete();
    }
}
