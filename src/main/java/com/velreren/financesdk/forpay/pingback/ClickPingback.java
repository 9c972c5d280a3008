/*
 * Sends click events through one shared AltPingback whose flush callback adds the type code
 * "55_1_2" to every request. sendClick and sendClickExtended add only the non-empty fields and
 * flush at once. buildEvent instead returns the shared sender so callers can add more fields and
 * flush it themselves. Fields that were added but not yet flushed stay in the shared map and go
 * out with the next send from any of these methods.
 */
package com.velreren.financesdk.forpay.pingback;

import android.text.TextUtils;

public class ClickPingback
{
    private static AltPingback sender = AltPingback.create();

    static
    {
        sender.setListener(new AltPingback.FlushCallback()
        {
            @Override
            public void onFlush()
            {
                sendBstp();
            }
        });
    }

    public static void sendBstp()
    {
        sender.addParam("bstp", "55_1_2");
    }

    /**
     * Returns the shared sender, not a copy. A key that is already pending keeps its old value.
     */
    public static AltPingback buildEvent(String key, String value)
    {
        sender.addParam(key, value);
        return sender;
    }

    public static void sendClick(String t, String rpage, String block, String rseat)
    {
        if(!TextUtils.isEmpty(t))
        {
            sender.addParam("t",t);
        }

        if(!TextUtils.isEmpty(rpage))
        {
            sender.addParam("rpage", rpage);
        }
        if(!TextUtils.isEmpty(block))
        {
            sender.addParam("block", block);
        }
        if(!TextUtils.isEmpty(rseat))
        {
            sender.addParam("rseat", rseat);
        }
        sender.flush();

    }


    public static void sendClickExtended(String t, String rpage, String block, String rseat, String mcnt)
    {
        if(!TextUtils.isEmpty(t))
        {
            sender.addParam("t",t);
        }

        if(!TextUtils.isEmpty(rpage))
        {
            sender.addParam("rpage", rpage);
        }
        if(!TextUtils.isEmpty(block))
        {
            sender.addParam("block", block);
        }
        if(!TextUtils.isEmpty(rseat))
        {
            sender.addParam("rseat", rseat);
        }
        if(!TextUtils.isEmpty(mcnt))
        {
            sender.addParam("mcnt", mcnt);
        }
        sender.flush();

    }
}
