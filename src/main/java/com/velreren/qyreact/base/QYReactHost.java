/*
 * Extends ReactNativeHost so that creating the React context and loading the JS bundle are two
 * separate steps, tracked by an integer state from 0 to 4 that is reported to registered
 * StateListeners. createReactContext starts background context creation; onReactContextInitialized
 * then moves to state 2 and starts BundleLoadTask, which runs the chosen file, asset or
 * network-cached bundle on the catalyst instance and sets state 4 on success. Bundle settings,
 * packages, exception handler and developer-support flag are read inside
 * createReactInstanceManager, which ReactNativeHost calls lazily on the first
 * getReactInstanceManager, so they must be set before that call.
 */
package com.velreren.qyreact.base;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CatalystInstanceImpl;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.velreren.qyreact.core.ReactHostManager;
import com.velreren.qyreact.lottie.LottiePackage;
import com.velreren.qyreact.utils.BundleInfo;
import com.velreren.qyreact.utils.RnLogger;
import com.velreren.qyreact.view.gif.GifPackage;
import com.velreren.qyreact.view.image.ImagePackage;
import com.velreren.qyreact.view.lineargradient.LinearGradientPackage;
import com.velreren.qyreact.view.loading.LoadingPackage;
import com.velreren.qyreact.view.pulltorefresh.PullToRefreshPackage;
import com.velreren.qyreact.view.recyclerlistview.RecyclerListViewPackage;
import com.velreren.qyreact.view.scroll.ScrollViewPackage;
import com.velreren.qyreact.view.textinput.TextInputPackage;
import com.velreren.rn.gradienttext.GradientTextPackage;
import com.velreren.rntablayout.TabLayoutPackage;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.reactnativecommunity.cameraroll.CameraRollPackage;
import com.reactnativecommunity.geolocation.GeolocationPackage;
import com.reactnativecommunity.netinfo.NetInfoPackage;
import com.reactnativecommunity.viewpager.RNCViewPagerPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;

import org.velreren.basecore.util.ExceptionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class QYReactHost extends ReactNativeHost implements ReactInstanceManager.ReactInstanceEventListener {

    private static final String TAG = "b";

    /**
     * Optional packages appended after the built-in list in getPackages; null or empty adds
     * nothing.
     */
    private List<ReactPackage> extraPackages;
    private String bundleAssetName;
    private String bundleFile;
    private String bundlePath;

    /**
     * Last-choice source in BundleLoadTask, used only when neither a bundle file nor an asset name
     * is set.
     */
    private String bundleSource;

    private ReactExceptionHandler exceptionHandler = null;
    private boolean developerSupport = false;

    /**
     * When true, createReactInstanceManager gives the builder bundlePath; when false, the file or
     * asset derived from setBundleUri.
     */
    private boolean autoStart = true;

    public interface StateListener {
        void onStateChanged(int state);
    }

    // 0 init, 1 creating context, 2 context created, 3 loading bundle, 4 bundle loaded
    private int state = 0;
    /**
     * A set, so adding the same listener twice registers it once; copy-on-write iteration lets a
     * listener add or remove listeners inside onStateChanged without breaking the loop in
     * setState.
     */
    private final CopyOnWriteArraySet<StateListener> stateListeners = new CopyOnWriteArraySet<>();
    /**
     * Kept so clear can cancel a load still running.
     */
    private BundleLoadTask loadTask;
    private BundleInfo bundleInfo;
    private String bundleUri;

    private void setBundleFile(String file) {
        this.bundleFile = file;
    }

    private void setBundleAssetName(String assetName) {
        this.bundleAssetName = assetName;
    }

    private String getBundlePath() {
        return bundlePath;
    }

    /**
     * Moves to state 3 before the task exists, so a repeated createReactContext sees 3 and starts
     * no duplicate load. THREAD_POOL_EXECUTOR runs the task in parallel rather than queuing it on
     * the serial executor; the empty Context array is never read.
     */
    private void loadBundleAsync() {
        setState(3);
        loadTask = new BundleLoadTask(this);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Context[] {});
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public BundleInfo getBundleInfo() {
        return bundleInfo;
    }

    public QYReactHost(Application application) {
        super(application);
    }

    @Override
    public void clear() {
        state = 0;
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        getReactInstanceManager().removeReactInstanceEventListener(this);
        super.clear();
    }

    @Override
    protected ReactInstanceManager createReactInstanceManager() {
        // Developer support, exception handler, packages and bundle choice are read at this
        // moment, so setter calls made after the manager is built do not reach it.
        ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setJSMainModulePath(getJSMainModuleName())
                .setUseDeveloperSupport(getUseDeveloperSupport())
                .setUIImplementationProvider(getUIImplementationProvider())
                .setInitialLifecycleState(LifecycleState.BEFORE_CREATE);

        builder.setNativeModuleCallExceptionHandler(exceptionHandler);
        for (ReactPackage reactPackage : getPackages()) {
            builder.addPackage(reactPackage);
        }

        String bundle = null;
        if (isAutoStart()) {
            bundle = getBundlePath();
        } else {
            bundle = getJSBundleFile();
            if (bundle == null) {
                bundle = "assets://" + getBundleAssetName();
            }
        }

        // Null only on the autoStart branch when no bundlePath was set; the builder then gets no
        // bundle file at all.
        if (bundle != null) {
            RnLogger.debug(TAG, ", jsBundlePath:", bundle);
            builder.setJSBundleFile(bundle);
        }

        return builder.build();
    }

    public int getState() {

        return state;
    }

    /**
     * True only when bundlePath is non-empty and contains the substring rnbase; null or empty
     * gives false.
     */
    public boolean isRnBaseBundle() {
        if(TextUtils.isEmpty(bundlePath)) {
            return false;
        } else {
            return bundlePath.contains("rnbase");
        }
    }

    @Override
    public String getBundleAssetName() {
        return bundleAssetName;
    }

    @Override
    public String getJSBundleFile() {
        return TextUtils.isEmpty(bundleFile) ? null : bundleFile;
    }

    @Override
    protected List<ReactPackage> getPackages() {
        // Builds a fresh list of new package instances on every call, built-ins first in this
        // fixed order.
        List<ReactPackage> packages = new ArrayList<>(Arrays.asList(
                new MainReactPackage(),
                new ScrollViewPackage(),
                new PullToRefreshPackage(),
                new GifPackage(),
                new TextInputPackage(),
                new LoadingPackage(),
                new ImagePackage(),
                new LottiePackage(),
                new LinearGradientPackage(),
                new QYReactPackage(),
                new RecyclerListViewPackage(),
                new TabLayoutPackage(),
                new GradientTextPackage(),
                //react-native-community依赖包
                new RNCWebViewPackage(), //webView
                new AsyncStoragePackage(), //asyncStorage
                new CameraRollPackage(), //cameraRoll
                new GeolocationPackage(), //geolocation
                new NetInfoPackage(), //netInfo
                new RNCViewPagerPackage() //viewPager
        ));

        // Extra packages go after the built-ins, keeping the caller's order.
        List<ReactPackage> extras = extraPackages;
        if (extras != null && !extras.isEmpty()) {
            for (ReactPackage pack : this.extraPackages) {
                packages.add(pack);
            }
        }

        return packages;
    }

    @Override
    public boolean getUseDeveloperSupport() {
        return this.developerSupport;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    @Override
    public void onReactContextInitialized(ReactContext context) {
        RnLogger.debug("onReactContextInitialized");
        setState(2);
        loadBundleAsync();
        getReactInstanceManager().removeReactInstanceEventListener(this);
    }

    public void setBundleInfo(BundleInfo bundleInfo) {
        this.bundleInfo = bundleInfo;
    }

    public void setBundleUri(String bundleUri) {
        // Null or empty input is ignored and leaves every bundle field unchanged.
        if (TextUtils.isEmpty(bundleUri)) {
            return;
        }

        // Stored before the prefix check, so an unrecognised scheme still replaces bundleUri while
        // the file and asset names keep their old values.
        this.bundleUri = bundleUri;

        if (bundleUri.startsWith("assets://")) {
            setBundleFile("");
            setBundleAssetName(bundleUri.substring(9));
        } else if (bundleUri.startsWith("file://")) {
            setBundleFile(bundleUri.substring(7));
            setBundleAssetName("");
        } else {
            RnLogger.error("file prefix error");
        }
    }

    public void setBundleSource(String bundleSource) {
        this.bundleSource = bundleSource;
    }

    public ReactExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }

    public void setState(int newState) {
        // Listeners fire only when the value really changes, e.g. setState(3) while already at 3
        // notifies nobody; they run on the calling thread.
        int prevState = this.state;
        this.state = newState;
        if (newState != prevState) {
            for (StateListener l : stateListeners) {
                l.onStateChanged(newState);
            }
        }
    }

    /**
     * Synchronized on the class, so concurrent init calls pass the application to ReactHostManager
     * and ReactHostProvider one at a time.
     */
    public static synchronized void init(Application application) {
        ReactHostManager.setApplication(application);
        ReactHostProvider.init(application);
    }

    public void setExtraPackages(List<ReactPackage> packages) {
        this.extraPackages = packages;
    }

    public void setExceptionHandler(ReactExceptionHandler handler) {
        this.exceptionHandler = handler;
    }

    public void setBundlePath(String bundlePath) {
        this.bundlePath = bundlePath;
    }

    public void setDeveloperSupport(boolean enable) {
        this.developerSupport = enable;
    }

    public String getBundleUri() {
        return bundleUri;
    }

    public String getBundleSource() {
        return bundleSource;
    }

    public void addStateListener(StateListener stateListener) {
        stateListeners.add(stateListener);
    }

    public void removeStateListener(StateListener stateListener) {
        stateListeners.remove(stateListener);
    }

    public void createReactContext() {
        // Acts on the current state: 0 starts context creation and moves to 1, 1 re-attaches the
        // listener, 2 starts the bundle load, and 3 or 4 do nothing.
        final ReactInstanceManager manager = getReactInstanceManager();
        switch (state) {
            case 0:
                // If the manager already began creating its context elsewhere, nothing is
                // registered and state stays 0.
                if (!manager.hasStartedCreatingInitialContext()) {
                    RnLogger.debug("createReactContextInBackground:");
                    manager.addReactInstanceEventListener(QYReactHost.this);
                    manager.createReactContextInBackground();
                    setState(1);
                }
                break;
            case 1:
                // onReactContextInitialized detaches itself, so this makes sure the creation
                // already in flight still reaches this host, registered only once.
                manager.removeReactInstanceEventListener(QYReactHost.this);
                manager.addReactInstanceEventListener(QYReactHost.this);
                break;
            case 2:
                loadBundleAsync();
                break;
            default:
                break;
        }

    }

    /**
     * Holds the host weakly so a running load does not keep a cleared host alive; a collected host
     * makes doInBackground return false.
     */
    private static class BundleLoadTask extends AsyncTask<Context, Boolean, Boolean> {
        WeakReference<QYReactHost> host;

        public BundleLoadTask(QYReactHost host) {
            this.host = new WeakReference<>(host);
        }

        /**
         * Returns null unless a manager, a current context and a CatalystInstanceImpl are all
         * present, since the loaders need that concrete type.
         */
        private CatalystInstanceImpl getCatalystInstance(ReactInstanceManager manager) {
            if (manager != null) {
                ReactContext reactContext = manager.getCurrentReactContext();
                if (reactContext != null) {
                    if (reactContext.getCatalystInstance() instanceof CatalystInstanceImpl) {
                        return ((CatalystInstanceImpl) reactContext.getCatalystInstance());
                    }
                }
            }
            return null;
        }

        @Override
        protected Boolean doInBackground(Context... contexts) {
            QYReactHost appHost = host.get();
            if (appHost != null && !isCancelled()) {

                // With developer support on and enabled in the dev support manager, the task
                // reports success without loading any script itself.
                if (appHost.getUseDeveloperSupport()) {
                    ReactInstanceManager manager = appHost.getReactInstanceManager();
                    if (manager != null && manager.getDevSupportManager().getDevSupportEnabled()) {
                        return true;
                    }
                }

                // Sources are tried in priority order, bundle file, then asset name, then
                // bundleSource with the dev support manager's downloaded bundle file; only the
                // first non-empty one is loaded.
                String jsBundleFile = appHost.getJSBundleFile();
                CatalystInstanceImpl catalystInstance = getCatalystInstance(appHost.getReactInstanceManager());
                if (catalystInstance != null) {
                    try {
                        if (!TextUtils.isEmpty(jsBundleFile)) {
                            RnLogger.debug("load biz.bundle:", jsBundleFile);
                            final JSBundleLoader loader = JSBundleLoader.createFileLoader(jsBundleFile);
                            loader.loadScript(catalystInstance);
                            return true;
                        } else if (!TextUtils.isEmpty(appHost.getBundleAssetName())) {
                            String url = "assets://" + appHost.getBundleAssetName();
                            RnLogger.debug("load biz.bundle:", url);
                            // The false argument asks the asset loader not to load synchronously.
                            final JSBundleLoader loader = JSBundleLoader.createAssetLoader(ReactHostManager.getContext(), url, false);
                            loader.loadScript(catalystInstance);
                            return true;
                        } else if (!TextUtils.isEmpty(appHost.getBundleSource())) {
                            final JSBundleLoader loader = JSBundleLoader.createCachedBundleFromNetworkLoader(appHost.getBundleSource(),
                                    appHost.getReactInstanceManager().getDevSupportManager().getDownloadedJSBundleFile());
                            loader.loadScript(catalystInstance);
                            return true;
                        }
                    } catch (Exception e) {
                        ExceptionUtils.logException(e);
                        RnLogger.error("load biz bundle fail:", e.getMessage()); // cannot load bizbundle or rnbasebundle.
                    }
                }

                // Reached when nothing was loaded or loading failed: the result then equals the
                // developer-support flag, so in developer mode even a failure moves the host to
                // state 4.
                return appHost.getUseDeveloperSupport();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            RnLogger.debug("biz bundle load end, startApp:", result);
            if (result && host.get() != null) {
                host.get().setState(4);
            }
        }
    }
}
