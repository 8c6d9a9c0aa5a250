/*
 * Answers a sync with the incoming bundle's size as entry count; records cancels in a flag.
 */
package com.sec.android.sCloudSync;

import android.content.SyncResult;
import android.os.RemoteException;
import android.util.Log;

import com.sec.android.sCloudSync.IDataSync.DataSyncResult;
import com.sec.android.sCloudSync.IDataSync.IDataSync;

/**
 * Stand-in for the other app's DataSync service: counts the extras into its answer, notes a cancel.
 */
public class DataSyncService extends IDataSync.Stub
{
	public boolean canceled = false;

	@Override
	public DataSyncResult performSync(String accountName, String authority, DataSyncResult dataSyncResult) throws RemoteException
	{
		SyncResult syncResult = new SyncResult();
		syncResult.stats.numEntries = dataSyncResult.getBundle().size();
		Log.i("DataSync", "performSync " + accountName + " " + authority + " " + dataSyncResult.getBundle());
		DataSyncResult answer = new DataSyncResult();
		answer.setSyncResult(syncResult);
		return answer;
	}

	@Override
	public void cancelSync()
	{
		canceled = true;
	}
}
