/*
 * Application subclass that starts the Branch referral library once per process when the
 * application is created. It also declares public key and source-file name constants, each value
 * equal to its own constant name.
 */
package com.pridelor.qnet4u;

import android.app.Application;

import io.branch.referral.Branch;

public class MyApplication extends Application {

    public static final String KEY_LIVING_PROOF = "KEY_LIVING_PROOF";
    public static final String SOURCE_FILE_LIVING_PROOF = "SOURCE_FILE_LIVING_PROOF";

    public static final String KEY_MAKING_MONEY = "KEY_MAKING_MONEY";
    public static final String SOURCE_FILE_MAKING_MONEY = "SOURCE_FILE_MAKING_MONEY";

    public static final String KEY_PRODUCT_CATALOG = "KEY_PRODUCT_CATALOG";
    public static final String SOURCE_FILE_PRODUCT_CATALOG = "SOURCE_FILE_PRODUCT_CATALOG";

	@Override
	public void onCreate() {
		super.onCreate();
		// init the branch
        Branch.getAutoInstance(this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
