/*
 * Receives a third-party authorization result as a Bundle; null means failure or cancel.
 */
package com.iqiyi.pui.login.third;

import android.os.Bundle;

public interface LoginResultListener {
    void onResult(Bundle bundle);
}
