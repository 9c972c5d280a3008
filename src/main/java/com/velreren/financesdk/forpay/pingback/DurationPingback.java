/*
 * Sends duration and click events through one shared AltPingback whose flush callback adds the
 * type code "55_3_1" to every request. Each send method adds its non-empty fields and then
 * flushes. buildEvent returns the shared sender, so fields added through it join the next send.
 */
package com.velreren.financesdk.forpay.pingback;

import android.text.TextUtils;

public class DurationPingback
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
        sender.addParam("bstp", "55_3_1");
    }

    public static AltPingback buildEvent(String key, String value)
    {
        sender.addParam(key, value);
        return sender;
    }

    public static void sendDuration(String t, String rpage, long rtime)
    {
        if(!TextUtils.isEmpty(t))
        {
            sender.addParam("t",t);
        }

        if(!TextUtils.isEmpty(rpage))
        {
            sender.addParam("rpage", rpage);
        }
        // Long.toString never yields an empty string, so rtime is always sent, including zero and
        // negative values; for example, 1500 becomes "1500".
        if(!TextUtils.isEmpty(Long.toString(rtime)))
        {
            sender.addParam("rtime", Long.toString(rtime));
        }

        sender.flush();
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
}
