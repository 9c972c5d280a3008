/*
 * Keeps one static, process-wide map from app ID to HostEntry, where each entry pairs a
 * QYReactHost with the set of view IDs using it. attachHost is the main entry point: it either
 * reuses the mapped host or builds one, configures it from the HostParamsParcel through
 * configureHost, and records the calling view's ID. removeReactView only drops a view ID. Hosts
 * are released later, when cleanUnusedHosts clears out every entry whose view set is empty.
 * Methods that touch the map are synchronized on the class, while createReactHost, configureHost
 * and isHostReady take no lock and can also be called directly.
 */
package com.velreren.qyreact.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactContext;
import com.velreren.qyreact.base.QYReactHost;
import com.velreren.qyreact.base.ReactExceptionHandler;
import com.velreren.qyreact.base.ReactHostProvider;
import com.velreren.qyreact.base.HostParamsParcel;
import com.velreren.qyreact.modules.ModuleRegistry;
import com.velreren.qyreact.modules.ReactPackageProvider;
import com.velreren.qyreact.utils.BundleInfo;
import com.velreren.qyreact.utils.RnLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReactHostManager {
	/**
	 * Used to build every new host; attachHost replaces it with an Activity's Application, and
	 * other callers depend on an earlier setApplication call.
	 */
	private static Application application;
	/**
	 * Keyed by app ID; getHostMap hands out this live map itself, not a copy.
	 */
	private static androidx.collection.ArrayMap<String, HostEntry> hostMap = new androidx.collection.ArrayMap<>();
	/**
	 * Listener given to each newly created host's handler; when it is null, a new
	 * com.velreren.qyreact.exception.ReactExceptionHandler is used instead.
	 */
	private static ReactExceptionHandler.ExceptionListener exceptionHandler;

	public synchronized static void setApplication(Application app) {
		application = app;
	}

	public static Context getContext() {
		return application;
	}

	public static synchronized androidx.collection.ArrayMap<String, HostEntry> getHostMap() {
		return hostMap;
	}

	/**
	 * @return whether any auto-started host is in a state other than 4
	 */
	public synchronized static boolean hasActiveHost() {
		for (int i = 0; i < hostMap.size(); i++) {
			final HostEntry entry = hostMap.get(hostMap.keyAt(i));
			QYReactHost reactHost = entry.host;
			// Entries whose host has already been released (null) are skipped, so they never count
			// as active.
			if (reactHost != null) {
				if (reactHost.isAutoStart() && reactHost.getState() != 4) {
					return true;
				}
			}
		}
		return false;
	}

	//if has viewIDs, at least one view created
	private static boolean hasAttachedViews(String bizId) {
		// An unknown bizId counts as having no views; the only caller is the synchronized
		// attachHost, so this runs under the class lock.
		final HostEntry hostEntry = hostMap.get(bizId);
		if (hostEntry != null) {
			return hostEntry.hasViews();
		}
		return false;
	}

	/**
	 * get and init host
	 */
	public synchronized static void attachHost(Context context, HostParamsParcel parcel,
	                                           String serverHost, String viewUniqueID) {
		// Any other Context type leaves the stored application as it was.
		if (context instanceof Activity) {
			application = ((Activity) context).getApplication();
		}
		QYReactHost reactHost = getHost(parcel.getAppId());
		if (reactHost == null) {
			// Besides choosing auto-start, this may load BundleInfo and store it on the parcel, so
			// configureHost below sees that info.
			boolean isAutoStart = requiresRemoteBundle(application, parcel);
			if (isAutoStart && !parcel.isCacheEnabled()) {//requires remote bundle
				// A ready-made host is taken only for auto-start parcels with isCacheEnabled
				// false; if takeHost returns null, the code falls through and creates a host.
				reactHost = ReactHostProvider.takeHost();
				if (reactHost != null) {
					configureHost(reactHost, parcel, serverHost);
				}
			}
			if (reactHost == null) {
				RnLogger.debug(" create new ReactNativeHost:", parcel.getAppId(), ", sReactHostMap.size:", hostMap.size());
				reactHost = createReactHost(application, isAutoStart);
				configureHost(reactHost, parcel, serverHost);

			}
			//接入RN页面多了或者存在两套RN环境的时候，将不用的销毁掉，防止内存过高
			if (hostMap.size() > 2) {
				// Runs before the new entry is put, so the new host is never removed here. For
				// example, with three entries of which two have no views, both are released,
				// leaving one, and the put then brings the map back to two.
				cleanUnusedHosts();
			}
			// Overwrites any entry that is still mapped to this app ID.
			hostMap.put(parcel.getAppId(), new HostEntry(reactHost, viewUniqueID));
		} else {
			// A host is rebuilt when its developer-support flag differs from the parcel's
			// isCacheEnabled, when it is not ready, or when it has a bundle URI other than the
			// parcel's bundle name and no views attached. For example, a host on bundle "a" asked
			// for bundle "b" while a view is still attached is kept.
			if (reactHost.getUseDeveloperSupport() != parcel.isCacheEnabled()
					|| ((!TextUtils.isEmpty(reactHost.getBundleUri()))
							&& !TextUtils.equals(reactHost.getBundleUri(), parcel.getBundleName())
							&& !hasAttachedViews(parcel.getAppId()))
					|| !isHostReady(reactHost)) {
				// The old host is cleared before its replacement is built. The new entry starts
				// with only this view ID, so the view IDs recorded on the old entry are dropped.
				reactHost.clear();
				boolean isAutoStart = requiresRemoteBundle(application, parcel);
				reactHost = createReactHost(application, isAutoStart);
				configureHost(reactHost, parcel, serverHost);
				hostMap.put(parcel.getAppId(), new HostEntry(reactHost, viewUniqueID));
			}
			// A parcel without BundleInfo borrows the host's info, so the caller sees the same
			// version the host was configured with.
			if (parcel.getBundleInfo() == null) {
				parcel.setBundleInfo(reactHost.getBundleInfo());
			}
			// viewIds is a HashSet, so attaching the same view ID twice records it once.
			hostMap.get(parcel.getAppId()).addViewId(viewUniqueID);
			RnLogger.debug("current host:", parcel.getAppId(), ", attach reactView count : ",
					hostMap.get(parcel.getAppId()).viewIds.size());
			// Runs on every reuse; the current entry survives because it now holds at least this
			// view ID.
			cleanUnusedHosts();
		}
	}

	/**
	 * remove init view
	 */
	public synchronized static void removeReactView(String appID, String viewUniqueID) {
		RnLogger.debug("removeReactViewUniqueID:", viewUniqueID, ",bizID:", appID);
		// Unknown app IDs are ignored. The host stays alive until a later cleanUnusedHosts finds
		// its view set empty.
		HostEntry entry = hostMap.get(appID);
		if (entry != null) {
			entry.removeViewId(viewUniqueID);
		}
	}

	//get host by appID
	public synchronized static QYReactHost getHost(String appID) {
		// Returns null both for an unknown app ID and for an entry whose host was released.
		return hostMap.get(appID) == null ? null : hostMap.get(appID).host;
	}

	//get bizId by CurrentReactContext
	public synchronized static String findBizIdByContext(ReactContext context) {
		// Linear scan that compares each host's current ReactContext by reference and returns the
		// first matching key, or null when nothing matches.
		for (int i = 0; i < hostMap.size(); i++) {
			String appID = hostMap.keyAt(i);
			final HostEntry entry = hostMap.get(hostMap.keyAt(i));
			QYReactHost reactHost = entry.host;
			if (reactHost != null && reactHost.getReactInstanceManager() != null) {
				if (reactHost.getReactInstanceManager().getCurrentReactContext() == context) {
					return appID;
				}
			}
		}
		return null;
	}

	private static boolean requiresRemoteBundle(Application application, HostParamsParcel hostParamsParcel) {
		String bundleName = hostParamsParcel.getBundleName();
		String serverHost = hostParamsParcel.getServerHost();
		//假如传递了serverhost，那么一定要远程加载
		if (!TextUtils.isEmpty(serverHost)) {
			return true;
		}

		//以下为固定bundle的加载，
		BundleInfo info = hostParamsParcel.getBundleInfo();
		// Info loaded here is cached on the parcel, so later calls for the same parcel skip
		// loading.
		if (info == null) {
			info = BundleInfo.loadBundleInfo(application, bundleName);
			hostParamsParcel.setBundleInfo(info);
		}
		// Returns false only when bundle info exists and getSplit() is 0; missing info also counts
		// as remote.
		if (info == null || info.getSplit() != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Creates a host with the registered extra packages and an exception handler.
	 */
	public static QYReactHost createReactHost(Application application, boolean isAutoStart) {
		// Not synchronized and not registered in the map; callers must put the result into hostMap
		// themselves if it is to be tracked.
		QYReactHost reactHost = new QYReactHost(application);
		reactHost.setAutoStart(isAutoStart);

		//if host init, will load all listeners
		com.velreren.qyreact.modules.ModuleRegistry.init();
		if (com.velreren.qyreact.modules.ModuleRegistry.getListeners().size() > 0) {

			List<ReactPackage> packages = new ArrayList<>();
			// Packages from all providers are joined in iteration order, and providers that return
			// null are skipped. setExtraPackages is called only when at least one provider exists.
			for (ReactPackageProvider module : com.velreren.qyreact.modules.ModuleRegistry.getListeners()) {
				if (module.getPackages() != null) {
					packages.addAll(module.getPackages());
				}
			}
			reactHost.setExtraPackages(packages);
		}

		// Each host gets its own handler wrapper, and configureHost later fills that wrapper with
		// per-app details.
		ReactExceptionHandler handler = new ReactExceptionHandler();
		handler.setListener(exceptionHandler == null ? new com.velreren.qyreact.exception.ReactExceptionHandler() : exceptionHandler);
		reactHost.setExceptionHandler(handler);
		return reactHost;
	}

	public static void configureHost(QYReactHost reactHost, HostParamsParcel hostParamsParcel, String serverHost) {
		// The bundle path comes from the serverHost argument, while the bundle source comes from
		// the parcel's own getServerHost, so the two can differ.
		reactHost.setBundleUri(hostParamsParcel.getBundleName());
		reactHost.setBundlePath(serverHost);
		reactHost.setDeveloperSupport(hostParamsParcel.isCacheEnabled());
		reactHost.setBundleInfo(hostParamsParcel.getBundleInfo());
		reactHost.setBundleSource(hostParamsParcel.getServerHost());

		ReactExceptionHandler handler = reactHost.getExceptionHandler();
		if (handler != null) {
			// The handler's fields are reused for reporting: the app ID becomes the module name,
			// the page name becomes the bundle name, and the bundle version, when known, becomes
			// the method name.
			handler.setModuleName(hostParamsParcel.getAppId());
			handler.setBundleName(hostParamsParcel.getPageName());
			handler.setExtraInfo(hostParamsParcel.getExtras());
			if (hostParamsParcel.getBundleInfo() != null) {
				handler.setMethodName(String.valueOf(hostParamsParcel.getBundleInfo().getVersion()));
			}
		}
		// The result is discarded; the call comes last, so the instance manager is obtained only
		// after every bundle setting above is in place.
		reactHost.getReactInstanceManager();
	}

	/**
	 * Releases and removes hosts that have no attached views.
	 */
	public synchronized static void cleanUnusedHosts() {
		// Removal goes through the iterator so entries can be dropped during the loop; each one is
		// released before it is removed.
		Iterator<Map.Entry<String, HostEntry>> ite = hostMap.entrySet().iterator();
		while (ite.hasNext()) {
			Map.Entry<String, HostEntry> entry = ite.next();
			final HostEntry hostEntry = entry.getValue();
			if (!hostEntry.hasViews()) {
				RnLogger.debug("host unused,remove, bizId:", entry.getKey());
				hostEntry.release();
				ite.remove();
			}
		}
	}

	public static boolean isHostReady(ReactNativeHost reactHost) {
		// A null host or a missing instance manager gives false. Otherwise the host is ready once
		// initial context creation has started, or once a current context has an active catalyst
		// instance.
		return reactHost != null
				&& reactHost.getReactInstanceManager() != null
				&& (reactHost.getReactInstanceManager().hasStartedCreatingInitialContext()
				|| (reactHost.getReactInstanceManager().getCurrentReactContext() != null
						&& reactHost.getReactInstanceManager().getCurrentReactContext().hasActiveCatalystInstance()));
	}

	public static class HostEntry {
		/**
		 * Set to null by release, after which getHost reports no host for this entry.
		 */
		public QYReactHost host;
		//react页面唯一标识Id
		public HashSet<String> viewIds;

		/**
		 * Seeded with the first view ID, so a newly created entry is never empty.
		 */
		public HostEntry(QYReactHost host, String viewUniqueID) {
			this.viewIds = new HashSet<>();
			this.host = host;
			viewIds.add(viewUniqueID);
		}

		public void addViewId(String viewUniqueID) {
			viewIds.add(viewUniqueID);
		}

		public void removeViewId(String viewUniqueID) {
			viewIds.remove(viewUniqueID);
		}

		public void release() {
			// Calling release again is a no-op, because host is already null.
			if (host != null) {
				host.clear();
				host = null;
			}
		}

		public boolean hasViews() {
			return viewIds.size() > 0;
		}
	}

	/**
	 * Only hosts created after this call get the new listener; existing hosts keep the one they
	 * were given.
	 */
	public static void setExceptionHandler(ReactExceptionHandler.ExceptionListener exceptionHandler) {
		ReactHostManager.exceptionHandler = exceptionHandler;
	}
}
