/*
 * An OkHttp Dns that resolves with the system resolver and then reorders the results through
 * IPv6AddressSorter. The constructor first initializes the shared IPv6Config and then builds the
 * connection listener from the config's fail rate. It then builds the sorter with that listener as
 * its host filter. getEventListener exposes the listener so that, once attached to OkHttp, its
 * recorded outcomes feed back into sorting.
 */
package org.velreren.android.network.share.okhttp;

import android.content.Context;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;
import okhttp3.EventListener;

import org.velreren.android.network.share.ipv6.common.ConfigRequester;
import org.velreren.android.network.share.ipv6.common.ErrorReporter;
import org.velreren.android.network.share.ipv6.common.HostFilter;
import org.velreren.android.network.share.ipv6.common.IPv6AddressSorter;
import org.velreren.android.network.share.ipv6.common.IPv6Config;
import org.velreren.android.network.share.ipv6.common.IPv6Logger;
import org.velreren.android.network.share.ipv6.common.KeyValueStorage;

public class OkHttpIPv6Dns implements Dns {

    private IPv6Config config = null;
    private IPv6AddressSorter sorter = null;
    private EventListener eventListener;

    public OkHttpIPv6Dns(Context context, KeyValueStorage ipv6DefaultStorage,
                         ConfigRequester configRequester, ErrorReporter reporter)
    {
        //1. 初始化OkHttp的IPV6的配置管理器
        IPv6Config.IPv6ConfigBuilder builder = new IPv6Config.IPv6ConfigBuilder();
        builder.setStorage(ipv6DefaultStorage);
        builder.setRequester(configRequester);
        builder.setContext(context);
        // init does nothing once a context is set, so the storage and requester given to a later
        // instance are ignored.
        IPv6Config.getInstance().init(builder);
        config = IPv6Config.getInstance();

        // 2. 初始化OkHttp的连接监听器
        eventListener = new OkHttpIPv6ConnectListener(config.getFailRate(), reporter);

        // 3. 初始化IPv6地址排序器
        sorter = new IPv6AddressSorter(context, config, (HostFilter) eventListener);

        IPv6Logger.log("OkHttpIPv6Manager", "IPv6 enable = " + config.isEnabled());
    }

    public EventListener getEventListener() {
        return eventListener;
    }

    public int getTimeout()
    {
        return config.getTimeout();
    }

    public void refreshConfig(){
        // The fetched config is only cached by IPv6Config, not applied to this instance's sorter
        // or listener.
        config.requestConfig();
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> list = Dns.SYSTEM.lookup(hostname);

        // Sorting happens in place on the list the resolver returned, and that same list is
        // returned.
        sorter.sort(list, hostname);

        return list;
    }
}
