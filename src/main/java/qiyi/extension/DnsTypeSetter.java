/*
 * Copies the DNS type carried by a connection's route address onto the call. This only happens
 * when the call is a RealCall and the address is a QYInetSocketAddress.
 */
package qiyi.extension;

import java.net.InetSocketAddress;

import okhttp3.Call;
import okhttp3.RealCall;
import okhttp3.internal.connection.RealConnection;

public class DnsTypeSetter {

    public static void setDnsType2(Call call, RealConnection realConnection) {
        // Without a route there is no address to read, so the call is left unchanged.
        if (realConnection.route() == null) {
            return;
        }

        InetSocketAddress inetSocketAddress = realConnection.route().socketAddress();
        if (call instanceof RealCall && inetSocketAddress instanceof QYInetSocketAddress) {
            ((RealCall)call).setDnsType(((QYInetSocketAddress)inetSocketAddress).getType());
        }
    }
}
