/*
 * Checks a network-listed plugin's lifecycle from download to install and how that state survives
 * caching and list refreshes. A CertainPlugin is built from a plugin-list JSON entry, and its
 * OnLineInstance is moved through the downloading, downloaded and installed states by explicit
 * switch calls. A registered observer records each state it is told about. The instance is then
 * written with toJsonStr and rebuilt with create to show that the installed state and download
 * path are kept. A second test shows that updating from a refreshed list entry keeps the download
 * already made.
 */
package org.velreren.video.module.plugincenter.exbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.video.module.plugincenter.exbean.download.PluginDownloadObject;
import org.velreren.video.module.plugincenter.exbean.state.InstalledState;
import org.velreren.video.module.plugincenter.exbean.state.OriginalState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A plugin from the plugin list is offered for download, then (downloaded) for install, then
 * (installed) for neither; each step tells the observer, and the cached instance reads back
 * installed.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginCenterStateTest {

    /**
     * The plugin's getNeedTo... queries return the instance only while it still needs that step,
     * and null once it is installed.
     */
    @Test
    public void pluginGoesFromListToInstalledAndIsCached() throws Exception {
        JSONObject listed = new JSONObject().put("pak_name", "com.example.reader").put("plugin_ver", "1.2")
                .put("plugin_name", "Reader").put("url", "http://127.0.0.1/reader.apk").put("size", 1024)
                .put("md5", "0123456789abcdef");
        // Built as coming from the network, as a fetched plugin list would give it.
        CertainPlugin plugin = CertainPlugin.from(listed, CertainPlugin.PLUGIN_SOURCE_NETWORK);
        OnLineInstance instance = plugin.getNeedToDownloadInstance("auto download");
        // A freshly listed instance starts in OriginalState before any switch call.
        assertTrue(instance.mPluginState instanceof OriginalState);
        final List<String> changes = new ArrayList<>();
        // Registered after the instance is created, so the observer hears the three switches below
        // but not the original state.
        instance.registerPluginObserver(new PluginObserver() {
            @Override
            public void onPluginStateChanged(OnLineInstance changed) {
                changes.add(changed.mPluginState.getName());
            }
        });

        PluginDownloadObject download = new PluginDownloadObject();
        download.downloadPath = "/data/plugins/com.example.reader.apk";
        instance.switchToDownloadingState("auto download", download);
        // The same download object is handed to both switches; its path is what the cached copy
        // must still hold later.
        instance.switchToDownloadedState("download completed", download);
        // Once downloaded, the instance offered for install is this same object and not a new one.
        assertSame(instance, plugin.getNeedToInstallInstance("download completed"));
        instance.switchToInstalledState("installed");

        assertNull(plugin.getNeedToDownloadInstance("auto download"));
        assertNull(plugin.getNeedToInstallInstance("manually install"));
        assertEquals(Arrays.asList("DownloadingState", "DownloadedState", "InstalledState"), changes);
        // Serialises the installed instance and rebuilds it from that JSON against the same
        // plugin, as a read from cache would.
        OnLineInstance cached = OnLineInstance.create(plugin, new JSONObject(instance.toJsonStr()));
        // The state is passed as the assertion message so a failure shows which state was
        // restored.
        assertTrue(String.valueOf(cached.mPluginState), cached.mPluginState instanceof InstalledState);
        assertEquals("/data/plugins/com.example.reader.apk", cached.mPluginDownloadObject.downloadPath);
    }

    /**
     * A list refresh brings a new instance for the same package and version. Updating the
     * downloaded one from it must not drop the file already on disk.
     */
    @Test
    public void refreshedListKeepsTheDownloadedFile() throws Exception {
        JSONObject listed = new JSONObject().put("pak_name", "com.example.reader").put("plugin_ver", "1.2")
                .put("url", "http://127.0.0.1/reader.apk").put("size", 1024).put("md5", "0123456789abcdef");
        OnLineInstance instance = CertainPlugin.from(listed, CertainPlugin.PLUGIN_SOURCE_NETWORK)
                .getNeedToDownloadInstance("auto download");
        PluginDownloadObject download = new PluginDownloadObject();
        download.downloadPath = "/data/plugins/com.example.reader.apk";
        // Switches straight to downloaded without a downloading step; that is enough for the
        // download object to be attached.
        instance.switchToDownloadedState("download completed", download);

        // Built from the same JSON, so it matches the downloaded instance in package, version,
        // url, size and md5.
        OnLineInstance refreshed = CertainPlugin.from(listed, CertainPlugin.PLUGIN_SOURCE_NETWORK)
                .getNeedToDownloadInstance("auto download");
        // update returns null here, and the downloaded instance's download path stays unchanged.
        assertNull(instance.update(refreshed));
        assertEquals("/data/plugins/com.example.reader.apk", instance.mPluginDownloadObject.downloadPath);
    }
}
