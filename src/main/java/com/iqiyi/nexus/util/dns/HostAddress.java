/*
 * Holds a DNS host name and port as a value object. The host name has one trailing dot removed,
 * and the port defaults to 5222 unless the two-argument constructor supplies one. Equality,
 * hashing and the "host:port" text form all use both fields together.
 */
package com.iqiyi.nexus.util.dns;

import android.text.TextUtils;

import com.iqiyi.hcim.utils.L;

public class HostAddress {

    private String fqdn;
    private int port;

    /**
     * Runs the one-argument constructor first, so its default port of 5222 is then replaced by the
     * given port. The port range is checked inclusively: 0 and 65535 pass, while -1 or 65536
     * throws IllegalArgumentException.
     */
    public HostAddress(String fqdn, int port) {
        this(fqdn);
        if (port < 0 || port > 65535) {
            throw new IllegalArgumentException("DNS SRV records weight must be a 16-bit unsigned integer (i.e. between 0-65535. Port was: " + port);
        } else {
            this.port = port;
        }
    }

    public HostAddress(String fqdn) {
        // On a null or empty name only an error is logged, so fqdn stays null and port stays 0
        // unless the two-argument constructor then sets the port.
        if (TextUtils.isEmpty(fqdn)) {
            L.e("[HostAddress] FQDN is null");
        } else {
            // Strips only one trailing dot. For example, "xmpp.example.com." becomes
            // "xmpp.example.com", which makes the dotted and undotted forms equal.
            if (fqdn.charAt(fqdn.length() - 1) == '.') {
                this.fqdn = fqdn.substring(0, fqdn.length() - 1);
            } else {
                this.fqdn = fqdn;
            }

            this.port = 5222;
        }
    }

    public String getFqdn() {
        return this.fqdn;
    }

    public int getPort() {
        return this.port;
    }

    public void onException(Exception e) {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof HostAddress)) {
            return false;
        } else {
            HostAddress other = (HostAddress) obj;
            // TextUtils.equals treats two null names as equal, so two addresses built from empty
            // names can still match by port.
            if (!TextUtils.equals(this.fqdn, other.fqdn)) {
                return false;
            } else {
                return this.port == other.port;
            }
        }
    }

    @Override
    public int hashCode() {
        // Matches equals: a null name adds 0. Worked example: null name with port 5222 gives 37,
        // then 37*37+5222 = 6591.
        int result = (this.fqdn == null ? 0 : this.fqdn.hashCode()) + 37;
        result = 37 * result + this.port;
        return result;
    }

    @Override
    public String toString() {
        return this.fqdn + ":" + this.port;
    }
}
