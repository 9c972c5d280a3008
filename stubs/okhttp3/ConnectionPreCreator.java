package okhttp3;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the class of the same name in the maker's OkHttp fork (no registry serves it):
 * opens connections to a host ahead of use by sending HEAD requests through the client, so they
 * wait in its pool; after a network change the connections are dropped and opened again.
 */
public class ConnectionPreCreator {

    private final OkHttpClient client;
    /** host -> "https:count", the hosts warmed so far. */
    private final Map<String, String> hosts = new LinkedHashMap<>();

    public ConnectionPreCreator(OkHttpClient client) {
        this.client = client;
    }

    public void preCreateConnection(String host, boolean https, int count) {
        synchronized (hosts) {
            hosts.put(host, https + ":" + count);
        }
        String url = (https ? "https://" : "http://") + host + "/";
        for (int i = 0; i < Math.max(1, count); i++) {
            client.newCall(new Request.Builder().url(url).head().build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    response.close();
                }
            });
        }
    }

    /** Opens connections again to every host warmed so far. */
    public void preCreateConnection() {
        Map<String, String> copy;
        synchronized (hosts) {
            copy = new LinkedHashMap<>(hosts);
        }
        for (Map.Entry<String, String> e : copy.entrySet()) {
            String[] v = e.getValue().split(":");
            preCreateConnection(e.getKey(), Boolean.parseBoolean(v[0]), Integer.parseInt(v[1]));
        }
    }

    public void evictAllBackupConnections() {
        client.connectionPool().evictAll();
    }
}
