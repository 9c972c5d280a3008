/*
 * Resolves the platform code, client name and channel id that the app reports about itself. Each
 * getter first asks the optional PlatformInfoProvider and returns its answer when it is non-empty.
 * Otherwise it falls back to built-in values. The platform code and channel are picked by
 * ChannelUtils checks, and the client name by the static client type. All state is static, so
 * every caller sees the same provider, cached channel and client type.
 */
package org.velreren.context.utils;

import android.content.Context;
import android.text.TextUtils;

public class PlatformUtil {
    
    private static PlatformInfoProvider platformInfoProvider;
    
    /**
     * Caches the channel found by getChannelId's fallback, so ChannelUtils is consulted at most
     * once; a provider channel still takes precedence on every call.
     */
    private static String defaultChannel;
    /**
     * The provider's getClientName, not getCustomName, feeds this value; channel checks run in
     * order 11, 5, 1070, so the first match wins.
     */
    public static String getPlatformCode(Context context) {
        String platformCode = null;
        if(platformInfoProvider != null){
            platformCode = platformInfoProvider.getClientName(context);
            if(!TextUtils.isEmpty(platformCode)){
                return platformCode;
            }
        }
        
        if (ChannelUtils.isChannel11(context)) {
            platformCode = "2_21_212";
        } else if (ChannelUtils.isChannel5(context)) {
            platformCode = "202_22_222";
        } else if (ChannelUtils.isChannel1070(context)) {
            platformCode = "2_22_334";
        } else {
            platformCode = "2_22_222";
        }
        return platformCode;
    }

    /**
     * Guarantees at least three parts: a code like "abc" or "a_b" splits into fewer than three and
     * is replaced by the default; four or more parts are returned as-is.
     */
    public static String[] getPlatformParts(Context context) {
        String[] parts = getPlatformCode(context).split("_");
        if(parts.length < 3){
            parts = "2_22_222".split("_");
        }
        return parts;
    }
    
    private static String customPlatform;
    
    public static enum CLIENT_TYPE {
        GPHONE, GPAD, GPLAY, PPS, OTHER
    }
    
    private static CLIENT_TYPE clientType = CLIENT_TYPE.GPHONE;
    
    /**
     * Priority is customPlatform, then the provider's getCustomName, then the client type; only
     * GPAD yields "GPad", and GPHONE, GPLAY, PPS and OTHER all yield "GPhone".
     */
    public static String getClientName(Context context) {
        if(hasCustomPlatform()){
            return customPlatform;
        }
        String clientName = null;
        if(platformInfoProvider != null){
            clientName = platformInfoProvider.getCustomName(context);
            if(!TextUtils.isEmpty(clientName)){
                return clientName;
            }
        }
        
        if(isGPad()){
            clientName = "GPad";
        } else{
            clientName = "GPhone";
        }
        return clientName;
    }
    
    public static boolean hasCustomPlatform(){
        return !TextUtils.isEmpty(customPlatform);
    }

    public static String getChannelId(Context context) {
        String channel = null;
        if(platformInfoProvider != null){
            channel = platformInfoProvider.getChannel(context);
            if(!TextUtils.isEmpty(channel)){
                return channel;
            }
        }
        
        if(!TextUtils.isEmpty(defaultChannel)){
            return defaultChannel;
        }
        
        if (ChannelUtils.isChannel11(context)) {
            channel = "11";
        } else if (ChannelUtils.isChannel5(context)) {
            channel = "5";
        } else if (ChannelUtils.isChannel1070(context)) {
            channel = "1070";
        } else {
            channel = "10";
        }
        // Stored only on this fallback path; a provider-supplied channel is returned without being
        // cached.
        defaultChannel = channel;
        return channel;
    }


    public static boolean isGPad() {
        return getClientType() == CLIENT_TYPE.GPAD;
    }

    
    public static void setClientType(CLIENT_TYPE newClientType){
        PlatformUtil.clientType = newClientType;
    }

    public static boolean isGPlay(){
        return getClientType() == CLIENT_TYPE.GPLAY;
    }
    
    public static CLIENT_TYPE getClientType() {
        return clientType;
    }
    
    
    /**
     * Optional overrides for the platform values; empty results fall back to the defaults.
     *
     */
    public interface PlatformInfoProvider {

        public String getChannel(Context context);
        
        public String getCustomName(Context context);
        
        /**
         * Used by getPlatformCode, whereas getCustomName is what getClientName consults.
         */
        public String getClientName(Context context);
    }
    
}
