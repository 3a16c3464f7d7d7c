package OLQ;

import android.os.Process;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Single background writer: callers queue lines and this thread appends them to the log file in
 * arrival order.
 */
public class LoggingThread extends Thread {
	/**
	 * Holds at most 1000 entries. Once it is full, writeLog blocks the caller until the writer
	 * takes one.
	 */
	private BlockingQueue<String> itemsToLog = new ArrayBlockingQueue<String>(1000);
	private static final String SHUTDOWN_REQ = "SHUTDOWN";
	private static final LoggingThread instance = new LoggingThread();
	private volatile boolean shuttingDown;
	private volatile boolean loggerInWait;
	String sp = " ^ ";

	// prevents anyone else from making a thread
	private LoggingThread() {
		// The thread starts as soon as the singleton is built, so the first getLogger call already
		// has a running writer.
		start();
	}

	public static LoggingThread getLogger() {
		return instance;
	}

	@Override
	public void run() {
		try {
			for (;;) {
				String itemToLog = itemsToLog.take(); // blocking
				// identity check against the sentinel queued by shutDown()
				if (itemToLog == SHUTDOWN_REQ)
					break;
				appendLog(itemToLog);
			}
		} catch (InterruptedException e) {
			// nothing to do here, the thread is parked in the finally block
		} finally {
			// After shutdown or an interrupt the thread sets this and waits on its own monitor. It
			// never goes back to the queue.
			loggerInWait = true;
			try {
				synchronized (this) {
					this.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void writeLog(String strItemToLog) {
		if (shuttingDown)
			return; // no more queue add for log, pretend it worked
		if (loggerInWait) {
			synchronized (this) {
				this.notify();
			}
			return; // the writer has left its loop, so a queued line would only fill the queue
		}
		try {
			// The appended newline makes every queued item a new string, so the identity check in
			// run matches only the sentinel from shutDown.
			itemsToLog.put(strItemToLog + "\n");
		} catch (InterruptedException ex) {
			// if we get interrupted on put, we are dying anyway
			Thread.currentThread().interrupt();
		}
	}

	public String getTimestamp() {
		return CCommonData.cd4Logger() + " " + CCommonData.ct4Logger();
	}

	private String getThread() {
		if (CCommonData.isMainThread())
			return "Thread Main " + sp + Process.myTid() + " - TID" + sp + Process.getThreadPriority(Process.myTid());
		else
			return "Thread BG  " + sp + Process.myTid() + " - TID" + sp + Process.getThreadPriority(Process.myTid());
	}

	// implementation of a logger prototype
	// we can add control statements here whether log should be appended to text
	// file or not
	public void LogProtocol(String classMethod, String strLogMsg) {
		if (CCommonData.m_AppSetting.m_LogProtocolOn)
			LoggingThread.getLogger().writeLog(getTimestamp() + sp + "PROTOCOL" + sp + getThread() + sp + classMethod + sp + strLogMsg);
	}

	public void LogDebug(String classMethod, String strLogMsg) {
		if (CCommonData.m_AppSetting.m_LogDebugOn)
			LoggingThread.getLogger().writeLog(getTimestamp() + sp + "DEBUG" + sp + getThread() + sp + classMethod + sp + strLogMsg);
	}

	public void LogScreenUpdateDebug(String strLogMsg) {
		if (CCommonData.m_AppSetting.m_LogScreenUpdateOn)
			LoggingThread.getLogger().writeLog(getTimestamp() + sp + "DEBUG" + sp + getThread() + sp + "ScreenRefresh" + sp + strLogMsg);
	}

	public void LogInfo(String classMethod, String strLogMsg) {
		LoggingThread.getLogger().writeLog(getTimestamp() + sp + "INFO " + sp + getThread() + sp + classMethod + sp + strLogMsg);
	}

	public void LogWarning(String classMethod, String strLogMsg) {
		LoggingThread.getLogger().writeLog(getTimestamp() + sp + "WARN " + sp + getThread() + sp + classMethod + sp + strLogMsg);
	}

	public void LogError(String classMethod, String strLogMsg) {
		LoggingThread.getLogger().writeLog(getTimestamp() + sp + "ERROR" + sp + getThread() + sp + classMethod + sp + strLogMsg);
	}

	public void shutDown() {
		// Set before the sentinel is queued, so writeLog drops any line that would land after it
		// and never be written.
		shuttingDown = true;
		try {
			itemsToLog.put(SHUTDOWN_REQ);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void appendLog(String newLogText) {
		String strMsg = null;
		String strModified=null;
		File sdDir = CCommonData.getLogFileLocation();
		// files are rolled after certain size
		// 1024bytes --> 1 kb --> 1024 kb --> 1mb
		long size = sdDir.length(); // size in byte
		// Whole megabytes, rounded down. 10,485,759 bytes gives 9, so rolling starts at exactly 10
		// × 1024 × 1024 bytes.
		long sizeInMB = size / (1024 * 1024);
		boolean isLogBehind = (sizeInMB >= 10L);
		if (isLogBehind) {
			// remove the existing backup
			File directory = new File(sdDir.getParent());
			File[] aFiles = directory.listFiles();
			for (File file : aFiles) {
				// Every file whose name starts with the backup name is deleted, so only one backup
				// is kept.
				if (file.getName().startsWith(CCommonData.APP_DEBUG_LOG_NAME_BKP)) {
					// found
					String tmpName = file.getName();
					strMsg = tmpName + " has been deleted";
					file.delete();
				}
			}
			// rename log
			File sdDir2 = new File(sdDir.getParent());
			File file = new File(sdDir2, CCommonData.APP_DEBUG_LOG_NAME);
			File fileBkup = new File(sdDir2, CCommonData.APP_DEBUG_LOG_NAME_BKP);
			file.renameTo(fileBkup);
			strModified = file.getName() + " has renamed to " + fileBkup.getName();

			// create log
			if (!sdDir.exists()) {
				try {
					sdDir.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		BufferedWriter writer = null;
		try {
			// Opened in append mode and closed after each line, so every entry reaches the file
			// before the next one is taken.
			writer = new BufferedWriter(new FileWriter(sdDir, true));
			// The first line written after a roll records the deletion and the rename. strMsg
			// stays null when no backup existed.
			if ((strMsg != null) && (strModified != null))
				writer.append(strMsg + sp + strModified + "\n" + newLogText);
			else if ((strMsg == null) && (strModified != null))
				writer.append(strModified + "\n" + newLogText);
			else
				writer.append(newLogText);
			writer.newLine();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

};
