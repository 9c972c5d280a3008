/*
 * Queries an HTTP DNS service over plain HTTP. The first lookup asks the configured host for the
 * address of domainName, passing ttl and business, and caches that answer in serverAddress; later
 * single and batch lookups are sent to that cached server. Single lookups use GET through
 * fetchServerIp, and batch lookups POST a JSON query through postRequest. Both send a random
 * Check-Number header and reject replies whose echoed Check-Number or Query-Result header differs.
 * Results come back as InetAddress lists built from the returned IP strings.
 */
package org.velreren.net.httpdns;

import android.net.TrafficStats;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.net.NetLog;
import org.velreren.net.toolbox.NetworkUtils;

import qiyi.extension.DnsResult;

public class HttpDnsClient {
    /**
     * Source of the per-request Check-Number values.
     */
    private Random random;
    private String host;
    private String domainName;
    /**
     * Stays null until the first fetch succeeds, since fetchServerIp throws rather than returning
     * null, and is then reused for the object's lifetime.
     */
    private String serverAddress;
    private String business;
    private int ttl;

    public HttpDnsClient(String host, String domainName, String business, int ttl) {
        this(host, domainName);
        this.business = business;
        this.ttl = ttl;
    }

    /**
     * The two-argument form leaves business empty and ttl 0, and these are still sent in the first
     * server lookup.
     */
    public HttpDnsClient(String host, String domainName) {
        this.host = host;
        this.domainName = domainName;
        serverAddress = null;
        random = new Random();
        business = "";
        ttl = 0;
        ipPattern = Pattern.compile("(\\d|\\d{2}|\\d{3})(\\.(\\d|\\d{2}|\\d{3})){3}$");

    }

    public List<InetAddress> resolveAddresses(String domain) throws IOException {
        String ipString = resolveDomainIp(domain);
        if (!TextUtils.isEmpty(ipString)) {
            int commaIndex = ipString.indexOf(',');
            if (commaIndex > 0) {
                ipString = ipString.substring(0, commaIndex);
            }
            String[] ipStrings = ipString.split(";");
            List<InetAddress> addresses = new ArrayList<InetAddress>();
            for (String address : ipStrings) {
                if (!TextUtils.isEmpty(address)) {
                    // getByName parses a literal IP without a lookup; a piece that is not one is
                    // resolved as a host name or throws UnknownHostException.
                    addresses.add(InetAddress.getByName(address));
                }
            }
            return addresses;
        }
        return null;
    }

    public DnsResult resolveResult(String domain) throws IOException {
        List<InetAddress> inetAddressList = resolveAddresses(domain);
        // Wraps the list as is, even when it is null because the domain was empty.
        return new DnsResult(inetAddressList, 2);
    }

    private String resolveDomainIp(String domain) throws IOException {
        if (domain == null || domain.length() == 0) {
            return null;
        }
        // The first call bootstraps serverAddress by asking host for the IP of domainName; if that
        // throws, the field stays null and the next call tries again.
        if (serverAddress == null) {
            String base = String.format("http://%s/d?dn=%s&ttl=%s&business=%s", new Object[]{this.host, this.domainName, Integer.valueOf(this.ttl), this.business});
            serverAddress = fetchServerIp(base);
            if (NetLog.DEBUG) {
                NetLog.debug("getDomainIp-> %s: %s", domainName, serverAddress);
            }
        }

        // The domain goes into the query string as is, without URL encoding.
        String url = String.format("http://%s/d?dn=%s", serverAddress, domain);
        String domainIP = fetchServerIp(url);
        if (NetLog.DEBUG) {
            NetLog.debug("getDomainIp-> %s: %s", domain, domainIP);
        }
        return domainIP;
    }

    /**
     * Sends a GET, reads the whole body with line breaks removed and checks the echo headers. It
     * returns the first ';'-separated field only if that field ends like a dotted address, and
     * otherwise throws, so it never returns null.
     */
    private String fetchServerIp(String urlStr) throws IOException {
        // Tags this thread's sockets for Android traffic accounting; the tag stays set on the
        // thread after the call.
        TrafficStats.setThreadStatsTag(244192303);
        int checkNum = random.nextInt();
        StringBuilder re = new StringBuilder();
        URL url = null;
        HttpURLConnection urlConnection = null;
        BufferedReader br = null;
        url = new URL(urlStr);
        urlConnection = (HttpURLConnection) url.openConnection();
        // The server must echo this random value in a Check-Number response header; a different
        // value fails the request.
        urlConnection.setRequestProperty("Check-Number", Integer.toString(checkNum));
        String line = null;
        // Connect and read each time out after six seconds, surfacing as an IOException.
        urlConnection.setConnectTimeout(6000);
        urlConnection.setReadTimeout(6000);
        try {
            br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            while ((line = br.readLine()) != null) {
                re.append(line);
            }
            br.close();
            Map<String, List<String>> hdrMap = urlConnection.getHeaderFields();
            Set<Map.Entry<String, List<String>>> entrySet = hdrMap.entrySet();
            // A header that is absent is not checked, so only a present but differing Check-Number
            // or Query-Result fails the request.
            for (Map.Entry<String, List<String>> entry : entrySet) {
                if (entry.getKey() != null
                        && entry.getKey().equalsIgnoreCase("Check-Number"))  {
                    String retStr = entry.getValue().get(0).trim();
                    if (!retStr.equals(Integer.toString(checkNum))) {
                        throw new IOException("Check-Number not match.");
                    }
                } else  if (entry.getKey() != null
                        && entry.getKey().equalsIgnoreCase("Query-Result")) {
                    String retStr = entry.getValue().get(0);
                    // Query-Result must equal the body exactly, and readLine has already stripped
                    // its line breaks.
                    if(!re.toString().equals(retStr))
                        throw new IOException("Query-Result not match");
                }
            }
        } finally {
            if (br != null) {
                br.close();
            }
            urlConnection.disconnect();
        }
        String result = re.toString();
        String[] serverIpArray = result.split(";");
        if (serverIpArray.length <= 0) {
            throw new IOException("failed to get httpdns server");
        }

        Pattern ipPattern01 = ipPattern;
        Matcher matcher = ipPattern01.matcher(serverIpArray[0]);

        if (matcher.find()) {
            return serverIpArray[0];
        } else {
            throw new IOException("error httpdns server" + " " + serverIpArray[0]);
        }
    }

    private Pattern ipPattern;

    /**
     * Applies the same echo-header checks as fetchServerIp, but POSTs the given body and returns
     * the raw response text without any address check.
     */
    private String postRequest(String urlStr, String post) throws IOException {
        TrafficStats.setThreadStatsTag(244192303);
        int checkNum = random.nextInt();
        StringBuilder re = new StringBuilder();
        URL url = null;
        HttpURLConnection urlConnection = null;
        BufferedReader br = null;
        url = new URL(urlStr);
        urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestProperty("Check-Number", Integer.toString(checkNum));
        String line = null;
        urlConnection.setRequestMethod("POST");
        urlConnection.setConnectTimeout(6000);
        urlConnection.setReadTimeout(6000);
        try {
            OutputStream out = urlConnection.getOutputStream();
            try {
                // getBytes uses the platform default charset, and the stream is closed before the
                // response is read.
                out.write(post.getBytes());
            } finally {
                out.close();
            }
            br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            while ((line = br.readLine()) != null) {
                re.append(line);
            }
            br.close();
            Map<String, List<String>> hdrMap = urlConnection.getHeaderFields();
            Set<Map.Entry<String, List<String>>> entrySet = hdrMap.entrySet();
            for (Map.Entry<String, List<String>> entry : entrySet) {
                if (entry.getKey() != null
                        && entry.getKey().equalsIgnoreCase("Check-Number"))  {
                    String retStr = entry.getValue().get(0).trim();
                    if (!retStr.equals(Integer.toString(checkNum))) {
                        throw new IOException("Check-Number not match.");
                    }
                } else if (entry.getKey() != null
                        && entry.getKey().equalsIgnoreCase("Query-Result")) {
                    String retStr = entry.getValue().get(0);
                    if (!re.toString().equals(retStr)) {
                        throw new IOException("Query-Result not match");
                    }
                }
            }
        } finally {
            if (br != null) {
                br.close();
            }
            urlConnection.disconnect();
        }
        return re.toString();
    }

    /**
     * 批量解析网络
     */
    public Map<String, List<InetAddress>> resolveBatch(List<String> domains) throws IOException {
        // Returns null when there are no domains, when the reply cannot be parsed, and when the
        // reply's code is not 1.
        if (domains == null || domains.size() == 0) {
            return null;
        }
        if (serverAddress == null) {
            //获取一次真实的IP
            String base = String.format("http://%s/d?dn=%s&ttl=%s&business=%s", new Object[]{this.host, this.domainName, Integer.valueOf(this.ttl), this.business});
            serverAddress = fetchServerIp(base);
            if (NetLog.DEBUG) {
                NetLog.debug("getDomainIp-> %s : %s", domainName, serverAddress);
            }
            if (serverAddress == null) {
                throw new IOException("failed to get httpdns server");
            }
        }
        // The request body has the form {"ttl":1,"query":[...]}. With IPv6 support each domain
        // gets an aaaa query placed before its a query, so two domains give four entries.
        JSONObject object = new JSONObject();
        boolean ipv6 = NetworkUtils.isIpv6Supported();
        try {
            object.put("ttl", 1);
            JSONArray array = new JSONArray();
            for (String dn : domains) {
                if (ipv6) {
                    JSONObject v6Object = new JSONObject();
                    v6Object.put("dn", dn);
                    v6Object.put("qtype", "aaaa");
                    array.put(v6Object);
                }
                JSONObject v4Object = new JSONObject();
                v4Object.put("dn", dn);
                v4Object.put("qtype", "a");
                array.put(v4Object);
            }
            object.put("query", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The batch goes to the cached server's /md path, with business as the only query
        // parameter.
        String byURL = String.format("http://%s/md?business=%s", new Object[]{this.serverAddress, this.business});
        String result = postRequest(byURL, object.toString());
        NetLog.info("http dns result = %s", result);
        JSONObject resultObject = null;
        try {
            resultObject = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (resultObject == null) {
            return null;
        }
        int code = resultObject.optInt("code", 0);
        if (code != 1) {
            NetLog.error("Multi Domain HttpDns failed, msg = %s, code = %s", resultObject.optString("msg"), code);
            return null;
        }
        JSONArray answers = resultObject.optJSONArray("answer");
        Map<String, List<InetAddress>> results = new HashMap<>();
        // Entries with the same dn are merged into one list, and within an entry the IPv6
        // addresses are added before the IPv4 ones.
        for (int i = 0; i < answers.length(); i++) {
            //返回内容
            try {
                JSONObject jsonObject = answers.getJSONObject(i);
                String dn = jsonObject.optString("dn");
                //ttl 暂未使用
                jsonObject.optInt("ttl");
                JSONArray a = jsonObject.optJSONArray("a");
                JSONArray aaaa = jsonObject.optJSONArray("aaaa");
                List<InetAddress> address = results.get(dn);
                if (address == null) {
                    address = new ArrayList<>();
                    results.put(dn, address);
                }
                if (aaaa != null && aaaa.length() > 0) {
                    for (int j = 0; j < aaaa.length(); j++) {
                        String one = aaaa.getString(j);
                        address.add(InetAddress.getByName(one));
                    }
                }
                if (a != null && a.length() > 0) {
                    for (int j = 0; j < a.length(); j++) {
                        String one = a.getString(j);
                        address.add(InetAddress.getByName(one));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return results;
    }

}
