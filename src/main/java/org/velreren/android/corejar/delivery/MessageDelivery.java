/*
 * Turns an object into a delivery URL and passes it to a DeliveryCallback. The request URL and
 * parameter family come from the class's DeliveryMeta annotation; the parameters come from the
 * object's own fields plus a shared set chosen by that family. deliver is the entry point: on the
 * main thread it moves the work onto DeliveryManager's worker thread, otherwise it runs inline.
 * sendAnnotated fills a HashMap with addFieldParams, then addParamsByType, and buildUrl joins the
 * map onto the request URL. Several shared builders read the gray version through AppProxy and the
 * passport id through DeliveryManager.
 */
package org.velreren.android.corejar.delivery;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.corejar.delivery.annotation.DeliveryIgnore;
import org.velreren.android.corejar.delivery.annotation.DeliveryMeta;
import org.velreren.android.corejar.delivery.mode.ModeHolder;
import org.velreren.basecore.util.ExceptionUtils;
import org.velreren.basecore.util.SharedPrefs;
import org.velreren.context.QyContext;
import org.velreren.context.config.GlobalConfig;
import org.velreren.context.utils.PlatformUtil;

import com.velreren.baselib.net.NetworkUtils2;
import com.velreren.baselib.utils.StringUtils2;
import com.velreren.baselib.utils.device.DeviceInfo;
import com.velreren.baselib.utils.device.LocaleUtils;

/**
 * 消息投递器， 收集所需要的各项参数， 构造投递地址，然后交给回调处理
 */
public class MessageDelivery {
	/**
	 * Public and mutable. AppProxy's provider reads it on every call, so a later assignment
	 * changes the v and grayv values of later deliveries.
	 */
	public static String baseValue = GlobalConfig.huiduVersion;

	/**
	 * Without DeliveryMeta the defaults stand: encoded fields, an empty request URL and an empty
	 * name, which selects the default QoS public set. Field values go into the map first and
	 * shared parameters after, so a shared parameter overwrites a field of the same name. With a
	 * null callback the map is still built but no URL is emitted.
	 */
	private static void sendAnnotated(Context context, Object o, DeliveryCallback callback) throws IllegalAccessException {
		// 获取所有需要添加的参数  遍历
		// 获取注释
		boolean isEncode = true;
		String requestUrl = "";
		String name = "";
		if (o.getClass().isAnnotationPresent(DeliveryMeta.class)) {
			DeliveryMeta annotation = o.getClass().getAnnotation(DeliveryMeta.class);
			if (annotation != null) {
				isEncode = annotation.isEncode();
				requestUrl = annotation.requestUrl();
				name = annotation.name();
				DebugLog.d("MessageDelivery", "requestUrl =", requestUrl);
				DebugLog.d("MessageDelivery", "name =", name);
			}
		}

		HashMap<String, String> map = new HashMap<String, String>();
		addFieldParams(o, isEncode, map);

		// 添加公共参数
		addParamsByType(name, context, map);
		if (callback != null) {
			// pingback_qos gets no shared parameters and only adds grayv when the gray version is
			// non-empty. It is the only name routed to onQosUrl.
			if ("pingback_qos".equals(name)) {
				if (!TextUtils.isEmpty(AppProxy.getProvider().getVersion())) {
					map.put("grayv", AppProxy.getProvider().getVersion());
				}
				String url = buildUrl(requestUrl, map);
				DebugLog.d("MessageDelivery", "pingback_qos构建投递地址:", url);
				callback.onQosUrl(url);
			} else {
				String url = buildUrl(requestUrl, map);
				DebugLog.d("MessageDelivery", "object构建投递地址:", url);
				callback.onUrl(url);
			}
		}
	}

	/**
	 * A null object is ignored without any callback. On both the queued path and the inline path,
	 * only IllegalAccessException and ClassCastException are caught and logged.
	 */
	public static void deliver(final Context context, final Object o, final DeliveryCallback callback) {
		if (o == null) {
			return;
		}
		try {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				DeliveryManager.getInstance()
					.executor
					.execute(new Runnable() {
						@Override
						public void run() {
							try {
								sendAnnotated(context, o, callback);
							} catch (IllegalAccessException e) {
								ExceptionUtils.logException(e);
							} catch (ClassCastException e) {
								ExceptionUtils.logException(e);
							}
						}
					});
			}else {
				sendAnnotated(context, o, callback);
			}
		} catch (IllegalAccessException e) {
			ExceptionUtils.logException(e);
		} catch (ClassCastException e) {
			ExceptionUtils.logException(e);
		}
	}

	/**
	 * 添加Push AppStore Activity公用参数
	 */
	public static void addPushAppStoreParams(Context context, HashMap<String, String> map) {
		if (null == map || null == context) {
			return;
		}
		DebugLog.log("MessageDelivery", (Object) "addPushAppstoreParams");
		map.put("qyid", QyContext.getQiyiId(context));
		// p is fixed here, while addQosPublicParams takes it from the first platform part.
		map.put("p", "22");
		map.put("k", QyContext.getAppChannelKey());
		// v is the gray version when that is non-empty, otherwise the client version. The QoS and
		// dragon builders follow the same rule.
		if (TextUtils.isEmpty(AppProxy.getProvider().getVersion())) {
			map.put("v", QyContext.getClientVersion(context)); // 版本号
			DebugLog.log("MessageDelivery", (Object) "灰度版本号为 = null");
		} else {
			map.put("v", AppProxy.getProvider().getVersion());
			DebugLog.d("MessageDelivery", "灰度版本号为 = ", AppProxy.getProvider().getVersion());
		}

		// With a mode set, an underscore and the mode are appended to the OS version. For example,
		// OS version 10 with mode m gives 10_m.
		if (ModeHolder.hasMode()) {
			map.put("ov", DeviceInfo.getOsVersion() + "_" + ModeHolder.getMode()); // OS版本号
		} else {
			map.put("ov", DeviceInfo.getOsVersion()); // OS版本号
		}
		map.put("ua", StringUtils2.encode(DeviceInfo.getModel())); // 手机型号
		map.put("net", NetworkUtils2.getBiNetworkType(context)); // 网络类型
		map.put("qyidv2", QyContext.getQiyiIdV2(context));
		map.put("ppid", getPpid());
	}

	/**
	 * 添加Qos日志公用参数
	 */
	public static void addQosPublicParams(Context context, HashMap<String, String> map) {
		if (null == map || null == context) {
			return;
		}
		DebugLog.log("MessageDelivery", (Object) "addQosPublicParams");
		map.put("p", PlatformUtil.getPlatformParts(context)[0]);
		map.put("qyid", QyContext.getQiyiId(context));
		map.put("ppid", getPpid());
		map.put("k", QyContext.getAppChannelKey());
		if (TextUtils.isEmpty(AppProxy.getProvider().getVersion())) {
			map.put("v", QyContext.getClientVersion(context)); // 版本号
		} else {
			map.put("v", AppProxy.getProvider().getVersion());
			DebugLog.d("MessageDelivery", "灰度版本号为 = ", AppProxy.getProvider().getVersion());
		}

		if (ModeHolder.hasMode()) {
			map.put("ov", DeviceInfo.getOsVersion() + "_" + ModeHolder.getMode()); // OS版本号
		} else {
			map.put("ov", DeviceInfo.getOsVersion()); // OS版本号
		}
		map.put("ua", StringUtils2.encode(DeviceInfo.getModel())); // 手机型号
		map.put("net", NetworkUtils2.getBiNetworkType(context)); // 网络类型
		map.put("qyidv2", QyContext.getQiyiIdV2(context));
	}

	/**
	 * 添加插件阅读统计公用参数
	 */
	public static void addPluginReaderParams(Context context, HashMap<String, String> map) {
		// Reports the plain client version, never the gray one. The traffic, file-download,
		// download-QoS and Yb push builders do the same.
		map.put("u", QyContext.getQiyiId(context));
		map.put("p1", PlatformUtil.getPlatformCode(QyContext.getAppContext()));
		map.put("pu", getPpid());
		map.put("v", QyContext.getClientVersion(context)); // 版本号
		map.put("mkey", QyContext.getAppChannelKey()); // 相当于渠道
	}

	/**
	 * 添加流量统计公用参数
	 */
	public static void addTrafficParams(Context context, HashMap<String, String> map) {
		if (null == map || null == context) {
			return;
		}

		map.put("p1", PlatformUtil.getPlatformCode(QyContext.getAppContext()));
		map.put("u", QyContext.getQiyiId(context));
		map.put("pu", getPpid());
		map.put("v", QyContext.getClientVersion(context)); // 版本号
		map.put("net_type", NetworkUtils2.getBiNetworkType(context)); // 网络类型
		// Milliseconds since the epoch at the moment the map is built, which may be on the worker
		// thread some time after deliver was called.
		map.put("tickcnt", String.valueOf(System.currentTimeMillis())); // 上报时的时间
	}

	/**
	 * 添加插件下载统计
	 */
	public static void addFileDownloadParams(Context context, HashMap<String, String> map) {
		if (null == map || null == context) {
			return;
		}

		map.put("p1", PlatformUtil.getPlatformCode(QyContext.getAppContext()));
		map.put("v", QyContext.getClientVersion(context)); // 版本号
		map.put("u", QyContext.getQiyiId(context));
		map.put("pu", getPpid());
		map.put("os", DeviceInfo.getOsVersion()); // 设备的操作系统版本号
		map.put("ua_model", StringUtils2.encode(DeviceInfo.getModel())); // 手机型号
		map.put("net_work", NetworkUtils2.getBiNetworkType(context)); // 网络类型
	}

	/**
	 * 添加有鱼公用参数
	 */
	public static void addYbParams(Context context, HashMap<String, String> map) {
		if (null == map || null == context) {
			return;
		}

		map.put("t", "11");

		// Uses the first three platform parts as pf, p and p1.
		String[] platform = PlatformUtil.getPlatformParts(context);
		map.put("pf", platform[0]);
		map.put("p", platform[1]);
		map.put("p1", platform[2]);
		map.put("p2", "3900");

		// ybid and v are sent empty; buildUrl writes them as a key followed by = and nothing else.
		map.put("ybid", "");
		map.put("deviceid", QyContext.getImei(context));
		map.put("pu", getPpid());
		map.put("v", ""); // 版本号

		map.put("ua_model", StringUtils2.encode(DeviceInfo.getUaModel())); // 手机型号
		map.put("qyidv2", QyContext.getQiyiIdV2(context));
	}

	/**
	 * 根据不同的类型添加不同的参数
	 */
	private static void addParamsByType(String type, Context context, HashMap<String, String> map) {
		// type must be non-null because equals is called on it. Any name not matched here,
		// including the empty name of an unannotated class, falls through to the QoS public set,
		// exactly like mdb_qos. share_qos reuses the dragon set.
		if (type.equals("dragon_qos")) {
			addDragonParams(context, map);
		} else if (type.equals("dragon_crash_qos")) {
			addDragonCrashParams(context, map);
		} else if (type.equals("download_qos")) {
			addDownloadQosParams(context, map);
		} else if (type.equals("traffic")) {
			addTrafficParams(context, map);
		} else if (type.equals("file_download")) {
			addFileDownloadParams(context, map);
		} else if (type.equals("pingback_qos")) {
			// 不添加公共参数
		} else if (type.equals("mdb_qos")) {
			addQosPublicParams(context, map);
		} else if (type.equals("share_qos")) {
			addDragonParams(context, map);
		} else if (type.equals("yb_qos")) {
			addYbParams(context, map);
		} else if (type.equals("ybpush_qos") || type.equals("ybcontroller_qos")) {
			// action becomes 3 for ybpush_qos and 4 for ybcontroller_qos.
			addYbPushParams(context, map, type.equals("ybpush_qos"));
		} else if ("push_app_store_activity".equals(type)) {
			addPushAppStoreParams(context, map);
		} else if ("plugin_reader".equals(type)) {
			addPluginReaderParams(context, map);
		} else {
			addQosPublicParams(context, map);
		}
	}

	/**
	 * 添加公共参数
	 */
	public static void addDragonParams(Context context, HashMap<String, String> map) {
		if (null == map || null == context) {
			return;
		}
		DebugLog.log("MessageDelivery", (Object) "addDragonPublicParams");
		String[] platform = PlatformUtil.getPlatformParts(context);
		map.put("pf", platform[0]);
		map.put("p", platform[1]);
		map.put("p1", platform[2]);
		map.put("u", QyContext.getQiyiId(context));
		map.put("pu", getPpid());
		map.put("mkey", QyContext.getAppChannelKey()); // 渠道
		if (TextUtils.isEmpty(AppProxy.getProvider().getVersion())) {
			map.put("v", QyContext.getClientVersion(context)); // 版本号
			DebugLog.log("MessageDelivery", (Object) "灰度版本号为 = null");
		} else {
			map.put("v", AppProxy.getProvider().getVersion());
			DebugLog.d("MessageDelivery", "灰度版本号为 = ", AppProxy.getProvider().getVersion());
		}

		// Dragon sets use the key os where the QoS and push sets use ov.
		if (ModeHolder.hasMode()) {
			map.put("os", DeviceInfo.getOsVersion() + "_" + ModeHolder.getMode()); // OS版本号
		} else {
			map.put("os", DeviceInfo.getOsVersion()); // OS版本号
		}
		map.put("ua", StringUtils2.encode(DeviceInfo.getModel())); // 手机型号
		map.put("net", NetworkUtils2.getBiNetworkType(context)); // 网络类型
		map.put("qyidv2", QyContext.getQiyiIdV2(context));

		// The brand is encoded like the model. mod comes from getAreaMode, so it depends on
		// connectivity at build time.
		map.put("brand", StringUtils2.encode(android.os.Build.BRAND)); // 手机品牌
		map.put("mod", getAreaMode(context)); // 地区模式
	}

	/**
	 * 添加公共参数
	 */
	public static void addDragonCrashParams(Context context, HashMap<String, String> map) {
		// Same as addDragonParams but without v, brand and mod.
		if (null == map || null == context) {
			return;
		}
		DebugLog.log("MessageDelivery", (Object) "addDragonPublicParams");
		String[] platform = PlatformUtil.getPlatformParts(context);
		map.put("pf", platform[0]);
		map.put("p", platform[1]);
		map.put("p1", platform[2]);
		map.put("u", QyContext.getQiyiId(context));
		map.put("pu", getPpid());
		map.put("mkey", QyContext.getAppChannelKey()); // 渠道
		if (ModeHolder.hasMode()) {
			map.put("os", DeviceInfo.getOsVersion() + "_" + ModeHolder.getMode()); // OS版本号
		} else {
			map.put("os", DeviceInfo.getOsVersion()); // OS版本号
		}
		map.put("ua", StringUtils2.encode(DeviceInfo.getModel())); // 手机型号
		map.put("net", NetworkUtils2.getBiNetworkType(context)); // 网络类型
		map.put("qyidv2", QyContext.getQiyiIdV2(context));
	}

	/**
	 * Reads only the fields declared on the runtime class, not inherited ones. setAccessible lets
	 * private fields be read. Each value is stored under the field's own name.
	 */
	private static void addFieldParams(Object o, boolean isEncode, HashMap<String, String> map) throws IllegalAccessException {
		Field[] fields = o.getClass().getDeclaredFields();

		// 获取所有字段的参数
		StringBuilder builder = null;
		// The debug log lists only fields that hold a String, shown before encoding.
		if (DebugLog.isDebug()) {
			builder = new StringBuilder("[");
		}

		for (int i = 0; i < fields.length; i++) {
			fields[i].setAccessible(true);
			if (!fields[i].isAnnotationPresent(DeliveryIgnore.class)) {
			} else {
				continue; // 忽略此字段
			}
			Object object = fields[i].get(o);
			String info = null;
			// Any non-String value, including null, is sent as an empty string.
			if (object instanceof String) {
				info = (String) object;
			}
			if (info == null) {
				info = "";
			} else {
				if (builder != null) {
					builder.append(" , " + fields[i].getName() + " = " + info);
				}
			}
			if (isEncode) {
				// A field named d is encoded with encodeUrl and every other field with encode.
				// When isEncode is false, values are stored raw.
				if ("d".equals(fields[i].getName())) { // 字段d单独编码
					info = StringUtils2.encodeUrl(info);
				} else {
					info = StringUtils2.encode(info);
				}
			}
			map.put(fields[i].getName(), info);
		}
		if (builder != null) {
			DebugLog.log("MessageDelivery", (Object) builder.append("]").toString());
		}
	}

	/**
	 * 是否没有网络
	 */
	public static boolean isNotConnected(Context context) {
		return !NetworkUtils2.isNetworkConnected(context);
	}

	/**
	 * 添加下载统计增加参数
	 */
	public static void addDownloadQosParams(Context context, HashMap<String, String> map) {
		if (null == map || null == context) {
			return;
		}

		map.put("p1", PlatformUtil.getPlatformCode(QyContext.getAppContext()));
		map.put("u", QyContext.getQiyiId(context));
		map.put("pu", getPpid());
		map.put("v", QyContext.getClientVersion(context)); // 版本号
		map.put("os", DeviceInfo.getOsVersion()); // 设备的操作系统版本号
		map.put("ua", StringUtils2.encode(DeviceInfo.getModel())); // 手机型号
		map.put("mkey", QyContext.getAppChannelKey()); // 相当于渠道

		map.put("net", NetworkUtils2.getBiNetworkType(context)); // 网络类型
		map.put("qyidv2", QyContext.getQiyiIdV2(context));
	}

	/**
	 * 添加Yb Push统计增加参数
	 */
	public static void addYbPushParams(Context context, HashMap<String, String> map, boolean isYbPush) {
		map.put("p1", PlatformUtil.getPlatformCode(QyContext.getAppContext()));
		map.put("t", "2ndscreen_050909");
		map.put("action", isYbPush ? "3" : "4");
		map.put("u", QyContext.getQiyiIdCompat(context));
		map.put("pu", getPpid());
		map.put("v", QyContext.getClientVersion(context)); // 版本号
		map.put("imei", QyContext.getImei(context)); // 设备信息

		map.put("qyidv2", QyContext.getQiyiIdV2(context));
		map.put("ua_model", StringUtils2.encode(DeviceInfo.getUaModel())); // 手机型号
	}

	/**
	 * 构造请求地址
	 */
	public static String buildUrl(String url, HashMap<String, String> map) {
		if (map != null) {
			StringBuilder sb = new StringBuilder(url);
			if (url.contains("?")) {
				sb.append('&');
			} else {
				sb.append('?');
			}
			for (Map.Entry<String, String> entry : map.entrySet()) {
				String key = entry.getKey().toString();
				String value = TextUtils.isEmpty(entry.getValue()) ? "" : entry.getValue().toString();
				sb.append(key).append('=').append(value).append('&');
			}
			sb.deleteCharAt(sb.length() - 1);
			return sb.toString();
		}
		return url;
	}

	/**
	 * Only a stored value of 1 gives the tw_ prefix; the default -1 and any other value give cn_.
	 * The suffix is _s without a network and _t with one, so 1 while offline gives tw_s.
	 */
	public static String getAreaMode(Context context) {
		// mod=台版户户通（tw_s）、台版时光（tw_t）、国内户户通（cn_s）、国内时光（cn_t）
		int isTaiwan = SharedPrefs.getInt(context, "AREA_MODE_TAIWAN", -1);
		if (isTaiwan == 1) { // 台版
			if (isNotConnected(context)) {
				return "tw_s"; 
			} else {
				return "tw_t";
			}
		} else {
			if (isNotConnected(context)) {
				return "cn_s";
			} else {
				return "cn_t";
			}
		}
	}

	/**
	 * 获取passportID
	 */
	public static String getPpid() {
		// The first call builds DeliveryManager, which fetches the token and tries to register the
		// login/logout receiver. Later calls return the token as last loaded.
		return DeliveryManager.getInstance().passportInfo.getToken();
	}

	/**
	 * onQosUrl receives the URLs of pingback_qos objects and onUrl all others. Either callback may
	 * run on the worker thread.
	 */
	public interface DeliveryCallback {
		void onUrl(String url);
		void onQosUrl(String url);
	}
}
