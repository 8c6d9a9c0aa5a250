/*
 * Drives the app's sync adapter end to end through SyncExample, which binds it as the system
 * would. The tests check what the adapter sends to a bound DataSyncService and what it reports
 * back: forwarded extras, re-requested syncs, cancels and unbinding, errors, and the copying of
 * every result field. JUnit makes a new instance for each test, so each test gets a fresh host and
 * adapter. Outcomes are read from ShadowLog, ShadowContentResolver and the shadow application.
 */
package com.sec.android.sCloudSyncSBrowserTabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SyncResult;
import android.content.SyncStats;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.sec.android.sCloudSync.DataSyncService;
import com.sec.android.sCloudSync.IDataSync.DataSyncResult;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest
{
	private SyncExample host = new SyncExample();

	/**
	 * Needed because the host initializer calls SyncExample's constructor, which declares throws
	 * Exception. A field initializer may throw a checked exception only if every constructor
	 * declares it.
	 */
	public SyncAdapterTest() throws Exception
	{
	}

	/**
	 * True when some INFO entry under tag has exactly msg as its text. Other levels or a differing
	 * message do not count.
	 */
	private static boolean logged(String tag, String msg)
	{
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.type == Log.INFO && item.msg.equals(msg));
	}

	/**
	 * Builds a DataSyncService whose performSync puts answer into the request it was given and
	 * returns that request, or throws RemoteException when answer is null. A test can so pick the
	 * exact result or a failed call.
	 */
	private static DataSyncService answering(SyncResult answer)
	{
		return new DataSyncService()
		{
			@Override
			public DataSyncResult performSync(String accountName, String authority, DataSyncResult dataSyncResult) throws RemoteException
			{
				if (answer == null)
				{
					throw new RemoteException();
				}
				dataSyncResult.setSyncResult(answer);
				return dataSyncResult;
			}
		};
	}

	@Test
	public void syncIsForwardedOnceTheFirstRequestIsAskedAgain() throws Exception
	{
		host.serve(new DataSyncService());
		Bundle extras = new Bundle();
		extras.putString("tab", "1");
		extras.putString("window", "2");
		// 2 is the bundle size, one per extra, counted by the served DataSyncService. The single
		// request counted next shows the adapter asked for another sync, which SyncExample.sync
		// then ran.
		assertEquals(2, host.sync(extras).stats.numEntries);
		assertEquals(1, ShadowContentResolver.getStatus(host.account, host.authority).syncRequests);
		assertTrue(logged("DataSync", "performSync user@example.com " + host.authority + " " + extras));
		// Reads SyncAdapter's static sServiceLock by reflection, so the test can hold its monitor
		// from outside.
		Field lock = SyncAdapter.class.getDeclaredField("sServiceLock");
		lock.setAccessible(true);
		// the service connects while the sync thread waits for the lock
		synchronized (lock.get(null))
		{
			// The sleeps give the started sync time to block on the lock. Idling delivers the
			// main-looper connection callback while that sync is still blocked.
			Thread.sleep(500);
			host.adapter.startSync(host.context, host.authority, host.account, extras);
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Once the lock is released, the waiting sync goes on with the connected service and still
		// reports both extras.
		assertEquals(2, host.finished().stats.numEntries);
	}

	@Test
	public void cancelWakesASyncWaitingForTheServiceOrReachesTheServiceAndUnbinds() throws Exception
	{
		// No service is served, so no result arrives within finished's two seconds. The cancel
		// that follows is what lets the waiting sync report.
		assertNull(host.sync(new Bundle()));
		host.adapter.cancelSync(host.context);
		host.finished();
		assertTrue(logged("SyncAdapter-SBrowserTabs-Proxy", "DATA SYNC service is not connected."));
		// This service cancels from inside performSync, so the cancel meets a connected service.
		// The test then expects no result, the service's canceled flag set, and exactly one
		// unbound connection.
		DataSyncService dataSync = new DataSyncService()
		{
			@Override
			public DataSyncResult performSync(String accountName, String authority, DataSyncResult dataSyncResult) throws RemoteException
			{
				host.adapter.cancelSync(host.context);
				return super.performSync(accountName, authority, dataSyncResult);
			}
		};
		host.serve(dataSync);
		assertNull(host.sync(new Bundle()));
		assertTrue(dataSync.canceled);
		assertEquals(1, shadowOf(host.app).getUnboundServiceConnections().size());
	}

	@Test
	public void onlyFWritesAndAtInfo()
	{
		// Of the six methods, only f is expected to write anything, and at INFO, as logged checks.
		LOG.i("T", "i");
		LOG.d("T", "d");
		LOG.v("T", "v");
		LOG.w("T", "w");
		LOG.e("T", "e");
		LOG.f("T", "f");
		assertEquals(1, ShadowLog.getLogsForTag("T").size());
		assertTrue(logged("T", "f"));
	}

	@Test
	public void eachFieldOfTheAnswerLandsInItsOwn() throws Exception
	{
		// Every flag, delayUntil and each long SyncStats field gets a distinct value (the stats
		// get 2, 3, 4 and so on). A field that is dropped or copied into another then shows up as
		// a different toString.
		SyncResult answer = new SyncResult();
		answer.databaseError = answer.moreRecordsToGet = answer.tooManyDeletions = true;
		answer.delayUntil = 1;
		long value = 2;
		for (Field field : SyncStats.class.getFields())
		{
			if (field.getType() == long.class)
			{
				field.setLong(answer.stats, value++);
			}
		}
		host.serve(answering(answer));
		assertEquals(answer.toString(), host.sync(new Bundle()).toString());
	}

	@Test
	public void remoteExceptionAndRefusedBindEndInAnIoError() throws Exception
	{
		// A RemoteException from performSync is expected to come back as one IO exception in the
		// stats.
		host.serve(answering(null));
		assertEquals(1, host.sync(new Bundle()).stats.numIoExceptions);
		// Making the bind action unbindable and building a new host, and so a new adapter, checks
		// that a refused bind also ends as one IO exception.
		shadowOf(host.app).declareActionUnbindable("com.sec.android.sCloudSync.SBrowserTabs");
		assertEquals(1, new SyncExample().sync(new Bundle()).stats.numIoExceptions);
	}
}
