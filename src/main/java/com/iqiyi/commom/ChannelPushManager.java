/*
 * Implements the push-type hooks that PushTypeUtils calls: it reports which channels are
 * supported, starts one channel per call and stops every channel in the configured list. A static
 * table, built once at class load, maps each channel's PushType.value() to a ChannelEntity. The
 * IM-style types TIGASE_PUSH, PEC and DEVICE_SIGNAL_PUSH all drive the single
 * ImPushServiceManager, while the other types go to their own channel manager. Which channels stop
 * is read from KPush.INSTANCE, so stopWork depends on the type list held or persisted there.
 */
package com.iqiyi.commom;

import android.content.Context;

import com.iqiyi.commom.channel.ThirdPartyChannelImpl;
import com.iqiyi.commom.entity.ChannelEntity;
import com.iqiyi.commom.log.LogUtils2;
import com.iqiyi.commom.util.PushUtils;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hwpush.manager.HwPushManager;
import com.iqiyi.mipush.manager.MiPushServiceManager;
import com.iqiyi.pushservice.PushType;
import com.iqiyi.pushservice.PushTypeUtils;

import push.channel.hw.impl.HwChannelImpl;
import push.channel.im.impl.TigaseChannelImpl;
import push.manager.ImPushServiceManager;
import push.oppo.OpPushManager;
import push.channel.vivo.manager.VivoPushManager;

import java.util.HashMap;
import java.util.List;

/**
 * 推送总管理类
 * 目的是提供给所有第三方推送状态的统一管理
 * 可以开启指定的某个第三方推送服务
 */
public class ChannelPushManager implements PushTypeUtils.PushTypeImplement {
    /**
     * Static, so every instance shares it; keys are PushType.value() numbers, not the enum itself.
     */
    private static HashMap<Integer, ChannelEntity> supportEntities = new HashMap<>();

    static {
        TigaseChannelImpl tigaseImpl = new TigaseChannelImpl();
        // The tigase implementation is passed in both object slots. The later channels share one
        // ThirdPartyChannelImpl, and only HW_PUSH takes a separate HwChannelImpl as its last
        // argument.
        ChannelEntity channelEntity = new ChannelEntity(PushType.TIGASE_PUSH, 2, 5, tigaseImpl, tigaseImpl);
        supportEntities.put(PushType.TIGASE_PUSH.value(), channelEntity);
        ThirdPartyChannelImpl cImpl = new ThirdPartyChannelImpl();
        HwChannelImpl hwImpl = new HwChannelImpl();
        channelEntity = new ChannelEntity(PushType.MI_PUSH, 4, 1, cImpl, cImpl);
        supportEntities.put(PushType.MI_PUSH.value(), channelEntity);

        channelEntity = new ChannelEntity(PushType.HW_PUSH, 5, 2, cImpl, hwImpl);
        supportEntities.put(PushType.HW_PUSH.value(), channelEntity);

        channelEntity = new ChannelEntity(PushType.FLYME_PUSH, 7, 7, cImpl, cImpl);
        supportEntities.put(PushType.FLYME_PUSH.value(), channelEntity);

        channelEntity = new ChannelEntity(PushType.OP_PUSH, 8, 9, cImpl, cImpl);
        supportEntities.put(PushType.OP_PUSH.value(), channelEntity);

        channelEntity = new ChannelEntity(PushType.VIVO_PUSH, 9, 11, cImpl, cImpl);
        supportEntities.put(PushType.VIVO_PUSH.value(), channelEntity);
    }

    @Override
    public HashMap<Integer, ChannelEntity> getSupportEntities() {
        // Returns the static map itself, so a change made by one caller is seen by every instance.
        return supportEntities;
    }

    /**
     * 是否支持相应的pushType
     *
     * @param type 所需要判断的类型
     * @return 是否支持
     */
    @Override
    public boolean isSupportedPushType(PushType type) {
        boolean isSupported = false;
        // PEC and DEVICE_SIGNAL_PUSH count as supported even though the table holds no entry for
        // them; any type not listed returns false.
        switch (type) {
            case TIGASE_PUSH:
                isSupported = true;
                break;
            case PEC:
                isSupported = true;
                break;
            case DEVICE_SIGNAL_PUSH:
                isSupported = true;
                break;

            case MI_PUSH:
                isSupported = true;
                break;

            case HW_PUSH:
                isSupported = true;
                break;

            case FLYME_PUSH:
                isSupported = true;
                break;

            case OP_PUSH:
                isSupported = true;
                break;

            case VIVO_PUSH:
               isSupported = true;
                break;
            default:
                break;
        }
        return isSupported;
    }

    @Override
    public void startWork(Context context, PushType type) {
        switch (type) {
            case TIGASE_PUSH:
            case PEC:
            case DEVICE_SIGNAL_PUSH:
                // The started flag is persisted through PushUtils and set before the task is
                // queued. While it stays set, a later call for any of the three IM types queues
                // nothing.
                if (!PushUtils.isImPushStarted(context)) {
                    PushUtils.setImPushStarted(context, true);
                    // The IM service starts on the HCSDK executor, so this method returns before
                    // the service has started.
                    HCSDK.INSTANCE.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            ImPushServiceManager.startWork(false);
                        }
                    });
                }
                break;

            case MI_PUSH:
                MiPushServiceManager.startWork(context);
                break;

            case HW_PUSH:
                HwPushManager.startWork(context);
                break;

            case FLYME_PUSH:
                break;

            case OP_PUSH:
                OpPushManager.startWork(context);
                break;

            case VIVO_PUSH:
                VivoPushManager.startWork(context);
                break;

            default:
                LogUtils2.info("ChannelPushManager", "gStartWork error type = " + type);
                break;
        }
    }

    @Override
    public void stopWork(Context context) {
        // The list comes from memory or, when that is empty, from the persisted copy; with no list
        // there is nothing to stop.
        List<PushType> types = KPush.INSTANCE.getPushType();
        if(types == null){
            return;
        }
        for (PushType type : types) {
            switch (type) {
                case TIGASE_PUSH:
                case PEC:
                case DEVICE_SIGNAL_PUSH:
                    // All three IM types end the same shared IM service.
                    ImPushServiceManager.stopWork();
                    break;

                case MI_PUSH:
                    MiPushServiceManager.stopWork(context);
                    break;
                case HW_PUSH:
                    HwPushManager.stopWork(context);
                    break;
                case FLYME_PUSH:
                    break;
                case OP_PUSH:
                    OpPushManager.stopWork();
                    break;
                case VIVO_PUSH:
                    VivoPushManager.stopWork(context);
                    break;
                default:
                    LogUtils2.info("ChannelPushManager", "gStop error type = " + type);
                    break;

            }
        }
    }
}
