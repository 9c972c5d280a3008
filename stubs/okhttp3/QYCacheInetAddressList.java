package okhttp3;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qiyi.extension.DnsResult;

/**
 * Stand-in for the class of the same name in the maker's OkHttp fork (no registry serves it): a
 * cached DNS answer whose addresses carry a priority; a lower priority value is tried first, and
 * addresses keep their resolver order among equals.
 */
public class QYCacheInetAddressList {

    private final int type;
    private final List<InetAddress> addresses;
    private final Map<InetAddress, Integer> priorities = new HashMap<>();

    public QYCacheInetAddressList(DnsResult result) {
        this.type = result == null ? 0 : result.getType();
        this.addresses = new ArrayList<>(result == null ? Collections.<InetAddress>emptyList() : result.getAddresses());
    }

    /** Sets the priority of an address of this list; false when the list does not hold it. */
    public synchronized boolean updateInetAddressPriority(InetAddress address, int priority) {
        if (!addresses.contains(address)) {
            return false;
        }
        priorities.put(address, priority);
        List<InetAddress> sorted = new ArrayList<>(addresses);
        Collections.sort(sorted, (a, b) -> priorityOf(a) - priorityOf(b));
        addresses.clear();
        addresses.addAll(sorted);
        return true;
    }

    public synchronized boolean isAddressListEmpty() {
        return addresses.isEmpty();
    }

    /** The addresses in priority order, as a DNS result of the cached type. */
    public synchronized DnsResult getQyInetAddressList() {
        return new DnsResult(new ArrayList<>(addresses), type);
    }

    private int priorityOf(InetAddress address) {
        Integer p = priorities.get(address);
        return p == null ? 0 : p;
    }
}
