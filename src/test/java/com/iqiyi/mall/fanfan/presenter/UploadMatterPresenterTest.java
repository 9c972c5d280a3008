/*
 * Posts a text story to schedule s-77 through UploadMatterPresenter and finds it appended to the
 * server's contents table. The poster then deletes it twice through ContentPresenter: the first
 * delete succeeds and the second fails with the server's message. A second test clears the stored
 * picture token, starts a file upload and waits until a token with the "image-" prefix is stored.
 * Every view call is logged to calls as the method name and first argument.
 */
package com.iqiyi.mall.fanfan.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.beans.AddContentReq;
import com.iqiyi.mall.fanfan.beans.ContentReq;
import com.iqiyi.mall.fanfan.listener.UploadView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Job: publish content (a story posted to a schedule and deleted by its poster; the upload token fetched before a file upload). */
@RunWith(RobolectricTestRunner.class)
public class UploadMatterPresenterTest extends FanApiTestBase {

    /**
     * Each entry is "method:firstArgument", so the first successful upload reads
     * "onUploadFinished:true".
     */
    private final List<String> calls = new ArrayList<>();
    private final UploadView view = (UploadView) java.lang.reflect.Proxy.newProxyInstance(UploadView.class.getClassLoader(),
            new Class<?>[]{UploadView.class}, (proxy, m, args) -> {
                calls.add(m.getName() + ":" + args[0]);
                return null;
            });
    /**
     * The presenter shares the logging view and is built fresh for each test.
     */
    private final UploadMatterPresenter presenter = new UploadMatterPresenter(view, RuntimeEnvironment.getApplication());

    @Test
    public void aStoryIsPostedToItsSchedule() throws Exception {
        AddContentReq.ResourceBean text = new AddContentReq.ResourceBean();
        // A resource of type "3" carrying text only.
        text.type = "3";
        text.text = "第一次见到现场";
        List<AddContentReq.ResourceBean> res = new ArrayList<>();
        res.add(text);
        // The new row is appended, so it is read back at index before.
        int before = server.fan().table("contents").size();
        // No attachment is passed as the last argument.
        presenter.addContent("1001", "s-77", "1003", "现场", res, null);
        await(() -> !calls.isEmpty());
        assertEquals("onUploadFinished:true", calls.get(0));
        JsonObject stored = server.fan().table("contents").get(before).getAsJsonObject();
        assertEquals("s-77", stored.get("scheduleId").getAsString());
        assertEquals("现场", stored.get("text").getAsString());

        // the poster deletes it again; a second delete finds nothing
        ContentReq delete = new ContentReq();
        delete.contentId = stored.get("id").getAsString();
        // Slot 0 is set on a successful delete and slot 1 holds a failure message.
        String[] outcome = {null, null};
        ContentPresenter.DeleteContentListener listener = new ContentPresenter.DeleteContentListener() {
            @Override
            public void deleteContentSuccess() {
                outcome[0] = "deleted";
            }

            @Override
            public void deleteContentFailed(String msg) {
                outcome[1] = msg;
            }
        };
        new ContentPresenter().deleteContent(delete, listener);
        await(() -> outcome[0] != null);
        // The table is back to its size before the post.
        assertEquals(before, server.fan().table("contents").size());
        // The same id again: the content is gone, so only the failure slot is filled.
        new ContentPresenter().deleteContent(delete, listener);
        await(() -> outcome[1] != null);
        assertTrue(outcome[1].startsWith("no such content"));
    }

    @Test
    public void aPictureUploadFetchesAnUploadTokenFirstAndKeepsIt() throws Exception {
        // An empty token makes the upload fetch a new one before sending the file.
        AppConfig.getInstance().setPicAccessToken("");
        presenter.uploadMatter("/sdcard/photo.jpg", 1);
        // String.valueOf turns a null token into "null", so the check cannot throw while the fetch
        // is pending.
        await(() -> String.valueOf(AppConfig.getInstance().getPicAccessToken()).startsWith("image-"));
        // On failure the message shows every view call logged so far.
        assertTrue(calls.toString(), String.valueOf(AppConfig.getInstance().getPicAccessToken()).startsWith("image-"));
        presenter.onDestory();
    }
}
