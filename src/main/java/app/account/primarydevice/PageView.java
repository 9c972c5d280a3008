/*
 * Contract for a page: its id, view decoration, starting activities for results, and closing.
 */
package app.account.primarydevice;

import android.content.Intent;
import android.view.View;

/**
 * 页面接口
 */

public interface PageView {
    int getPageId();
    View decorateView(View content);
    void startForResult(Intent intent, int requestCode);
    void close();//关闭页面
}
