package e.a.c.f;

import android.content.Context;

import java.util.Map;

/**
 * The device-id SDK's parameter provider, as its host (SdkInitializer) names it: the host's ids and
 * the extra parameters that go with the SDK's IQID request (DeviceIdOptions.Builder.a).
 */
public interface a_2 {

    /** The device id. */
    String a(Context context);

    /** The channel. */
    String a();

    /** The qyid (v2). */
    String b(Context context);

    /** Extra query parameters for the IQID request. */
    Map<String, String> c(Context context);

    /** The app key. */
    String d(Context context);
}
