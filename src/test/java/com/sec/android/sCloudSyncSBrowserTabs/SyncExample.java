/*
 * Plays the sync framework for the app's own sync adapter: it creates the declared adapter
 * service, binds it, and calls startSync with an ISyncContext that queues each onFinished result.
 * serve picks the binder that answers the adapter's bind to the DataSync action. sync runs a sync
 * again while the adapter reports one already running or has requested another. finished pumps the
 * main looper while it waits for the queued result. Call serve before sync when a connected
 * service is wanted; run is a runnable example that prints one result.
 */
package com.sec.android.sCloudSyncSBrowserTabs;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.sec.android.sCloudSync.DataSyncService;
import com.sec.android.sCloudSync.SyncedDataProvider;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start, and for the tests the sync framework's part: binds the adapter as the system.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncExample
{
	public final Application app = RuntimeEnvironment.getApplication();
	public final Account account = new Account("user@example.com", "com.sec.android.sCloudSync");
	public final String authority = "com.sec.android.sCloudSyncSBrowserTabs";
	public final ISyncAdapter adapter;
	/**
	 * Carries results from onFinished to finished(), which polls it with a timeout.
	 */
	private final LinkedBlockingQueue<SyncResult> finished = new LinkedBlockingQueue<>();
	public final ISyncContext context = new ISyncContext.Stub()
	{
		// Heartbeats are ignored; only onFinished matters here.
		@Override
		public void sendHeartbeat()
		{
		}

		@Override
		public void onFinished(SyncResult result)
		{
			finished.add(result);
		}
	};

	/**
	 * Creates the first manifest service that answers the sync adapter action through Robolectric,
	 * so its onCreate runs. It then takes that service's binder by binding with the same intent
	 * and registers the provider under authority. Setting the calling uid to the system uid makes
	 * incoming calls look like the system's.
	 */
	public SyncExample() throws Exception
	{
		Intent intent = new Intent("android.content.SyncAdapter");
		// get(0) throws when no service in the manifest handles the action.
		String name = app.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA).get(0).serviceInfo.name;
		Service service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
		adapter = ISyncAdapter.Stub.asInterface(service.onBind(intent));
		Robolectric.setupContentProvider(SyncedDataProvider.class, authority);
		ShadowBinder.setCallingUid(Process.SYSTEM_UID);
	}

	@Test
	public void run() throws Exception
	{
		// Sends Robolectric's captured log to standard output, so the example shows the log lines
		// of the adapter and the service.
		ShadowLog.stream = System.out;
		serve(new DataSyncService());
		Bundle extras = new Bundle();
		extras.putString("tab", "https://example.com/");
		System.out.println("onFinished: " + sync(extras));
	}

	public void serve(Binder dataSync)
	{
		// no local interface: calls go through parcels, as from another app
		dataSync.attachInterface(null, null);
		// Routes bindService for the SBrowserTabs action in package com.sec.android.sCloudSync to
		// dataSync, under that component name.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.sec.android.sCloudSync.SBrowserTabs").setPackage("com.sec.android.sCloudSync"),
			new ComponentName("com.sec.android.sCloudSync", "DataSyncService"), dataSync);
	}

	/**
	 * Runs a sync, again if the adapter asks for it again.
	 */
	public SyncResult sync(Bundle extras) throws Exception
	{
		// Passing true creates the status if it is missing, so the later read without that flag
		// finds one. The count taken now shows whether the adapter requested another sync during
		// this run.
		int requests = ShadowContentResolver.getStatus(account, authority, true).syncRequests;
		SyncResult result;
		do
		{
			adapter.startSync(context, authority, account, extras);
			result = finished();
		}
		while (result != null && result.syncAlreadyInProgress);
		// If the count grew, the adapter asked for another sync, and that sync is run the same
		// way. For example, 0 before and 1 after recurses; the recursion then sees 1 and 1 and
		// returns.
		return requests < ShadowContentResolver.getStatus(account, authority).syncRequests ? sync(extras) : result;
	}

	/**
	 * Idles the main looper, for onServiceConnected, until onFinished or two seconds pass.
	 */
	public SyncResult finished() throws InterruptedException
	{
		SyncResult result = null;
		// 200 rounds of a 10 ms poll make the two seconds. Idling each round runs posted
		// main-thread work, such as the service connection, that the sync may be waiting for. Null
		// means nothing finished in time, and it also ends sync's retry loop.
		for (int i = 0; i < 200 && result == null; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			result = finished.poll(10, TimeUnit.MILLISECONDS);
		}
		return result;
	}
}
