package com.talbenix.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talbenix.sdk.internal.device.DeviceInfoListener;
import com.talbenix.sdk.internal.entity.DeviceInfo;
import com.talbenix.sdk.internal.task.InitTask;
import com.talbenix.sdk.internal.utils.AppConfig;
import com.talbenix.sdk.internal.utils.AppUtils;
import com.talbenix.sdk.internal.utils.ErrorReporter;
import com.talbenix.sdk.internal.utils.Logger;

/**
 * Process-wide singleton; also receives device info callbacks and stores the result in AppConfig.
 */
public class TalbenixAdSDK implements DeviceInfoListener {
	private static final String TAG = TalbenixAdSDK.class.getSimpleName();
	private static TalbenixAdSDK sInstance = null;
	/**
	 * Static, so the context given to the first init call is kept for as long as the class stays
	 * loaded.
	 */
	private static Context mContext;
	private InitTask talbenixInit = null;
	public static Handler mHandler;

	private TalbenixAdSDK() {
	}

	/**
	 * Reads the "appKey" meta-data entry from the manifest. A missing metaData bundle shows up as
	 * an exception and is turned into APP_KEY_ERROR, as is an empty value.
	 */
	private void loadAppKey() throws TalbenixError {
		String appKey;
		try {
			appKey = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA).metaData
					.getString("appKey");
			// Assigned before the empty check, so AppConfig.appKey may hold null or an empty
			// string when the error is thrown.
			AppConfig.appKey = appKey;
		} catch (Exception e) {
			throw TalbenixError.APP_KEY_ERROR;
		}
		if (TextUtils.isEmpty(appKey))
			throw TalbenixError.APP_KEY_ERROR;
	}

	public static TalbenixAdSDK getInstance() {
		if (sInstance == null) {
			// Double-checked locking; sInstance is not volatile.
			synchronized (TalbenixAdSDK.class) {
				if (sInstance == null) {
					sInstance = new TalbenixAdSDK();
				}
			}
		}
		return sInstance;
	}

	public void debugEnable(boolean enabled) {
		Logger.debugEnabled = enabled;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * initialize the SDK.
	 * 
	 * @param context
	 *            context.
	 * 
	 */
	public TalbenixAdSDK init(Context context) {
		if (context == null) {
			Logger.error("TalbenixAdSDK init with null context");
			return this;
		}

		ErrorReporter.getInstance(context).start();

		mContext = context;

		// Setup runs only once per process, unless the handler or task is still missing. Later
		// calls with a new context still replace mContext.
		if (talbenixInit == null || mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper());
			try {
				loadAppKey();
			} catch (TalbenixError error) {
				// A bad app key is only logged; init still creates the InitTask.
				error.printStackTrace();
				Logger.error(error.getMessage());
			}
			talbenixInit = new InitTask(context);
		}
		return this;
	}

	@Override
	public void onDeviceInfoLoaded(DeviceInfo deviceInfo) {
		if (deviceInfo != null) {
			// An empty Android ID means the device info is incomplete, so it is neither stored nor
			// saved, and the retry is posted to the main thread.
			if(TextUtils.isEmpty(deviceInfo.getAndroidId())){
				//重试
				mHandler.post(new InitRetryRunnable(this));
				return ;
			}
			AppConfig.deviceInfo = deviceInfo;
			//将设备信息存储到本地
			AppUtils.saveObject(mContext, "talbenix_device",
					deviceInfo);
		}
	}

}
