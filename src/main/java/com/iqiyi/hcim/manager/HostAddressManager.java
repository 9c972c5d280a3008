/*
 * Maps a host name to an IP address for the hotchat business, checking each resolution against
 * lists of known and server-verified IPs. init() must run first: it sets the context and current
 * domain that the static helpers read through INSTANCE, and it seeds or loads the verified IP list
 * in preferences. getIpAddress() then drives an IpLookup through the HostState machine until it
 * reaches DONE. Known lists live in the static sKnownIpMap, keyed by domain. A separate preference
 * holds IPs already handed out, which CACHE reuses and FINAL appends to.
 */
package com.iqiyi.hcim.manager;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.hcim.constants.Business;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.entity.VerifiedHost;
import com.iqiyi.hcim.http.HCHttpActions;
import com.iqiyi.hcim.utils.HCPrefUtils;
import com.iqiyi.hcim.utils.L;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public enum HostAddressManager {
    INSTANCE;

    private static final boolean DEBUG = true;

    /**
     * Fallback list used when the current domain has no map entry, and as the last-resort IP. The
     * paopao map entry is this same list object.
     */
    private static List<String> sDefaultIpList = new ArrayList<String>() {{
        add("203.0.113.1");
        add("203.0.113.2");
        add("203.0.113.3");
        add("203.0.113.4");
        add("203.0.113.5");
        add("203.0.113.6");
        add("203.0.113.7");
        add("203.0.113.8");
    }};

    /**
     * Per-domain known IP lists. Entries are replaced whole, never edited in place: init()
     * replaces them from preferences and isVerifiedIp() from the server response.
     */
    private static Map<String, List<String>> sKnownIpMap = new HashMap<String, List<String>>() {{
        put(Business.paopao.domain(), sDefaultIpList);
        put(Business.hotchat.domain(), new ArrayList<String>() {{
            add("203.0.113.9");
            add("203.0.113.10");
            add("203.0.113.11");
            add("203.0.113.12");
            add("203.0.113.13");
            add("203.0.113.14");
            add("203.0.113.15");
            add("203.0.113.16");
            add("203.0.113.17");
            add("203.0.113.18");
        }});
    }};

    private Context mContext;
    private String domain;

    /**
     * On first run the stored verified list is empty, so the built-in list for the domain is
     * written to preferences. After that, the stored list replaces the in-memory entry, so
     * server-verified IPs persist across restarts.
     */
    public void init(Context context) {
        INSTANCE.mContext = context;
        domain = DomainManager.getInstance().currentDomain();
        String array = HCPrefUtils.getVerifiedIpArray(context);
        if (TextUtils.isEmpty(array)) {
            HCPrefUtils.setVerifiedIpArray(context, new JSONArray(sKnownIpMap.get(domain)).toString());
        } else {
            updateMemoryList(domain, array);
        }
    }

    /**
     * Non-hotchat domains get the host back unchanged, and so does any exception. For hotchat, a
     * host that resolves to a listed IP ends at that IP. Otherwise the result is the resolved IP
     * if the server verifies it, else a cached IP or a random known one.
     */
    public String getIpAddress(String host) {
        try {
            if (DomainManager.getInstance().isHotchat()) {
                IpLookup ipLookup = new IpLookup();
                ipLookup.host = host;
                // Each step sets the next state, and every path reaches DONE within six steps. The
                // longest path is PARSE, KNOWN, QA_ENV, VERIFY, CACHE, FINAL.
                while (ipLookup.state != HostState.DONE) {
                    ipLookup = ipLookup.state.step(ipLookup);
                }
                host = ipLookup.ip;
            }
        } catch (Exception e) {
            L.e("HostAddressManager getIpAddress", e);
        }
        return host;
    }

    /**
     * Parses the stored JSON array into a new list for the domain. A malformed string is logged
     * and leaves the map untouched.
     */
    private static void updateMemoryList(String domain, String array) {
        try {
            JSONArray jsonArray = new JSONArray(array);
            List<String> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.optString(i));
            }
            sKnownIpMap.put(domain, list);
        } catch (JSONException e) {
            L.e("HostAddressManager updateMemoryList", e);
        }
    }

    private static String parseIp(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (IOException e) {
            L.e("HostAddressManager parseIp", e);
        }
        return null;
    }

    private static boolean isKnownIp(IpLookup ipLookup) {
        try {
            return getKnownIpList().contains(ipLookup.ip);
        } catch (Exception e) {
            L.e("HostAddressManager isKnownIp", e);
        }
        return false;
    }

    private static boolean isQaKnownIp(IpLookup ipLookup) {
        try {
            List<String> list = new ArrayList<String>() {{
                add("sandbox.im.example");
            }};
            return list.contains(ipLookup.ip);
        } catch (Exception e) {
            L.e("HostAddressManager isQaKnownIp", e);
        }
        return false;
    }

    /**
     * Asks the server whether this host and IP pair is valid. A non-empty returned list becomes
     * the new verified list, both in preferences and in memory, and the cached IP array is
     * cleared. Returns the server's verdict; a failed request counts as not verified.
     */
    private static boolean isVerifiedIp(IpLookup ipLookup) {
        try {
            VerifiedHost result = HCHttpActions.verifyIp(ipLookup.host, ipLookup.ip);
            List<String> verifiedList = result.getIpList();
            if (verifiedList != null && !verifiedList.isEmpty()) {
                HCPrefUtils.setVerifiedIpArray(INSTANCE.mContext, new JSONArray(verifiedList).toString());
                HCPrefUtils.setCachedIpArray(INSTANCE.mContext, "");
                sKnownIpMap.put(INSTANCE.domain, verifiedList);
            }
            return result.isVerify();
        } catch (Exception e) {
            L.e("HostAddressManager isVerifiedIp", e);
        }
        return false;
    }

    /**
     * Returns index 0 of the cached array. Because mergeIp stores the array in HashSet iteration
     * order, that is not necessarily the most recently added IP. Returns null when nothing is
     * cached or the string can't be parsed.
     */
    private static String getCachedIp() {
        try {
            String array = HCPrefUtils.getCachedIpArray(INSTANCE.mContext);
            if (!TextUtils.isEmpty(array)) {
                JSONArray jsonArray = new JSONArray(array);
                if (jsonArray.length() != 0) {
                    return jsonArray.getString(0);
                }
            }
        } catch (Throwable t) {
            L.e("HostAddressManager getCachedIpArray", t);
        }
        return null;
    }

    private static void updateCachedIp(String ip) {
        try {
            // Uses the SDK context here rather than the mContext set by init().
            Context context = HCSDK.INSTANCE.getSDKContext();
            String array = HCPrefUtils.getCachedIpArray(context);
            array = mergeIp(array, ip);
            HCPrefUtils.setCachedIpArray(context, array);
        } catch (Throwable t) {
            L.e("HostAddressManager updateCachedIp", t);
        }
    }

    /**
     * For a 10-entry list, nextInt(10) yields an index from 0 to 9. An empty list makes nextInt
     * throw, and the method then returns the first default IP.
     */
    private static String randomKnownIp() {
        try {
            List<String> list = getKnownIpList();
            Random random = new Random();
            return list.get(random.nextInt(list.size()));
        } catch (Throwable t) {
            L.e("HostAddressManager randomKnownIp", t);
        }
        return sDefaultIpList.get(0);
    }

    /**
     * Falls back to sDefaultIpList when the current domain has no entry, including before init()
     * has set the domain.
     */
    private static List<String> getKnownIpList() {
        if (sKnownIpMap.containsKey(INSTANCE.domain)) {
            return sKnownIpMap.get(INSTANCE.domain);
        } else {
            return sDefaultIpList;
        }
    }

    /**
     * Duplicates collapse through the HashSet, so the order of the returned list is unspecified.
     */
    private static List<String> mergeToList(JSONArray jsonArray, Collection<String> ipArray) {
        Set<String> set = new HashSet<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            set.add(jsonArray.optString(i));
        }
        if (ipArray != null) {
            set.addAll(ipArray);
        }
        return new ArrayList<>(set);
    }

    /**
     * Example: array ["a","b"] with ip "b" gives a two-element array of a and b in set order. A
     * null or empty array starts from an empty one. Unparsable input yields "[]", which drops the
     * old entries.
     */
    private static String mergeIp(String array, String... ip) {
        try {
            JSONArray jsonArray = TextUtils.isEmpty(array) ? new JSONArray() : new JSONArray(array);
            List<String> ipArray = Arrays.asList(ip);
            List<String> dstArray = mergeToList(jsonArray, ipArray);
            array = new JSONArray(dstArray).toString();
        } catch (JSONException e) {
            L.e("HostAddressManager mergeIp", e);
            array = new JSONArray().toString();
        }
        return array;
    }

    private static void debug(String msg) {
        if (DEBUG) {
            L.d("HostAddressManager " + msg);
        }
    }

    /**
     * Carries state between steps: the host being looked up, the current candidate IP and the next
     * state, starting at PARSE.
     */
    private class IpLookup {
        String host;
        String ip;
        HostState state = HostState.PARSE;
    }

    private enum HostState {
        /**
         * A failed DNS lookup skips the known and verify checks and goes straight to the cache
         * fallback.
         */
        PARSE {
            @Override
            IpLookup step(IpLookup lookup) {
                lookup.ip = parseIp(lookup.host);
                boolean result = !TextUtils.isEmpty(lookup.ip);
                debug("parse, res: " + result + " ip: " + lookup.ip);
                lookup.state = result ? KNOWN : CACHE;
                return lookup;
            }
        },
        KNOWN {
            @Override
            IpLookup step(IpLookup lookup) {
                boolean result = isKnownIp(lookup);
                debug("known, res: " + result + " ip: " + lookup.ip);
                lookup.state = result ? FINAL : QA_ENV;
                return lookup;
            }
        },
        /**
         * A match goes straight to DONE, so unlike the other success paths the IP is not added to
         * the cached array.
         */
        QA_ENV {
            @Override
            IpLookup step(IpLookup lookup) {
                boolean result = isQaKnownIp(lookup);
                debug("qaenv, res: " + result + " ip: " + lookup.ip);
                lookup.state = result ? DONE : VERIFY;
                return lookup;
            }
        },
        VERIFY {
            @Override
            IpLookup step(IpLookup lookup) {
                boolean result = isVerifiedIp(lookup);
                debug("valid, res: " + result + " ip: " + lookup.ip);
                lookup.state = result ? FINAL : CACHE;
                return lookup;
            }
        },
        /**
         * Moves to FINAL with a cached IP if one exists, otherwise with a random known one.
         */
        CACHE {
            @Override
            IpLookup step(IpLookup lookup) {
                lookup.ip = getCachedIp();
                boolean result = !TextUtils.isEmpty(lookup.ip);
                if (!result) {
                    lookup.ip = randomKnownIp();
                }
                debug("cache, res: " + result + " ip: " + lookup.ip);
                lookup.state = FINAL;
                return lookup;
            }
        },
        /**
         * Records the chosen IP in the cached array so later CACHE steps can reuse it.
         */
        FINAL {
            @Override
            IpLookup step(IpLookup lookup) {
                updateCachedIp(lookup.ip);
                lookup.state = DONE;
                debug("final, ip: " + lookup.ip);
                return lookup;
            }
        },
        DONE {
            @Override
            IpLookup step(IpLookup lookup) {
                return lookup;
            }
        };

        abstract IpLookup step(IpLookup lookup);
    }
}
