/*
 * Logger takes log calls from any thread, stamps each with the time and the process and thread
 * ids, and hands the write to one background thread as a LogWriteTask, so callers never wait on
 * storage. debug, info, warning and error only pick a level for log, and the static enabled flag
 * turns all of them off at once. publishState gathers Sonda state from a SondaManager and app
 * state from a LogPublisher and AppConfig, then queues a DeferredActionRunnable on the same
 * executor. Because that one executor serves both, queued tasks run one at a time in submission
 * order.
 */
package tv.iris.logger;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import tv.iris.logger.dataaccess.CacheLogDataAccess;
import tv.iris.logger.dataaccess.LogDataAccess;
import tv.iris.logger.dataaccess.SondaRequestDataAccess;
import tv.iris.logger.model.LogAppState;
import tv.iris.logger.model.LogAppStateBuilder;
import tv.iris.logger.model.Sonda;
import tv.iris.logger.model.SondaBuilder;
import tv.iris.logger.utils.TextUtils;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.televisa.application.LogPublisher;
import tv.mirada.iris.domain.SondaManager;
import tv.mirada.iris.uiframework.core.AppConfig;

import unnamed.DeferredActionRunnable;
import unnamed.LogWriteTask;

public class Logger {
	public static LogDataAccess logDataAccess;
	public static SondaRequestDataAccess sondaRequestDataAccess;

	public enum LogLevel {
		DEBUG("D"), INFO("I"), WARNING("W"), ERROR("E");
		public final String code;

		private LogLevel(String code) {
			this.code = code;
		}
	}

	public static class LoggerSetup {}

	/**
	 * A single-thread executor runs tasks one after another in the order they were queued, so log
	 * writes and deferred actions never overlap.
	 */
	public static Executor executor = Executors.newSingleThreadExecutor();
	/**
	 * The bound of 1000000 is in the units LogsCache.sizeOf returns, roughly bytes of entry text,
	 * not a count of entries.
	 */
	public static CacheLogDataAccess cacheLogDataAccess = new CacheLogDataAccess(null, new LogsCache(1000000));

	public static boolean enabled = true;

	public static void debug(String tag, String message) {
		log(LogLevel.DEBUG, tag, message);
	}

	public static void error(String tag, String message) {
		log(LogLevel.ERROR, tag, message);
	}

	public static void info(String tag, String message) {
		log(LogLevel.INFO, tag, message);
	}

	public static void log(LogLevel logLevel, String tag, String message) {

		// Checked before anything else, so a disabled logger takes no timestamp and queues
		// nothing.
		if(!enabled) {
			return;
		}
		// Time and ids are taken on the calling thread before queuing, so they record when and
		// where the call was made, not when the write runs.
		long timestamp = System.currentTimeMillis();
		int pid = android.os.Process.myPid();
		int tid = android.os.Process.myTid();
		// For example pid 1234 and tid 1240 give "1234-1240".
		final String processTid = pid + "-" + tid;


		executor.execute(new LogWriteTask(
			tag, logLevel, message, timestamp, processTid 
		));

	}

	public static void warning(String tag, String message) {
		log(LogLevel.WARNING, tag, message);
	}

	/**
	 * Throws IllegalStateException when any of the seven app-state values is empty by
	 * TextUtils.isEmpty, and queues nothing while the Sonda is inactive.
	 */
	public static void publishState(LogPublisher logPublisher, SondaManager sondaManager) {
		SondaBuilder sondaBuilder = new SondaBuilder();
		sondaBuilder.active = sondaManager.isActive();
		sondaBuilder.hardwareId = sondaManager.hardwareId();
		// Only active, hardwareId and endTime come from the manager; the level is left null and
		// the module list empty.
		sondaBuilder.logLevel = null;
		sondaBuilder.modules = new ArrayList<>();
		sondaBuilder.endTime = sondaManager.getEndTime();
		Sonda sonda = sondaBuilder.build();

		LogAppStateBuilder logAppStateBuilder = new LogAppStateBuilder();
		logAppStateBuilder.businessId = logPublisher.getBusinessId();
		logAppStateBuilder.businessUnit = AppConfig.appRegion;
		logAppStateBuilder.regionId = logPublisher.getRegionId();
		logAppStateBuilder.inspireHardwareId = AndroidIrisInterface.hardwareId;
		logAppStateBuilder.user = logPublisher.getUser();
		logAppStateBuilder.loginToken = logPublisher.getLoginToken();
		logAppStateBuilder.brand = AppConfig.appBrand;

		// The app state is only built when every value is present
		LogAppState logAppState = null;
		if (!TextUtils.isEmpty(logAppStateBuilder.businessId) && !TextUtils.isEmpty(logAppStateBuilder.businessUnit)
				&& !TextUtils.isEmpty(logAppStateBuilder.regionId) && !TextUtils.isEmpty(logAppStateBuilder.inspireHardwareId)
				&& !TextUtils.isEmpty(logAppStateBuilder.user) && !TextUtils.isEmpty(logAppStateBuilder.loginToken)
				&& !TextUtils.isEmpty(logAppStateBuilder.brand)) {
			logAppState = new LogAppState(logAppStateBuilder.businessId, logAppStateBuilder.businessUnit,
					logAppStateBuilder.regionId, logAppStateBuilder.inspireHardwareId, logAppStateBuilder.user,
					logAppStateBuilder.loginToken, logAppStateBuilder.brand);
		}

		if (logAppState == null) {
			throw new IllegalStateException("Missing mandatory app state values");
		}

		// The action is queued only when the Sonda properties carry no hardwareId or one equal to
		// this device's inspireHardwareId; a Sonda naming another id is skipped.
		if(sonda.active) {
			var hwId = sonda.properties.get("hardwareId");
			if (hwId == null || hwId.equals(logAppState.inspireHardwareId)) {
				// Goes through the same executor as log writes, so it runs after any writes
				// already queued.
				executor.execute(new DeferredActionRunnable(8, sondaManager, sonda, logAppState));
			}
		}

	}
}
