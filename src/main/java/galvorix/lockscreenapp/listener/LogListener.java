/*
 * Runs logcat on its own thread and reads the chosen log buffer line by line until the stream ends
 * or a stop is requested. Each line that mentions settings or browser is appended to a log file in
 * the app's files directory, and that file is recreated on every run. Each line matching the
 * start-activity pattern from VersionLogParsingUtils is parsed into a LogMessageModel and passed
 * to the callback. requestStopListening sets the kill flag and closes the writer. Because the flag
 * is checked only between lines, a blocked readLine keeps the thread alive until the next log line
 * arrives.
 */
package galvorix.lockscreenapp.listener;

import android.util.Log;

import galvorix.lockscreenapp.LockScreenApp;
import galvorix.lockscreenapp.model.LogMessageModel;
import galvorix.lockscreenapp.util.VersionLogParsingUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class LogListener {
	 
	private static String TAG = LogListener.class.getSimpleName();
	 
	 private VersionLogParsingUtils mParsingUtils;
	 private Runnable mWorkingRunnable;
	 private LogListenerCallbacks mCallback;
	 /**
	  * Set by requestStopListening and never cleared, so once a listener is stopped it stays
	  * stopped; create a new LogListener to listen again.
	  */
	 private volatile boolean mThreadKill = false;
	/**
	 * Passed to logcat -b, which selects the log buffer to read.
	 */
	private String mBuffer = "main";
	/**
	 * Shared between the reader thread, which writes to it, and requestStopListening, which closes
	 * it.
	 */
	private BufferedWriter bw;
	
	 /**
	  * .ctor
	  * @param callbackObj
	  * @param parsingUtils
	  */
	 public LogListener(LogListenerCallbacks callbackObj, VersionLogParsingUtils parsingUtils){
	  mParsingUtils=parsingUtils;
	  mCallback=callbackObj;
	  mWorkingRunnable = new Runnable() {
	   @Override
	   public void run() {
	    runLogListener();
	   }
	  };
	 }
	 
	 /**
	  * Start listener thread and logcat readline buffered reader, start parser.
	  */
	 public void startListening(){
	  // Every call starts another thread running the same runnable, and all of them share the kill
	  // flag and the writer.
	  Thread thread = new Thread(mWorkingRunnable);
	  thread.start();
	 } 
	  
	private void runLogListener(){
		Process iProcess = null;
		try {
			iProcess = Runtime.getRuntime().exec("logcat -b " + mBuffer);
		} catch (IOException e) {
			Log.i("ERROR", "cant create runtime");
		}
		try {
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
					iProcess.getInputStream()));
			File f = new File(LockScreenApp.getAppContext().getFilesDir(), "LOCKSCREEN_TEST_LOG");
			Log.d(TAG, "File:" + f.getAbsolutePath());
			// The old log is removed, so each run starts with an empty file.
			if (f.exists()) {
				f.delete();
			}
			try {
				bw = new BufferedWriter( new OutputStreamWriter( new FileOutputStream( f ) ) );
			} catch (Exception e) {
				e.printStackTrace();
			}
			String line = null;
			// The flag is checked before each blocking readLine, so a stop takes effect only after
			// the current line has been returned.
			while(!killRequested()&&(true)){
				
				line = bufferedReader.readLine();
				// End of the logcat stream
				if (line==null) {Log.d(TAG, "LINE IS NULL"); break;}
				checkForEvent(line);
			}
			Log.i("Logger", "Prepping thread for termination");
			bufferedReader.close();
			
		} catch (IOException e) {
			Log.i("ERROR", "buffered reader crush");
		} finally {
			// Runs on every exit path, so the logcat process is destroyed and the writer is closed
			// after an end of stream, a stop or an IOException.
			iProcess.destroy();
			requestStopListening();
		}
		Log.d("Logger", "Exiting thread...");
	}
		
	 /**
	  * Check event type and do callback if event is
	  * launch activity command.
	  * @param message
	  */
	 private void checkForEvent(String message){
		
		 // Only lines that contain one of these words reach the file; a null writer, left by a
		 // failed open, silently skips the write.
		 if ((message.contains("settings"))||(message.contains("browser"))) {
			 Log.d(TAG, "contains");
				try {
					 if (bw != null) bw.write(message+"\n");
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	    // A line that matches the pattern can still fail to parse, so the null result is checked
	    // before the callback is made.
	    if (VersionLogParsingUtils.isStringMatchesPattern(message,mParsingUtils.getStartActivityPattern())){
	    	Log.d(TAG, ":LAUNCH_INTENT_DETECTED");
	    	LogMessageModel logMessage = mParsingUtils.parseLaunchActivityCommand(message);
	    	if (logMessage!=null) {
	    		Log.d(TAG, "do callback to service");
		    	mCallback.onPackageStarted(logMessage);
			}else {
				Log.d(TAG, "logMessage == null");
			}
	    }
	   }
	 
	 /**
	  * Receives parsed launch-activity messages.
	  */
	 public interface LogListenerCallbacks{
	  void onPackageStarted(LogMessageModel logMessage);
	 }
	 
	 
	 /**
	  * Stop listener thread.
	  */
	 public synchronized void requestStopListening(){
	  	mThreadKill = true;
	  	try {
			if (bw != null) bw.close();
			Log.d(TAG, "Closing file");
		} catch (IOException e) {
			e.printStackTrace();
		}
	  
	 }
	 
	 private synchronized boolean killRequested(){
	  return mThreadKill;
	 }
}
