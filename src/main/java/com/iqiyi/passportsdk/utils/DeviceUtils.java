/*
 * Collects device identifiers for the passport SDK and caches them in static fields and in
 * PrefUtils preferences. getUniqDeviceId gathers the IMEI, the SIM serial and an ANDROID_ID-based
 * value, putting random hex in place of any that are missing. It then appends a random UUID,
 * hashes the result with MD5, stores it and returns it with a fixed prefix; once a value is
 * stored, later calls return it directly. getIMEI and getMac follow the same pattern: static cache
 * or preference first, then system APIs, then a fallback, saving what they find. The remaining
 * methods are single reads of build, telephony, network and screen data, most of them gated on a
 * runtime permission.
 */
package com.iqiyi.passportsdk.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.iqiyi.passportsdk.prefs.PrefUtils;
import com.iqiyi.security.fingerprint.a_2;
import com.iqiyi.security.fingerprint.b.a;

import java.io.IOException;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.UUID;

public class DeviceUtils {
	public final static String TAG = "DeviceUtils";
	
	/**
	 * These static caches are shared by every call in the process, and an empty string means the
	 * value has not been computed yet.
	 */
	private static String DEVICE_ID = "";
	private static String OPEN_UDID = "";
	private static String SERIAL_NUMBER = "";
	
	private static final String preFix = "passport";
	private static String IMEI = "";
	
	/**
	 * BigInteger(64, random) is uniform from 0 to 2^64-1, and toString(16) drops leading zeros, so
	 * the result is up to 16 lowercase hex characters and shorter when the top bits are zero.
	 */
	private static String generateSecureRandomString() {
		SecureRandom random = new SecureRandom();
		return new BigInteger(64, random).toString(16);
	}
	
	public static String getUniqDeviceId(Context context) {
		// A null context returns a bare empty string, without the prefix.
		if(context == null) {
			return "";
		}
		// The stored UUID is checked first, and the hardware identifiers are gathered only when it
		// is empty.
		String uuid = PrefUtils.getUUID(context);
		if (TextUtils.isEmpty(uuid)) {
			DEVICE_ID = getIMEI(context);
			getSimSerialNumber(context);
			generateOpenUDID(context);
			if (DEVICE_ID == null || DEVICE_ID.isEmpty()) {
				DEVICE_ID = generateSecureRandomString();
				L.e(TAG, "[Passport][Tools] 获取当前设备DEVICE_ID: " + "");
			}
			if (OPEN_UDID == null || OPEN_UDID.isEmpty()) {
				OPEN_UDID = generateSecureRandomString();
				L.e(TAG, "[Passport][Tools] 获取当前设备OPEN_UDID: " + "");
			}
			if (SERIAL_NUMBER == null || SERIAL_NUMBER.isEmpty()) {
				SERIAL_NUMBER = generateSecureRandomString();
				L.e(TAG, "[Passport][Tools] 获取当前设备SERIAL_NUMBER: " + "");
			}
			// The high 64 bits are OPEN_UDID's int hash, sign-extended to a long. The low 64 bits
			// put DEVICE_ID's hash in the upper half and OR in SERIAL_NUMBER's hash, which is also
			// sign-extended. For example, a serial hash of -1 sets the whole low half to ones,
			// whatever DEVICE_ID is.
			UUID deviceUuid = new UUID(OPEN_UDID.hashCode(),((long)DEVICE_ID.hashCode() << 32)|SERIAL_NUMBER.hashCode());
            // The random UUID makes the value differ between installs even on identical hardware,
            // so a stable id depends on the stored preference and not on recomputing it; the
            // string is 64 hex characters before hashing.
            String random = UUID.randomUUID().toString().replace("-", "");
            uuid = deviceUuid.toString().replace("-", "") + random;
			uuid = EncoderUtils.encodeMD5(uuid);
            PrefUtils.setUUID(context, uuid);
			L.e(TAG, "[Passport][Tools] 获取当前设备UUID: "+uuid);
		}
		return preFix + uuid;
	}

	public static String generateOpenUDID(Context context) {
		// Only the first call in the process queries the system, and the result stays cached
		// afterwards. Null, one specific fixed value, or anything shorter than 15 characters is
		// replaced with random hex.
		if (OPEN_UDID == null || OPEN_UDID.isEmpty()) {
			OPEN_UDID=Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (OPEN_UDID == null || OPEN_UDID.equals("9774d56d682e549c") || OPEN_UDID.length() < 15) {
				OPEN_UDID = generateSecureRandomString();
			}
		}
		return OPEN_UDID == null ? generateSecureRandomString() : OPEN_UDID;
	}
	
	/**
     *  内部做了缓存
     *  当读取不到IMEI的时候，就使用wifi的mac地址的MD5值取代
     * @param context
     * @return
     */
    public static String getIMEI(Context context) {
        // The class's own isEmpty is used here, so a cached "0" or "null" counts as absent and
        // triggers a fresh lookup.
        if(!isEmpty(IMEI)){//IMEI缓存起来
            return IMEI;
        }
        if (context == null) {
			return IMEI;
		}
        
        // Lookup order is preferences, then the telephony device id, then the MD5 of the Wi-Fi
        // MAC, and only the latter two are written back. If every step fails, the result can be
        // null or empty.
        IMEI = PrefUtils.getIMEI(context);///sp里面的也进一步验证一下
        if(!isEmpty(IMEI)) {
    		return IMEI;
    	}
        IMEI = getPhoneDeviceId(context);
        if(!isEmpty(IMEI)) {
    		PrefUtils.setIMEI(context, IMEI);
    		return IMEI;
    	}

        WifiInfo wifiInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
    	if(wifiInfo!=null) {
    		String macAddress = wifiInfo.getMacAddress();//mac地址
            if (!TextUtils.isEmpty(macAddress)) {
            	// md5 yields 32 lowercase hex characters, two for each digest byte.
            	IMEI = md5(macAddress);//md5一下
            	PrefUtils.setIMEI(context, IMEI);
            }
    	}
        
        return IMEI;
    }
    
    private static String getPhoneDeviceId(Context context) {
    	if(context != null) {
			// The permission is checked for this process's pid and uid. Without it, or when a
			// SecurityException is thrown, the empty string is returned.
			boolean checkSelfPermission = context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
			if(checkSelfPermission) {
				try {
					return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				} catch (SecurityException e) {
					L.e(TAG, "getPhoneDeviceId through system api exception: " + e.getMessage());
				}
			}
		}
    	return "";
    }
    
    private static boolean isEmpty(String s) {
		// Worked cases: null, "", "0", "null" and "NULL" count as empty, while "abc" and "12345"
		// do not. Strings longer than four characters are never empty, and shorter ones are empty
		// only if they equal "null" ignoring case.
		if (s == null || "".equals(s) || "null".equals(s) || "0".equals(s)) {//新增了0也不可以的逻辑。
			return true;
		}
		if (s.length() > 4) {
			return false;
		} else {
			return s.equalsIgnoreCase("null");
		}
	}

    private static String md5(String value) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(value.getBytes("UTF-8"));
            byte[] digest = md5.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // Each byte is masked with 255 so it reads as unsigned, and single-digit results
                // get a leading zero; for example, 0x0A gives "a", which becomes "0a".
                if (Integer.toHexString(digest[i] & 255).length() == 1) {
                    sb.append("0").append(Integer.toHexString(digest[i] & 255));
                } else {
                    sb.append(Integer.toHexString(digest[i] & 255));
                }
            }
            value = sb.toString();
        } catch (Exception e) {
            }
        return value;
    }

	private static void getSimSerialNumber(Context context) {
		// This runs only when no serial is cached. With READ_PHONE_STATE the telephony value is
		// taken as it is; without the permission, or on a SecurityException, random hex is used
		// instead.
		if (!SERIAL_NUMBER.isEmpty())
			return;
		try {
			if (PermissionUtil.hasSelfPermission(context,Manifest.permission.READ_PHONE_STATE)) {
				SERIAL_NUMBER = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
				return;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		SERIAL_NUMBER = generateSecureRandomString();
	}
	
	/**
	 * Get Device Name
	 */
	public static String getDeviceName() {
		return android.os.Build.MANUFACTURER;
	}

	/**
	 * Get Device Version
	 */
	public static String getDeviceVersion() {
		return android.os.Build.VERSION.RELEASE;
	}
	public static void getDfp(Context context, a callback) {
	    if (context == null || callback == null) {
	        return;
        }
		// A stored value is handed to the callback at once. Otherwise the context and the same
		// callback are passed on to a_2.a(), and a null context or callback returns without any
		// callback.
		String dfp = PrefUtils.getDfp(context);
	    if (!TextUtils.isEmpty(dfp)) {
	        callback.onSuccess(dfp);
	        return;
        }
		a_2.a().a(context, callback);
	}
	
	/**
	 * Get the IMSI
	 *
	 * @param context
	 */
	@SuppressLint("MissingPermission")
	public static String getIMSI(Context context) {
		String imsi = "";
		if (PermissionUtil.hasSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
			try {
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyManager != null) {
					imsi = telephonyManager.getSubscriberId();
				}
			} catch (Exception e) {
				imsi = "";
				L.e(TAG, "getIMSI through system api exception： " + e.getMessage());
			}
		}
		// A missing permission, an exception or a null subscriber id all produce the empty string.
		return imsi != null ? imsi : "";
	}
	
	/**
	 * Walks all network interfaces looking for an exact name match, skipping a match that has no
	 * hardware address. Each byte is written as two uppercase hex digits and a colon, and the
	 * trailing colon is removed, so the bytes 0x0A and 0xFF give "0A:FF".
	 */
	private static String getMacAddrByInterfaceName(String interFaceName) throws SocketException {
		if (TextUtils.isEmpty(interFaceName)) {
			return "";
		}
		Enumeration<NetworkInterface> interfaces = NetworkInterface
				.getNetworkInterfaces();
		while (interfaces.hasMoreElements()) {
			NetworkInterface iF = interfaces.nextElement();
			String name = iF.getName();
			if (TextUtils.isEmpty(name)) {
				continue;
			}
			if (name.equals(interFaceName)) {
				byte[] addr = iF.getHardwareAddress();
				if (addr == null || addr.length == 0) {
					continue;
				}
				StringBuilder buf = new StringBuilder();
				for (byte b : addr) {
					buf.append(String.format("%02X:", b));
				}
				if (buf.length() > 0) {
					buf.deleteCharAt(buf.length() - 1);
				}
				return buf.toString();
			}
		}
		return "";
	}
	
	@SuppressLint({"MissingPermission", "HardwareIds"})
	private static String getMacAddress(Context context) {
		String mac = "";
		if (PermissionUtil.hasSelfPermission(context,Manifest.permission.ACCESS_WIFI_STATE)) {
			try {
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				if (wifiManager != null) {
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					if (wifiInfo != null)
						mac = wifiInfo.getMacAddress();
				}
			} catch (Exception e) {
				mac = "";
				L.e(TAG,"getMacAddress through system api exception: " + e.getMessage());
			}
		}
		// When the Wi-Fi API gives nothing or the permission is missing, the wlan0 interface is
		// tried, then eth0.
		if (TextUtils.isEmpty(mac)) {
			try {
				//getMacByConfig
				mac = getMacAddrByInterfaceName("wlan0");
				L.d(TAG,"getMacByConfig:" + mac);
				if (TextUtils.isEmpty(mac)) {
					mac = getMacAddrByInterfaceName("eth0");
					L.e(TAG,"getMacByConfig2:" + mac);
					
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return mac != null ? mac : "";
	}
	
	public static String getMac(Context context){
		// The preference cache is checked first, and only non-empty results are saved, so an empty
		// lookup is retried on the next call.
		String mac = PrefUtils.getMAC(context);
		if(!TextUtils.isEmpty(mac))
			return mac;
		mac = getMacAddress(context);
		if(!TextUtils.isEmpty(mac)){
			PrefUtils.setMAC(context,mac);
		}
		return mac;		
	}
	
	// 注意：返回-1为拿不到Android基站信息
	public static int getMobileCellId(Context context) {
		int cellId = -1;
		// GSM reports the cell id and CDMA reports the base-station id; any other location type,
		// or a missing permission, keeps -1.
		if (PermissionUtil.hasSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
			try {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					CellLocation cl = tm.getCellLocation();
					if (cl instanceof GsmCellLocation) {
						cellId = ((GsmCellLocation) cl).getCid();
					} else if (cl instanceof CdmaCellLocation) {
						cellId = ((CdmaCellLocation) cl).getBaseStationId();
					}
				}
			} catch (Exception e) {
				L.e(TAG,
						"getMobileCellId through system api exception "
								+ e.getMessage());
			}
		}
		return cellId;
	}
	
	public static boolean isPad(Context context) {
		// Masks the size bits of screenLayout; because the size constants rise from small to
		// xlarge, both large and xlarge screens count as a pad.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static String getDeviceType() {
		String model = Build.MODEL;

		// The class's isEmpty is used, so a model of "0" or "null" gives "". The single-argument
		// encode turns spaces into "+", so "Pixel 5" becomes "Pixel+5".
		if (isEmpty(model)) {
			return "";
		} else {
			model = URLEncoder.encode(model);
			return model;
		}
	}
}
