package com.iqiyi.video.download.filedownload.okhttp.dns;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.iqiyi.video.download.filedownload.util.DownloadLogger;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.velreren.net.dns.DnsManager;
import qiyi.extension.DnsResult;

/**
 * A download URL with its host swapped for an address from the app's DNS (its HTTP-DNS cache
 * first), for a download to try again where the host's own answer failed.
 */
public class HttpDnsManager {
    private static final HttpDnsManager INSTANCE = new HttpDnsManager();

    public static HttpDnsManager getInstance() {
        return INSTANCE;
    }

    /** The url on an address of its host, or null when there is none (or the host is an address). */
    public String resolve(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (TextUtils.isEmpty(host) || Character.isDigit(host.charAt(host.length() - 1))) {
            return null;
        }
        try {
            DnsResult result = DnsManager.getInstance().resolveHost(host, 2, false);
            if (result == null || result.getAddresses() == null || result.getAddresses().isEmpty()) {
                return null;
            }
            InetAddress address = result.getAddresses().get(0);
            String hostAddress = address instanceof Inet6Address ? "[" + address.getHostAddress() + "]" : address.getHostAddress();
            String authority = uri.getPort() > 0 ? hostAddress + ":" + uri.getPort() : hostAddress;
            return uri.buildUpon().encodedAuthority(authority).build().toString();
        } catch (UnknownHostException | RuntimeException e) {
            DownloadLogger.logDebug("HttpDnsManager", "no address for ", host, ": ", e.getMessage());
            return null;
        }
    }
}
