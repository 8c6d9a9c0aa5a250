/*
 * Proxies Android sync requests to a separate IDataSync service. For the first request of each
 * authority, onPerformSync records that request in shared preferences and requeues it. For later
 * requests it binds the service and blocks on sServiceLock until onServiceConnected notifies. It
 * then calls performSync, copies the returned SyncResult into the framework's object and unbinds.
 * mService is shared by the binder callbacks, the sync thread and onSyncCanceled, which either
 * forwards the cancellation or wakes a waiting sync thread.
 */
package com.sec.android.sCloudSyncSBrowserTabs;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.sec.android.sCloudSync.IDataSync.DataSyncResult;
import com.sec.android.sCloudSync.IDataSync.IDataSync;

/**
 * Sync adapter that forwards sync requests to the bound IDataSync service.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter 
{
	private static final String BIND_INTENT = "com.sec.android.sCloudSync.SBrowserTabs";
	/**
	 * setPackage makes the bind intent explicit, limiting resolution to this package.
	 */
	private static final String BIND_PACKAGE = "com.sec.android.sCloudSync";
	private static final String TAG = "SyncAdapter-SBrowserTabs-Proxy";
    public static final String META_NAME = "SyncMetaDataSBrowserTabs";
    
    /**
     * Static, so every adapter instance shares it; the sync thread waits on it, and
     * onServiceConnected or onSyncCanceled notify it.
     */
    private static final Object sServiceLock = new Object();
	/**
	 * Null means not connected; set by onServiceConnected, cleared on disconnect or by
	 * unbindService.
	 */
	private IDataSync mService = null;
	private Context mContext = null;
	
	
	private ServiceConnection mDataSyncConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
            // asInterface returns null for a null binder, handled by the check below.
            mService = IDataSync.Stub.asInterface(service);
            if(mService == null) 
            {
            	LOG.f(TAG, "onServiceConnected : There is BindingService Error.");            
            } 
            else 
        	{
            	// just notify the thread that connection is completed.
            	synchronized (sServiceLock)
            	{
                	// The waiter tests mService under this lock before waiting, so a connection
                	// arriving before the wait is not missed.
                	sServiceLock.notify();
            	}
            	LOG.f(TAG, "onServiceConnected : Binded.");

        	}
            
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			mService = null;
            LOG.f(TAG, "onServiceDisconnected");

		}		
	};
	
    /**
     * Constructor.
     */
    public SyncAdapter(Context context, boolean autoInitialize)
    {
        super(context, autoInitialize);
        mContext = context;
    }
    
    /**
     * Returns true only for the first sync request of the given authority,
     * and records in the shared preferences that it has been seen.
     */
	protected synchronized boolean syncRequestControl(String contentAuthority)
	{
		SharedPreferences syncMeta = mContext.getSharedPreferences(META_NAME, Context.MODE_PRIVATE);
		boolean bResult = syncMeta.getBoolean(contentAuthority, true);
		
		// A missing key defaults to true. For example, on the first call for authority "a" the key
		// is absent, so the method stores false and returns true; every later call returns false.
		if (bResult == true) // if first sync request
		{
			// return true and record that the first sync request has been seen.
			LOG.f(TAG, "First request");
			// commit writes synchronously, so the flag is stored before onPerformSync requeues the
			// sync.
			syncMeta.edit().putBoolean(contentAuthority, false).commit();
		}
		
		return bResult;
	}
	
	
    /**
     * This code is called when a content provider commands a sync
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult)
    {    	
    	LOG.f(TAG, "onPerformSync - started.");    
    	
    	// ignore the first sync request for this authority and request it again.
    	if(syncRequestControl(authority))
    	{
    		// Requeues with the same account and extras; syncResult is left untouched, so this run
    		// reports no error.
    		ContentResolver.requestSync(account, authority, extras);
    		LOG.f(TAG, "onPerformSync - ignored and finished.");
    		return ;
    	}
		
    	Intent bindIntent = new Intent(BIND_INTENT);
    	bindIntent.setPackage(BIND_PACKAGE);
		// BIND_AUTO_CREATE starts the service if needed; the connection arrives asynchronously
		// through mDataSyncConnection.
		boolean bResult = mContext.bindService(bindIntent, mDataSyncConnection, Context.BIND_AUTO_CREATE);
		
		// A failed bind ends the sync with an IO error, so the framework retries it.
		if (!bResult)
		{
			LOG.f(TAG, "bind DataSync service is FAILED.");
			syncResult.stats.numIoExceptions++;
			
		}
		else
		{
			DataSyncResult dataSyncResult = new DataSyncResult();
			dataSyncResult.setBundle(extras);
			dataSyncResult.setSyncResult(syncResult);
			
			synchronized (sServiceLock)
			{
				// wait releases sServiceLock while blocked and reacquires it on wake-up.
				if (mService == null)
				{
					try {
						// Woken by onServiceConnected, by onSyncCanceled, or interrupted by the
						// base class on cancellation, so mService may still be null afterwards.
						sServiceLock.wait();
			        
					} catch (InterruptedException e) {
			            LOG.f(TAG, "onPerformSync - interrupted.");
					}
				}
			}
			
			try
			{
				if (mService != null)
				{
					// Blocking remote call; the fields are then copied onto the framework's own
					// SyncResult, which the framework reads after this method returns.
					SyncResult syncResultfromDataSync = mService.performSync(account.name, authority, dataSyncResult).getSyncResult();
					
					syncResult.databaseError = syncResultfromDataSync.databaseError;
					syncResult.delayUntil = syncResultfromDataSync.delayUntil;
					syncResult.fullSyncRequested = syncResultfromDataSync.fullSyncRequested;
					syncResult.moreRecordsToGet = syncResultfromDataSync.moreRecordsToGet;
					syncResult.partialSyncUnavailable = syncResultfromDataSync.partialSyncUnavailable;
					syncResult.stats.numAuthExceptions =  syncResultfromDataSync.stats.numAuthExceptions;
					syncResult.stats.numConflictDetectedExceptions =  syncResultfromDataSync.stats.numConflictDetectedExceptions;
					syncResult.stats.numDeletes =  syncResultfromDataSync.stats.numDeletes;
					syncResult.stats.numEntries =  syncResultfromDataSync.stats.numEntries;
					syncResult.stats.numInserts =  syncResultfromDataSync.stats.numInserts;
					// Overwritten rather than incremented, replacing any earlier count.
					syncResult.stats.numIoExceptions =  syncResultfromDataSync.stats.numIoExceptions;
					syncResult.stats.numParseExceptions =  syncResultfromDataSync.stats.numParseExceptions;
					syncResult.stats.numSkippedEntries =  syncResultfromDataSync.stats.numSkippedEntries;
					syncResult.stats.numUpdates =  syncResultfromDataSync.stats.numUpdates;
					syncResult.tooManyDeletions =  syncResultfromDataSync.tooManyDeletions;
					syncResult.tooManyRetries =  syncResultfromDataSync.tooManyRetries;
				}
				else
				{
					// Reached when the wait ended without a connection, after cancellation or
					// interruption.
					LOG.f(TAG, "DATA SYNC service is not connected.");					
				}
			} catch (RemoteException e) {
				LOG.f(TAG, "onPerformSync: FAILED - IDataSync.");
				// Counted as an I/O error, which the framework treats as a soft error.
				syncResult.stats.numIoExceptions++;
			}
			// After a successful call this finds mService set and unbinds; if a cancellation
			// already unbound, it does nothing.
			unbindService();
			LOG.f(TAG, "onPerformSync - finished.");
    	
        }
    }

	/**
	 * Synchronized on the adapter, and the null check makes a second call a no-op, so the sync
	 * thread and onSyncCanceled cannot both unbind.
	 */
	private synchronized void unbindService()
	{
		if (mService != null)
		{	
			mContext.unbindService(mDataSyncConnection);
			mService = null;
		}		
	}
	

	@Override
	public void onSyncCanceled() 
	{
		// The base implementation interrupts the running sync thread, which also ends a pending
		// wait in onPerformSync.
		super.onSyncCanceled();
		LOG.f(TAG, "onSyncCanceled - started.");
		
		try
		{
			// Read once into a local, so a concurrent disconnect cannot null it between the check
			// and the call.
			IDataSync service = mService;
			if (service != null)
			{
				// Stops the remote work; performSync then returns on the sync thread.
				service.cancelSync();
				unbindService();
			}
			else
			{
				// wake up a sync that is still waiting for the connection
				synchronized (sServiceLock)
		   		{
		       		sServiceLock.notify();
		    	}
			}
		}
		catch (RemoteException e)
		{
			LOG.f(TAG, "onSyncCanceled: FAILED - IDataSync.");
		}
		
		LOG.f(TAG, "onSyncCanceled - finished.");
	}
	
}
