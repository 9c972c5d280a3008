/*
 * A single-method callback that receives a login result; the activities here pass null on failure
 * or cancel.
 */
package com.iqiyi.passportsdk.sdklogin;

import android.os.Bundle;

public interface LoginCallback {

    void onLoginResult(Bundle Bundle);
}
