/*
 * The single binder callback object in this process. Each IPCCallbackResult sent back by a remote
 * BridgeStub is handed to IndicatorView.dispatchCallback with its callback id, value and key.
 */
package com.iqiyi.cable;

import android.os.RemoteException;

/**
 * 专门处理 Wrapper Callback的接口实现
 */

class CallbackReceiver extends ICableCallback.Stub {

    private static class ReceiverHolder {
        private static CallbackReceiver INSTANCE = new CallbackReceiver();
    }

    static CallbackReceiver getInstance() {
        return ReceiverHolder.INSTANCE;
    }

    private CallbackReceiver() {
    }

    /**
     * call Callback Wrapper
     *
     * @param result CallbackResult
     * @throws RemoteException
     */
    @Override
    public void onCallback(IPCCallbackResult result) throws RemoteException {
        IndicatorView.dispatchCallback(result.getCallbackId(), result.getResult(), result.getCallbackKey());
    }
}
