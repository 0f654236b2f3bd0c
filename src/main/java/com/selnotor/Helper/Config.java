/*
 * Holds shared static state: the app context, screen width and a zoom factor set by InitContext,
 * plus the level, canju and last position values that DBHelper.getConfig fills in. Call
 * InitContext first, because HideAd reads the context and divides by screenWidth.
 */
package com.selnotor.Helper;

import android.content.Context;
import android.telephony.TelephonyManager;

public class Config {

	public static int screenWidth;
	public static int Level = 1;
	public static int CanJu = 1;
	public static String lastJM;

	private static Context appContext;
	private static float zoom = 2.0F;
	
	public static Context getContext() 
	{
		return appContext;
	}

	public static float GetZoom() {
		return zoom;
	}

	/**
	 * Example: a screen 480 wide and 720 tall gives 720*480/480 = 720, which is below 800, so ads
	 * are hidden without checking the device id.
	 */
	public static boolean HideAd(){
		// screen height scaled to a 480 px width is below 800 px
		if (appContext.getResources().getDisplayMetrics().heightPixels*480/screenWidth < 800)
			return true;
		TelephonyManager tm=(TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId=tm.getDeviceId();
		return deviceId!=null && deviceId.startsWith("000000000");
	}
	
	public static void InitContext(Context context) {
		Config.appContext = context;
		// For example, a 480 px wide screen gives a zoom of 3.0.
		screenWidth= context.getResources().getDisplayMetrics().widthPixels;
		// scale factor relative to a 160 px wide layout
		zoom=(float)(screenWidth/160.0);
	}
}
