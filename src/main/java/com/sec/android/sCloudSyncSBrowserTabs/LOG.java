/*
 * Wraps android.util.Log so that i, d, v, w and e write only while bLogEnabled is true, while f
 * always writes at info level regardless of the flag.
 */
package com.sec.android.sCloudSyncSBrowserTabs;

import android.util.Log;

public class LOG 
{
	/**
	 * Private, initialised to false and never assigned within LOG, so only f produces output.
	 */
	private static boolean bLogEnabled = false; 

	public static void i(String Tag, String msg) 
	{
		if(bLogEnabled) 
		{
			Log.i(Tag, msg);
		}
	}

	public static void d(String Tag, String msg) 
	{
		if(bLogEnabled) 
		{
			Log.d(Tag, msg);
		}
	}

	public static void v(String Tag, String msg) 
	{
		if(bLogEnabled) 
		{
			Log.v(Tag, msg);
		}
	}

	public static void w(String Tag, String msg) 
	{
		if(bLogEnabled) 
		{
			Log.w(Tag, msg);
		}
	}

	public static void e(String Tag, String msg) 
	{
		if(bLogEnabled) 
		{
			Log.e(Tag, msg);
		}
	}

	
	// for forcing info log
	public static void f(String Tag, String msg) 
	{
			Log.i(Tag, msg);
	}
}
