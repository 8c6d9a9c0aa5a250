/*
 * Builds one SyncAdapter on the application context in onCreate and returns its binder from every
 * bind, so all bound clients share that adapter.
 */
package com.sec.android.sCloudSyncSBrowserTabs;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service through which the sync framework reaches SyncAdapter.
 */
public class SyncService extends Service
{
	private SyncAdapter mSyncAdapter = null;

	@Override
	public void onCreate()
	{
		mSyncAdapter = new SyncAdapter(getApplicationContext(), true);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mSyncAdapter.getSyncAdapterBinder();
	}
}
