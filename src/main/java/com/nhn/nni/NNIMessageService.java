/*
 * Runs as an unbound Android Service that passes its work to the NNINetworkController singleton.
 * onCreate installs a process-wide crash handler and sets up NeloLog. It then clears and reloads
 * the cached client type and server addresses, initializes the controller, gives it this service
 * as context and calls its create hook. onStartCommand hands each intent to the controller unless
 * NNIVersionChecker.isLatestService returns false; in that case the service stops itself and
 * starts the intent elsewhere.
 */
package com.nhn.nni;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.util.Log;

import com.nhn.nni.network.NNINetworkController;
import com.nhn.npush.NPushMessaging;
import com.nhncorp.nelo2.android.NeloLog;
import com.nhncorp.nelo2.android.NeloSendMode;

public class NNIMessageService extends Service {

	private NNINetworkController nniNetworkController;

	private boolean isRegistered = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// Replaces the default handler for every thread in the process. A report is sent at most
		// once per NELO_LOG_SEND_INTERVAL_MS, measured from a timestamp in preferences that is
		// updated even when sending throws. The process is then killed in finally, after the sleep
		// ends or is interrupted.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Logger.e("Main Thread is going to Die!!!", ex);
				long currentTime = System.currentTimeMillis();
				long lastSentTime = NNIPreferences.getLastSentService(getApplicationContext());
				if (currentTime - lastSentTime > NNIConstant.NELO_LOG_SEND_INTERVAL_MS) {
					// Both Exception and Error are swallowed so that a failing report cannot keep
					// the handler from reaching the kill.
					try {
						NNINetworkController.getInstance().setShutdown(true);
						NeloLog.crashWithInstanceName(NNIConstant.NELO_INSTANCE_NAME, ex, "MAIN_THREAD_UNCAUGHT_EXCEPTION", NPushMessaging.getDeviceId(getApplicationContext(), 16) + " / " + ex.getMessage());
					} catch (Exception e1) {
					} catch (Error e2) {
					}
					NNIPreferences.setLastSentService(getApplicationContext(), System.currentTimeMillis());
				}
				try {
					Thread.sleep(NNIConstant.SLEEP_TIME);
				} catch (InterruptedException e) {
					Logger.e(e);
				} finally {
					// 일단 죽이고 보자
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		});

		// Setup failures, Errors included, are swallowed so they never stop service creation.
		try {
			NeloLog.setSendInitLog(NNIConstant.NELO_INSTANCE_NAME, false);
			// note "com" ,"ko" ,"ja" 등 국가에 맞게 설정 변경.
			NeloLog.initWithInstanceName(NNIConstant.NELO_INSTANCE_NAME, getApplication(),
					"log-collector.example", 10006, NNIConstant.TAG, NNIConstant.VERSION_NAME);
			NeloLog.setNeloSendMode(NNIConstant.NELO_INSTANCE_NAME,
					NeloSendMode.ONLY_WIFI_WITH_FILE_SAVE);
		} catch (Exception e) {
		} catch (Error e1) {
		}

		// Clearing both caches before reloading makes a recreated service reread the client type
		// from preferences and recompute the server addresses for it.
		NNIConstant.initClientType();
		NNIConstant.initServerAddress();

		NNIConstant.getClientType(this.getApplicationContext());

		// NNINetworkController에 대한 초기화 진행.
		NNINetworkController.initInstance();

		Logger.i("NPushMessageService onCreate : " + this.getApplication().getPackageName());
		Logger.i("----------------------- NNI Service Start -----------------------");

		nniStart();
	}

	private void nniStart() {
		nniNetworkController = NNINetworkController.getInstance();
		procOnCreate();
	}

	private void procOnCreate() {
		Logger.d("NPushMessageService procOnCreate");
		// The context must be set before getServicePackageName, which reads it from the
		// controller.
		nniNetworkController.setServiceContext(this);
		NNIConstant.getServicePackageName();
		nniNetworkController.SERVICE_procOnCreate();
	}

	private void handleRequestIntent(final Intent intent) {
		if (intent == null || nniNetworkController == null) {
			return;
		}
		nniNetworkController.SERVICE_handleRequestIntent(intent);
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			Logger.d("NPushMessageService onStartCommand : intent.getAction()=" + intent.getAction());
		}

		// 이 서비스가 최신 버전인지 확인한다.
		if (!NNIVersionChecker.isLatestService(this)) {
			Logger.d("NPushMessageService onStartCommand : priority is low - start another service.");
			// latest version is not me => return
			startAnotherService(intent);
			// START_NOT_STICKY keeps the system from recreating this instance after stopSelf.
			return Service.START_NOT_STICKY;
		} else {
			if (intent != null) {
				// message process
				handleRequestIntent(intent);
			}

			return Service.START_STICKY;
		}
	}

	private void startAnotherService(Intent intent) {
		// 자가(priority가 low인 인스턴스)만 종료한다.
		stopSelf();

		if (intent == null) {
			return;
		}

		// priority가 가장 높은 버전의 서비스로 시작한다.
		if (getTargetSdkVersion(this) < 21) {
			startService(intent);
		} else {
			String nniPackageName = getServicePackageName(this, intent);
			if (nniPackageName != null) {
				intent.setPackage(nniPackageName);
				intent.setClassName(nniPackageName, NNIConstant.SERVICE_CLASS);
				startService(intent);
			}
		}
	}

	private int getTargetSdkVersion(Context context) {
		ApplicationInfo ai = context.getApplicationInfo();
		Log.d(NNIConstant.TAG, "ApplicationInfo targetSdkVersion : " + ai.targetSdkVersion);

		return ai.targetSdkVersion;
	}

	private String getServicePackageName(Context context, Intent intent) {
		if (intent == null) {
			intent = new Intent(NNIIntent.ACTION_REGISTER);
		} else {
			String action = intent.getAction();
			// Any action other than register or unregister is rewritten to register, and the
			// package is cleared so resolveService considers every installed package. These
			// changes are made to the caller's intent in place.
			if (action == null || (!action.equals(NNIIntent.ACTION_REGISTER) && !action.equals(NNIIntent.ACTION_UNREGISTER))) {
				intent.setAction(NNIIntent.ACTION_REGISTER);
			}
		}

		intent.setPackage(null);
		ResolveInfo ri = context.getPackageManager().resolveService(intent, 0);
		String pkg = ri.serviceInfo.packageName;

		Log.d(NNIConstant.TAG, "pkg : " + pkg + " / priority : " + ri.priority);
		return pkg;
	}

	@Override
	public void onDestroy() {
		Logger.d("NPushMessageService onDestroy");
		// Sets the shutdown flag on the singleton before the controller's own teardown runs.
		NNINetworkController.getInstance().setShutdown(true);
		nniNetworkController.SERVICE_onDestroy();
	}
}
