/*
 * Gathers device, install and network status for the app through one shared instance, and shows
 * two dialogs that cannot stack. init must run first: it stores the application context and caches
 * the ConnectivityManager in static fields that almost every other method reads.
 * isNetworkConnected refreshes the instance flags, notably hotspotEnabled. getIpAddress and
 * getNetworkSummary then use that flag to choose between scanning rmnet interfaces and reading
 * Wi-Fi or link addresses. The power-save and custom dialogs each use a flag that is set after
 * show() and cleared by every way of closing them.
 */
package app.status;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;

import de.zallarex.screen.mirroring.app.firetv.MainActivityBase;
import de.zallarex.screen.mirroring.app.firetv.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AdTracker
{
	/**
	 * Set on every init call; methods that read it throw NullPointerException if init has not run.
	 */
	public static Context appContext;
	/**
	 * Together with playServicesAvailable, caches the first completed Play Services lookup for the
	 * life of the process.
	 */
	public static boolean playServicesChecked = false;
	public static boolean playServicesAvailable = false;
	public static ConnectivityManager connectivityManager;
	
	/**
	 * Created eagerly, so static helpers such as useAmazonStore can call instance methods before
	 * init, though those methods still need appContext.
	 */
	public static AdTracker instance = new AdTracker();

	/**
	 * All but the two dialog flags are outputs of isNetworkConnected. hotspotEnabled is not reset
	 * at the start of that method, so it keeps its old value if the reflective call fails.
	 */
	public boolean anyNetworkConnected = false, wifiConnected = false, ethernetConnected = false, hotspotEnabled = false, powerSaveDialogShown = false, customDialogShown = false;
	
	//====================================================================================================
	//====================================================================================================
	public static AdTracker init(Context context)
	{

		appContext = context;

		// Only the first manager is kept; later calls replace appContext but reuse it.
		if (connectivityManager == null) {
			connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		}


		return instance;
	}
	//====================================================================================================
	//====================================================================================================
	public static void hideKeyboard(Activity activity)
	{
		InputMethodManager inputManager = (InputMethodManager)
				activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		View currentFocusedView = activity.getCurrentFocus();
		// With no focused view, a throwaway View supplies the token, so getWindowToken is never
		// called on null.
		if (currentFocusedView == null) {
			currentFocusedView = new View(activity);
		}
		inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
	}

	//====================================================================================================
	//====================================================================================================
	public static boolean isKindleDevice() {
		// True for a fixed manufacturer and model pair, for any model name starting with "KF", or
		// for one more fixed manufacturer string; all comparisons are exact and case-sensitive.
		if ((Build.MANUFACTURER.equals("Amazon") && Build.MODEL.equals("Kindle Fire"))
				|| Build.MODEL.startsWith("KF")
				|| Build.MANUFACTURER.equals("Microsoft Corporation")) {
			return true;
		} else {
			return false;
		}
	}
	//====================================================================================================
	//====================================================================================================
	public static boolean isChromeOsDevice() {
		// Detects the device by a system feature flag rather than by build strings; needs init
		// first because it reads appContext.
		if (AdTracker.appContext.getPackageManager().hasSystemFeature ("org.chromium.arc.device_management")) {
			return true;
		} else {
			return false;
		}
	}

	//====================================================================================================
	//====================================================================================================
	public static boolean isPlayServicesAvailable(Context activity)
	{
		// cache result
		if (playServicesChecked) {
			return playServicesAvailable;

		} else {
			// Stays SERVICE_INVALID when no context is given. In that case the method returns
			// false and caches nothing, so a later call with a context still performs the check.
			int ret = ConnectionResult.SERVICE_INVALID;

			if (activity != null) {
				GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
				ret = googleAPI.isGooglePlayServicesAvailable(activity);

				// Any result other than SUCCESS, such as an update-required or disabled state,
				// counts as unavailable and is cached as such.
				playServicesAvailable = ret == ConnectionResult.SUCCESS;
				playServicesChecked = true;
			}
			return playServicesAvailable;
		}
	}

	//====================================================================================================
	//====================================================================================================
	public static boolean isFreeVersion() {
		// Any package name not ending in ".pro" counts as free; for example, app.example is free
		// and app.example.pro is not.
		return !appContext.getPackageName().endsWith(".pro");
	}

	//====================================================================================================
	//====================================================================================================
	public static boolean isGooglePlayInstalled(Context context) {
		try {
			// Flag 0 asks for no extra package details. Only the NameNotFoundException matters,
			// because it means the store package is not installed.
			context.getPackageManager().getPackageInfo("com.android.vending", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	//====================================================================================================
	//====================================================================================================
	public static boolean useAmazonStore() {
		// Matches either the installer package or the manufacturer. getInstallerPackage maps a
		// missing installer to "Not Set", so the first test never sees null.
		return "com.amazon.venezia".equals(instance.getInstallerPackage()) || "Amazon".equals(Build.MANUFACTURER);
	}

	//====================================================================================================
	//====================================================================================================
	public static void onPlayStoreMissing(Context context) {
		Log.w("AppStatus", "Play Store missing");
		// Logs an event named play_store_missing with no parameters; it uses the caller's context
		// rather than appContext, so it works before init.
		FirebaseAnalytics.getInstance(context).logEvent("play_store_missing", null);
	}

	//====================================================================================================
	//====================================================================================================
	public static void trackUpgradeClick(MainActivityBase activity) {
		// Skips logging when the activity or its analytics object is null. The only parameter is
		// the getAndroidVersion string, for example "Android SDK: 33 (13)".
		if (activity != null && activity.analytics != null) {
			Bundle params = new Bundle();
			params.putString("android_os", instance.getAndroidVersion());
			activity.analytics.logEvent("upgrade_clicked", params);
		}
	}

	//====================================================================================================
	//====================================================================================================
	public static String randomCode() {
		StringBuilder sb = new StringBuilder();
		// The alphabet has 32 characters, so nextFloat() * 32 lies in [0, 32) and truncates to a
		// valid index from 0 to 31; for example, 0.5 gives index 16, the letter T.
		String sCodeChars = "ABCDEFGHJKMNPQRSTUVWXYZ123456789";

		Random rand = new Random();

		// Always yields exactly six characters drawn independently, so two calls can return the
		// same code.
		while (sb.length() < 6) {
			sb.append(sCodeChars.charAt((int) (rand.nextFloat() * 32)));
		}
		return sb.toString();
	}
	//====================================================================================================
	//====================================================================================================
	public String encryptAes(String data,String secretKey) throws NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException {


		// The 16-byte IV matches the AES block size and is all zeros, so the same data and key
		// always give the same ciphertext.
		byte[] iv = new byte[16];
		Arrays.fill( iv, (byte)0x00 );

		IvParameterSpec ivspec = new IvParameterSpec(iv);

		// The key is the UTF-8 bytes of secretKey, so it must encode to 16, 24 or 32 bytes or init
		// throws InvalidKeyException.
		SecretKeySpec keyspec = new SecretKeySpec(secretKey.getBytes("utf-8"), "AES");

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);

		// data is encoded with the platform default charset. PKCS5 padding rounds up to the next
		// full block, so 5 bytes become 16 cipher bytes and 16 bytes become 32.
		byte[] encrypted = cipher.doFinal(data.getBytes());

		// NO_WRAP keeps the Base64 on one line; 16 cipher bytes give 24 characters and 32 give 44.
		byte[] msg = Base64.encode(encrypted, Base64.NO_WRAP);

		return new String(msg, "UTF-8");

	}

	//====================================================================================================
	//====================================================================================================
	public String getAndroidVersion() {

		String release = Build.VERSION.RELEASE;
		// For example, SDK_INT 33 with release "13" gives "Android SDK: 33 (13)".
		return "Android SDK: " + Build.VERSION.SDK_INT + " (" + release + ")";
	}

	//====================================================================================================
	//====================================================================================================
	public String getAppVersion() {
		PackageInfo pInfo = null;

		try {
			pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		String ret = "";
		// Joins versionName and versionCode with a dot, so "2.1" and 15 give "2.1.15"; the result
		// is "?" when the lookup failed.
		ret += pInfo == null ? "?" : pInfo.versionName + "." + pInfo.versionCode;

		return ret;
	}
	//====================================================================================================
	//====================================================================================================
	public String getIpAddress() {

		// Returned unchanged when no branch finds an address. When a branch fails, the exception
		// text is returned in its place instead of the method throwing.
		String ip = "0.0.0.0";

		// hotspotEnabled comes from the last isNetworkConnected call, so call that first to get
		// the current branch.
		if (!hotspotEnabled) {

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
				WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);	
				// The legacy WifiInfo address is an int holding the octets low byte first; 0 means
				// there is no Wi-Fi address.
				int address = wifiManager.getConnectionInfo().getIpAddress();				

				if (address != 0) {
	
					ip = String.format(
							"%d.%d.%d.%d",
							(address & 0xff),
							(address >> 8 & 0xff),
							(address >> 16 & 0xff),
							(address >> 24 & 0xff));
	
				} else {
					
					try {
			            // Every non-loopback IPv4 address overwrites ip, so the last one
			            // enumerated wins.
			            for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
			                NetworkInterface intf = en.nextElement();
			                for(Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
			                    InetAddress inetAddress = enumIpAddr.nextElement();
			                    if (!inetAddress.isLoopbackAddress()&&inetAddress instanceof Inet4Address) {
			                        ip = inetAddress.getHostAddress();
			                    }
			                }
			            }	
			        } catch (SocketException ex) {									
					    ip = ex.toString();
			        }
				}
			} else {
				try {
					// On Android 12 and later only the active network is read, and the first link
					// address accepted by AddressFilters.INSTANCE is used.
					Network activeNetwork = connectivityManager.getActiveNetwork();
					LinkProperties linkAddresses = connectivityManager.getLinkProperties(activeNetwork);
					if (linkAddresses != null) {
						// If no address passes the filter, Optional.get throws
						// NoSuchElementException, which the catch turns into the exception text.
						ip = linkAddresses
								.getLinkAddresses()
								.stream()
								.filter(AddressFilters.INSTANCE)
								.findFirst()
								.map(LinkAddress::getAddress)
								.get()
								.getHostAddress();
				}

				} catch (Exception ex){
					ip = ex.toString();
				}
			}
		} else {
            try {
                for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                    NetworkInterface networkInterface = en.nextElement();
                    Enumeration<InetAddress> inetAdresses = networkInterface.getInetAddresses();
                    for (InetAddress inetAddress : Collections.list(inetAdresses)) {
                        if (inetAddress.isLoopbackAddress()) {
                            continue;
                        }
                        if (!(inetAddress instanceof Inet4Address)) {
                            continue;
                        }
                        String sAddr = inetAddress.getHostAddress().toString();
						if (networkInterface.getDisplayName().contains("rmnet")) {
							ip = sAddr;
						}
                    }
                }
            } catch (SocketException ex) {
                ip = ex.toString();
            }
        }
		
		
        return ip;
		
	}

	//====================================================================================================
	//====================================================================================================
	public String getNetworkSummary()
	{
		String ret = "";
		String wifiState = "OK", ethernetState = "OK", mobileState = "OK";

		try {

			NetworkInfo wNet = connectivityManager.
					getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo eNet = connectivityManager.
					getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
			NetworkInfo mNet = connectivityManager.
					getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			// A transport reports OK when it is available and connected or connecting. Otherwise
			// it shows its state, adding the detailed state after a slash only when the two
			// differ, as in "DISCONNECTED/BLOCKED". A null NetworkInfo leaves the transport out.
			if (wNet != null) {
				if (!wNet.isAvailable() || !wNet.isConnectedOrConnecting()){
					String state = wNet.getState().toString();
					String detailState = wNet.getDetailedState().toString();
					wifiState = state.equals(detailState) ? state : state + "/" + detailState;
				}
				ret = "Wi-Fi:" + wifiState;
			}
			if (eNet != null) {
				if (!eNet.isAvailable() || !eNet.isConnectedOrConnecting()){
					String state = eNet.getState().toString();
					String detailState = eNet.getDetailedState().toString();
					ethernetState = state.equals(detailState) ? state : state + "/" + detailState;
				}
				String interResult = "Ethernet:" + ethernetState;
				// Each part after the first is joined with ", ", so the summary never starts with
				// a separator.
				if (TextUtils.isEmpty(ret)) {
					ret = interResult;
				} else {
					ret = ret + ", " + interResult;
				}
			}
			if (mNet != null) {
				if (!mNet.isAvailable() || !mNet.isConnectedOrConnecting()){
					String state = mNet.getState().toString();
					String detailState = mNet.getDetailedState().toString();
					mobileState = state.equals(detailState) ? state : state + "/" + detailState;
				}
				String interResult = "Mobile:" + mobileState;
				if (TextUtils.isEmpty(ret)) {
					ret = interResult;
				} else {
					ret = ret + ", " + interResult;
				}
			}
			if (hotspotEnabled) {
				String interResult = "Hotspot:OK";
				if (TextUtils.isEmpty(ret)) {
					ret = interResult;
				} else {
					ret = ret + ", " + interResult;
				}
			}
			
		} catch (Exception ex) {
			// Any failure here replaces the whole state list with the error text; the address part
			// below is still appended.
			ret = "Connection Error:" + ex.toString();
		} 
		
		
		
		String ip = "";
		if (hotspotEnabled) {
			
			// eInterResult lists only rmnet addresses, while wInterResult lists every non-loopback
			// IPv4 address; both use the form name:address.
			String wInterResult = "", eInterResult = "";
            try {
                for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                    NetworkInterface networkInterface = en.nextElement();
                    Enumeration<InetAddress> inetAdresses = networkInterface.getInetAddresses();
                    for (InetAddress inetAddress : Collections.list(inetAdresses)) {
                        if (inetAddress.isLoopbackAddress()) {
                            continue;
                        }
                        if (!(inetAddress instanceof Inet4Address)) {
                            continue;
                        }
						if (networkInterface.getDisplayName().contains("rmnet")) {
							eInterResult += ((TextUtils.isEmpty(eInterResult)) ? "" : ", ")
								+ networkInterface.getDisplayName()
								+ ":"
								+ inetAddress.getHostAddress().toString();
						}
	                    if (!inetAddress.isLoopbackAddress()&&inetAddress instanceof Inet4Address) {
							wInterResult += ((TextUtils.isEmpty(wInterResult)) ? "" : ", ")
								+ networkInterface.getDisplayName()
								+ ":"
								+ inetAddress.getHostAddress();
	                    }
                    }
                }
            } catch (SocketException ex) {
                // A socket failure leaves the error text in eInterResult, which then takes
                // precedence over wInterResult in the result below.
                eInterResult = ex.toString();
            }
			// mobile (rmnet) addresses take precedence over all others
			ip = "(h) " + ((TextUtils.isEmpty(eInterResult)) ? wInterResult : eInterResult);
			
        } else {
		
			// The letter after the separator shows the source: (h) is the hotspot scan, (a) the
			// legacy Wi-Fi address, (b) the interface scan used when that address is 0, and (c)
			// the link properties of all networks on Android 12 and later.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {

				WifiManager wifiMgr = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
				int addr = wifiMgr.getConnectionInfo().getIpAddress();

				if (addr != 0) {
					String ipStr = String.format(
							"%d.%d.%d.%d",
							(addr & 0xff),
							(addr >> 8 & 0xff),
							(addr >> 16 & 0xff),
							(addr >> 24 & 0xff));
					ip = "(a) " + ((TextUtils.isEmpty(ipStr)) ? "No ip found" : ipStr);
				} else {
					
					String interResult = "";
		            try {
		                for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
		                    NetworkInterface networkInterface = en.nextElement();
		                    Enumeration<InetAddress> inetAdresses = networkInterface.getInetAddresses();
		                    for (InetAddress inetAddress : Collections.list(inetAdresses)) {
		                        if (inetAddress.isLoopbackAddress()) {
		                            continue;
		                        }
		                        if (!(inetAddress instanceof Inet4Address)) {
		                            continue;
		                        }
		                        // Unlike getIpAddress, which keeps only the last address, this
		                        // lists every non-loopback IPv4 address as name:address.
		                        interResult += ((TextUtils.isEmpty(interResult)) ? "" : ", ")
		                        		+ networkInterface.getDisplayName()
		                        		+ ":"
		                        		+ inetAddress.getHostAddress();
		                    }
		                }
		            } catch (SocketException ex) {
		                interResult = ex.toString();
		            }
		            ip = "(b) " + ((TextUtils.isEmpty(interResult)) ? "No ip found" : interResult);
				}

			} else {
				try{
					String interResult = "";
					Network[] allNetworks = AdTracker.connectivityManager.getAllNetworks();
					for (Network network : allNetworks) {
						LinkProperties linkAddresses = AdTracker.connectivityManager.getLinkProperties(network);
						// A network whose LinkProperties is null throws NullPointerException here,
						// and the catch then replaces ip with the exception text.
						String intName = linkAddresses.getInterfaceName();
						List<LinkAddress> ips = linkAddresses.getLinkAddresses();
						String ipResult = "";
						for (int i = 0; i < ips.size(); i++) {
							if (ips.get(i) != null && ips.get(i).getAddress() != null) {
								InetAddress t = ips.get(i).getAddress();
								if (t != null && !t.isLoopbackAddress() && t instanceof Inet4Address) {
									ipResult += ((TextUtils.isEmpty(ipResult)) ? "" : "+") + ips.get(i).getAddress().getHostAddress();
								}
							}
						}
						if (!TextUtils.isEmpty(intName) && !TextUtils.isEmpty(ipResult)) {
							interResult += ((TextUtils.isEmpty(interResult)) ? "" : ", ") + intName + ":" + ipResult;
						}
					}
					// ip is still empty at this point, so it simply becomes interResult.
					ip += ((TextUtils.isEmpty(ip)) ? "" : ", ") + interResult;
				} catch (Exception ex) {
					ip = ex.toString();
				}
				// Both an empty scan and an exception text end up behind the (c) prefix.
				ip = "(c) " + ((TextUtils.isEmpty(ip)) ? "No ip found" : ip);
			}
		}
		ret = ret + " | " + ip;

		return ret;
		
	}

	//====================================================================================================
	//====================================================================================================
	
	public String getInstallSource() {
		// Stays "N/A" before Android 11, where InstallSourceInfo is not available, and also when
		// the app's own package cannot be found.
		String value = "N/A";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			try {
				InstallSourceInfo instSourceInfo = appContext.getPackageManager().getInstallSourceInfo(appContext.getPackageName());

				// Reports the package that started the install, which may differ from the one that
				// performed it, as returned by getInstallerPackage; null or empty becomes "Not
				// Set".
				String initiatingPackageName = instSourceInfo.getInitiatingPackageName();
				value = TextUtils.isEmpty(initiatingPackageName) ? "Not Set" : initiatingPackageName;

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return value;
	}
	//====================================================================================================
	//====================================================================================================

	public String getInstallerPackage() {

		String installer;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			try {
				InstallSourceInfo instSourceInfo = appContext.getPackageManager().getInstallSourceInfo(appContext.getPackageName());

				// May be null when no installer is recorded; the check below turns that into "Not
				// Set".
				installer = instSourceInfo.getInstallingPackageName();

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				installer = "N/A";
			}
		} else {
			// Before Android 11 the older getInstallerPackageName is used instead.
			installer = appContext.getPackageManager().getInstallerPackageName(appContext.getPackageName());
		}
		installer = TextUtils.isEmpty(installer) ? "Not Set" : installer;
		return installer;
	}
	//====================================================================================================
	//====================================================================================================
	public boolean isNetworkConnected()
	{
		// The three flags are reset so each call reports fresh state; hotspotEnabled is only
		// overwritten when the reflective call succeeds.
		anyNetworkConnected = false;
		wifiConnected = false;
		ethernetConnected = false;

		WifiManager wifiManager = (WifiManager)appContext.getSystemService(Context.WIFI_SERVICE);
		// The WifiManager method name is stored Base64-encoded and resolved by reflection. Every
		// failure to find or invoke it is logged and ignored, so the connectivity checks below
		// still run.
		byte[] valueDecoded = Base64.decode("aXNXaWZpQXBFbmFibGVk".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
		String methodName = new String(valueDecoded);
		try {
			Method method = wifiManager.getClass().getDeclaredMethod(methodName);
			method.setAccessible(true);
			try {
				// An active hotspot counts as connected even when none of the transport checks
				// below succeeds.
				hotspotEnabled = (Boolean) method.invoke(wifiManager);
				if (hotspotEnabled) {
					anyNetworkConnected = true;
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (StackOverflowError soe) {
				soe.printStackTrace();
			}
		} catch (NoSuchMethodException nsme) {
			nsme.printStackTrace();
		}

		try {
			NetworkInfo wInfo = connectivityManager.
					getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo eInfo = connectivityManager.
					getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
			NetworkInfo mInfo = connectivityManager.
					getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	
			// checkPowerSaveMode(false) only queries the mode and never shows the dialog. Under
			// power saving, a BLOCKED Wi-Fi state is still treated as connected, without setting
			// wifiConnected.
			if (checkPowerSaveMode(false) && wInfo != null && wInfo.getDetailedState().name().equals("BLOCKED")) {
				
				anyNetworkConnected = true;
				return true;
			}
			// Transports are tested in the order Wi-Fi, Ethernet, mobile, and the first match
			// returns. At most one of wifiConnected and ethernetConnected is set, and a mobile
			// match sets neither.
			if (wInfo != null && wInfo.isAvailable() && wInfo.isConnectedOrConnecting()) {
				anyNetworkConnected = true;
				wifiConnected = true;
				return true;
			}
			if (eInfo!= null && eInfo.isAvailable() && eInfo.isConnectedOrConnecting()) {
				anyNetworkConnected = true;
				ethernetConnected = true;
				return true;
			}
			if (mInfo!= null && mInfo.isAvailable() && mInfo.isConnectedOrConnecting()) {
				anyNetworkConnected = true;
				return true;
			}
	
			
		} catch (Exception ex){
			ex.printStackTrace();
			// An exception reports disconnected even if the hotspot check already set
			// anyNetworkConnected.
			anyNetworkConnected = false;
			return false;
		}
		// Reached only when no transport matched, so this is true only because of the hotspot.
		if (anyNetworkConnected) {
			return true;
		} else {
			return false;
		}
	}

	//====================================================================================================
	//====================================================================================================
	public boolean checkPowerSaveMode(boolean showDialog)
	{
		PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
		// The return value reflects power saving alone; showDialog only decides whether the dialog
		// may also appear.
		if (powerManager.isPowerSaveMode()) 
		{
			// powerSaveDialogShown keeps a second dialog from opening over one that is still
			// shown; every way of closing the dialog clears the flag.
			if (showDialog && !powerSaveDialogShown)
			{
				try
				{
					// The dialog is built on the application context. If the window manager
					// rejects the window, show() throws BadTokenException, which the catch logs.
					AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
					builder.setCancelable(true);
					builder.setTitle(appContext.getString(R.string.power_safe_title));				
					builder.setMessage(appContext.getString(R.string.power_safe_msg));

					builder.setPositiveButton(appContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{							
							powerSaveDialogShown = false;
						}
					});

					builder.setOnCancelListener(new DialogInterface.OnCancelListener() 
					{
						@Override
						public void onCancel(DialogInterface arg0) 
						{							
							powerSaveDialogShown = false;
						}
					});

					Intent powerUsageIntent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);		
					// NEW_TASK is needed because the settings screen is started from appContext,
					// which is not necessarily an Activity.
					powerUsageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					// The settings button is only added when some activity can handle the power
					// usage intent.
					ResolveInfo ri = appContext.getPackageManager().resolveActivity(powerUsageIntent, 0);

					if (ri != null) 
					{					
						builder.setNegativeButton(appContext.getString(R.string.power_safe_btn), new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{							
								powerSaveDialogShown = false;
								appContext.startActivity(powerUsageIntent);
							}
						});
					}

					builder.create().show();

					// Set only after show() returns, so a failed show leaves the dialog allowed
					// next time.
					powerSaveDialogShown = true;

				}
				catch (WindowManager.BadTokenException ex)
				{
					Log.e("AppStatus", "Fail to display Dialog (BadTokenException)");
				}
			}
			return true;
		} 
		else 
		{
			return false;
		}
	}
	//====================================================================================================
	//====================================================================================================
	public final void showCustomAndroidDialog()
	{
		// Same one-at-a-time guard as the power-save dialog, using customDialogShown and cleared
		// by OK or cancel.
		if (!customDialogShown)
		{
			try
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
				builder.setCancelable(true);
				builder.setTitle(appContext.getString(R.string.custom_android_title));
				builder.setMessage(appContext.getString(R.string.custom_android_msg));

				builder.setPositiveButton(appContext.getString(android.R.string.ok), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						customDialogShown = false;
					}
				});

				builder.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface arg0)
					{
						customDialogShown = false;
					}
				});

				builder.create().show();

				// Set after show(), so a BadTokenException leaves the flag clear and a later call
				// tries again.
				customDialogShown = true;

			}
			catch (WindowManager.BadTokenException ex)
			{
				Log.e("AppStatus", "Fail to display Dialog (BadTokenException)");
			}
		}
	}

}
