/*
 * Holds the Context and database file name that the CDB constructor reads; the context must be set
 * before CDB.init.
 */
package com.zalrorio.capp.database;

import android.content.Context;

/**
 * Where CDB keeps its database.
 */
public class DaoConfig {

	private Context mContext;
	private String mDbName;

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	public String getDbName() {
		return mDbName;
	}

	public void setDbName(String dbName) {
		this.mDbName = dbName;
	}
}
