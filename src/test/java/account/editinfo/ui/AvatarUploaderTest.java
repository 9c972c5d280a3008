/*
 * Checks the request AvatarUploader.requestUpload builds, with no network involved. The passport
 * SDK is initialized with a RequestSender that only records what it is given. Its functions object
 * returns non-empty values only for the product id and the agent id. The single recorded request
 * is then checked for its method code, its endpoint suffix and each extra it carries.
 */
package account.editinfo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.core.util.Pair;
import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.bridge.AppConfig2;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.http.HttpRequest2;
import com.iqiyi.passportsdk.http.RequestSender;
import com.iqiyi.psdk.base.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.List;

/** The avatar upload posts the picture with the auth cookie and the app's agent id and product id. */
@RunWith(RobolectricTestRunner.class)
public class AvatarUploaderTest {

    @Test
    public void uploadPostsPictureWithCookieAndAppIds() {
        // Filled by the sender below; its size shows how many requests one upload issued.
        final List<HttpRequest2> sent = new ArrayList<>();
        AppConfig2 functions = new AppConfig2() {
            public String getFingerprint() { return ""; }
            public String getMode() { return ""; }
            public String getRegion() { return ""; }
            public Map<String, String> getHeaders() { return null; }
            public Pair<String, String> getDefaultPair() { return null; }
            public String getAppId() { return ""; }
            public String getProductId() { return "02022001010000000000"; }
            public String getPublicKey() { return ""; }
            public String getSignKey() { return ""; }
            public String getAgentId() { return "21"; }
            public String getSuffix() { return ""; }
        };
        PassportConfig config = new PassportConfig.Builder().setFunctions(functions).setPassportApi(new RequestSender() {
            @Override
            public <T> void execute(HttpRequest2 request) {
                sent.add(request);
            }
        }).build();
        // Initializing before the upload call makes the uploader find this config, so the agent
        // and product ids asserted below can only have come from it.
        AppContext.init(ApplicationProvider.getApplicationContext(), config, null, true);

        // Null third argument: the recording sender never answers, so no callback would be reached
        // anyway.
        AvatarUploader.requestUpload("/tmp/avatar.jpg", "cookie-1", null);

        assertEquals(1, sent.size());
        HttpRequest2 request = sent.get(0);
        // The method is compared as HttpRequest2's int code.
        assertEquals(1, request.getMethod());
        assertTrue(request.getUrl().endsWith("passport_headpic_upload"));
        Map<String, Object> extras = request.getExtras();
        // The picture is passed as a File built from the path, not as the path string. File
        // equality compares pathnames only, so no file has to exist on disk.
        assertEquals(new File("/tmp/avatar.jpg"), extras.get("icon"));
        assertEquals("cookie-1", extras.get("authcookie"));
        assertEquals("21", extras.get("agenttype"));
        assertEquals("02022001010000000000", extras.get("ptid"));
        assertEquals("json", extras.get("resultType"));
    }
}
