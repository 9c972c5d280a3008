package qiyi.extension;

import java.net.InetAddress;
import java.util.Collections;
import java.util.List;

/**
 * The addresses a lookup found and where they came from: 1 the system resolver, 2 HTTP-DNS,
 * 3 the caller's own resolver (other values are the resolver's own).
 */
public class DnsResult {

    private final List<InetAddress> addresses;
    private final int type;

    public DnsResult(List<InetAddress> addresses, int type) {
        this.addresses = addresses == null ? Collections.<InetAddress>emptyList() : addresses;
        this.type = type;
    }

    public List<InetAddress> getAddresses() {
        return addresses;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "DnsResult{type=" + type + ", addresses=" + addresses + '}';
    }
}
