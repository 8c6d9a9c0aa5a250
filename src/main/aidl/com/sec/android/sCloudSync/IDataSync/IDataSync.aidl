package com.sec.android.sCloudSync.IDataSync;

import com.sec.android.sCloudSync.IDataSync.DataSyncResult;

interface IDataSync
{
	DataSyncResult performSync(String accountName, String authority, in DataSyncResult dataSyncResult);
	void cancelSync();
}
