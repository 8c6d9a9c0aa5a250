/*
 * Carries a sync's extras Bundle and its SyncResult across a binder in one parcel. writeToParcel
 * writes the bundle and then the SyncResult, and CREATOR reads them back in that same order into a
 * new instance. Either field may be null, and the getters and setters only hold the references.
 */
package com.sec.android.sCloudSync.IDataSync;

import android.content.SyncResult;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sync's extras and SyncResult, carried to and from the IDataSync service.
 */
public class DataSyncResult implements Parcelable
{
	private Bundle mBundle = null;
	private SyncResult mSyncResult = null;

	public static final Parcelable.Creator<DataSyncResult> CREATOR = new Parcelable.Creator<DataSyncResult>()
	{
		@Override
		public DataSyncResult createFromParcel(Parcel in)
		{
			DataSyncResult result = new DataSyncResult();
			// The reads must keep writeToParcel's order, bundle first and SyncResult second, or
			// the fields come back wrong. The class loaders are used to find the classes inside
			// the parcel.
			result.mBundle = in.readBundle(DataSyncResult.class.getClassLoader());
			result.mSyncResult = in.readParcelable(SyncResult.class.getClassLoader());
			return result;
		}

		@Override
		public DataSyncResult[] newArray(int size)
		{
			return new DataSyncResult[size];
		}
	};

	public Bundle getBundle()
	{
		return mBundle;
	}

	public void setBundle(Bundle bundle)
	{
		mBundle = bundle;
	}

	public SyncResult getSyncResult()
	{
		return mSyncResult;
	}

	public void setSyncResult(SyncResult syncResult)
	{
		mSyncResult = syncResult;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeBundle(mBundle);
		out.writeParcelable(mSyncResult, flags);
	}
}
