/*
 * An Android service that, when started, launches one background worker that checks whether the
 * game's downloadable resources and app version are current and reports the outcome through
 * broadcast intents. The worker first reads the locally recorded manifest (VER_LOCAL) and fetches
 * the server manifest from a randomly chosen mirror into VER_NENTT. If that fetch fails, it only
 * verifies the local files. If the server's app version differs, it downloads the APK. Otherwise
 * it downloads new, changed, missing or wrong-size resource files and deletes files the server no
 * longer lists. The static started flag keeps repeated start requests from launching a second
 * worker; the worker clears it and stops the service when it ends. isResourcesUpdated lets the
 * game ask whether one level's key file is ready, and starts the service when it is not.
 */
package com.melsator.Lori;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class DTVersionChkSvr extends Service {	
	private static final String TAG = DTVersionChkSvr.class.getSimpleName();

	
	/**
	 * Broadcast actions the worker sends: OKK means nothing needed downloading, UPP means
	 * resources were downloaded, STT means a download is about to begin, FAL means failure,
	 * NEW_APP carries the APK location in the "path" extra, and INF carries progress text in the
	 * "msg" extra.
	 */
	public static final String VER_MSG_RES_OKK = TAG + "_ALL_OKK";
	public static final String VER_MSG_RES_UPP = TAG + "_ALL_UPP";
	public static final String VER_MSG_RES_STT = TAG + "_ALL_STT";
	public static final String VER_MSG_RES_FAL = TAG + "_RES_FAL";
	public static final String VER_MSG_NEW_APP = TAG + "_NEW_APP";
	public static final String VER_MSG_RES_INF = TAG + "_RES_INF";

	/**
	 * Read buffer of 51,200 bytes used by all three download loops; the 10000 ms timeout is
	 * applied only to connecting, through setConnectTimeout.
	 */
	private static final int URL_BLOCK_SIZE = 1024 * 50;	
	private static final int URL_TIME_OUT = 10000;
	/**
	 * APK names are this prefix, the version and ".apk", so version "1.2" gives this prefix
	 * followed by "1.2.apk".
	 */
	private static final String VER_FILE_APPPP = "SpriteCountry";
	/**
	 * Manifest files in the app's external files folder: LOCAL records what is installed, WANTT is
	 * the last server manifest that parsed, and NETTT receives the raw download.
	 */
	private static final String VER_FILE_LOCAL = "VER_LOCAL";
	private static final String VER_FILE_WANTT = "VER_WANTT";
	private static final String VER_FILE_NETTT = "VER_NENTT";
	/**
	 * Resource folder, used both under the external files folder on the device and under the base
	 * URL on the server.
	 */
	public static final String BASE_RES_DIR = "/res/";

	private static final String BASE_URL_BAIDU = "http://res-mirror-a.example/gamedata/";
	private static final String BASE_URL_GOOGLE = "https://res-mirror-b.example/git/";
	private static final String BASE_URL_OSCHINA = "https://res-mirror-c.example/raw/master/";
	private static final String BASE_URL_GITHUB = "https://res-mirror-d.example/master/";
	private static final String BASE_URL_MELSATOR = "http://www.game-studio.example/gamedata/";
	/**
	 * downloadURL picks one of these per launch; each ends in "/" so that "version", the resource
	 * path or the APK name can be appended.
	 */
	private static final String[] BASE_URLS = new String[] {
		BASE_URL_BAIDU,
		BASE_URL_GOOGLE,
		BASE_URL_OSCHINA,
		BASE_URL_GITHUB,
		BASE_URL_MELSATOR,
	};
	
	/**
	 * Set in handleCmd before the worker starts and cleared at the end of its run;
	 * isResourcesUpdated reads it to avoid requesting a start while a check runs.
	 */
	public static volatile boolean started = false;
	/**
	 * Chosen once per launch in handleCmd before the worker thread starts, so the worker sees the
	 * value through Thread.start's happens-before ordering.
	 */
	private String baseUrl = "";
	private DTVersionChkBinder binder = new DTVersionChkBinder();
	
	/**
	 * Lets a client bound in the same process reach the service instance directly.
	 */
	public class DTVersionChkBinder extends Binder {
		DTVersionChkSvr getService() {
			return DTVersionChkSvr.this;
		}
	}
	
	/**
	 * Both start callbacks route here; while started is true, further start requests are ignored
	 * until the running worker finishes.
	 */
	private void handleCmd(Intent intent) {		
		if (started == false) {			
			started = true;
			baseUrl = downloadURL();			
        	DTVersionChkWorker versionWorker = new DTVersionChkWorker();
        	versionWorker.setName("VerChkWorker");
        	versionWorker.start();
		}		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		handleCmd(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleCmd(intent);
	    // With START_NOT_STICKY the system does not recreate the service after its process is
	    // killed, so a new check begins only on the next explicit start.
	    return START_NOT_STICKY;  
	}	
	
	/**
	 * Runs one full check per instance; its fields carry progress totals across the fileDownload
	 * calls of a single checkVersion pass.
	 */
	private class DTVersionChkWorker extends Thread {
		private static final int VER_CHECK_RES_OKK = 0;
		private static final int VER_CHECK_RES_UPP = 1;
		private static final int VER_CHECK_RES_FAL = 2;
		private static final int VER_CHECK_NEW_APP = 3;
		/**
		 * Set only on the new-app path; null there means downloadApk failed.
		 */
		private String mNewAppApkFileName = null;
		/**
		 * totalBytes is the sum of manifest sizes of the files to download, downloadedBytes
		 * accumulates across all of those files, and startTimeUdate is the millisecond start used
		 * for average speed.
		 */
		private long totalBytes = 0;
		private long downloadedBytes = 0;	
		private long startTimeUdate = 0;
		/**
		 * Maps checkVersion's code to exactly one broadcast, then clears started and stops the
		 * service so a later start can launch a fresh check.
		 */
		public void run() {			
			int ver_state = checkVersion();
			switch (ver_state) {
				case VER_CHECK_RES_OKK:
					DTVersionChkSvr.this.sendBroadcast(new Intent(VER_MSG_RES_OKK));
					break;
					
				case VER_CHECK_RES_UPP:
					DTVersionChkSvr.this.sendBroadcast(new Intent(VER_MSG_RES_UPP));
					break;
					
				case VER_CHECK_RES_FAL:
					DTVersionChkSvr.this.sendBroadcast(new Intent(VER_MSG_RES_FAL));				
					break;
					
				case VER_CHECK_NEW_APP:					
					if (mNewAppApkFileName != null) {
						Intent intent = new Intent(VER_MSG_NEW_APP);
						intent.putExtra("path", mNewAppApkFileName);
						DTVersionChkSvr.this.sendBroadcast(intent);
					}
					else {
						// The new App apk could not be downloaded,
						// just treat it as res check fail
						DTVersionChkSvr.this.sendBroadcast(new Intent(VER_MSG_RES_FAL));
					}
					break;
			}
			
			started = false;
			DTVersionChkSvr.this.stopSelf();
		}
		
		
		/**
		 * Builds the remaining-time text from day, hour, minute and second parts, each followed by
		 * its localized unit string. Each test is strictly greater, so 3600 gives "60" plus the
		 * minute unit rather than one hour, and 0 gives an empty string.
		 */
		private String toTimeString(long seconds) {
			String reString = "";
			if (seconds > 24*60*60) {
				long days = seconds/(24*60*60);
				seconds -= days*24*60*60;
				reString += days + getString(R.string.res_update_time_day);
			}
			if (seconds > 60*60) {
				long hours = seconds/(60*60);
				seconds -= hours*60*60;
				reString += hours + getString(R.string.res_update_time_hour);
			}
			if (seconds > 60) {
				long minutes = seconds/60;
				seconds -= minutes*60;
				reString += minutes + getString(R.string.res_update_time_minute);
			}
			if (seconds > 0) {
				reString += seconds + getString(R.string.res_update_time_second);
			}
			return reString;
		}
		
		private void sendInfMsg(String msg) {
			Intent intent = new Intent(VER_MSG_RES_INF);
			intent.putExtra("msg", msg);
			DTVersionChkSvr.this.sendBroadcast(intent);
		}
		
		/**
		 * Falls back to "1.0" when the package info cannot be read.
		 */
		private String getAppVer() {
			PackageInfo packInfo = null;
			try {
				packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				DTLog.e(e.toString());
			}
			return packInfo == null ? "1.0" : packInfo.versionName;
		}
		
		/**
		 * Returns true only if both manifests parse and both list entries, and every wanted entry
		 * has a local entry with the same version whose file under res exists with the wanted
		 * size. Local-only entries are ignored. A file whose size is wrong is deleted here as a
		 * side effect.
		 */
		private boolean checkLocalRes(Context context) {
			boolean updateAll = false;
			File appDir = context.getExternalFilesDir(null);
	    	File versionLocal = new File(appDir, VER_FILE_LOCAL); //get the local version first	    	
	    	File versionWantt = new File(appDir, VER_FILE_WANTT); //get the version needed
	    	
	    	DTVersionStore versionNeededStore = new DTVersionStore(versionWantt.getAbsolutePath());
	    	DTVersionStore versionLocalStore = new DTVersionStore(versionLocal.getAbsolutePath());
	    	
	    	if (versionLocalStore.parse_ok && versionNeededStore.parse_ok) { // version files are generated
	    		if (versionLocalStore.resVers.size() != 0 && versionNeededStore.resVers.size() != 0) { // files checksums and versions are recorded
	    			for (DTVersionInfo versionInfoNeeded : versionNeededStore.resVers) {		    				
	    				boolean versionRecorded = false;
	    				for (DTVersionInfo versionInfoLocal : versionLocalStore.resVers) {
	    					if (versionInfoLocal.file.equals(versionInfoNeeded.file)) {
	    						versionRecorded = true;		    							
	    						if (versionInfoLocal.version.equals(versionInfoNeeded.version) == false) {// version does not match
	    							updateAll = true;
	    							break;
	    						}
	    						else {
	    							File fileLocal = new File(appDir, BASE_RES_DIR + versionInfoLocal.file);
	    							if (fileLocal.exists() == false) {// file does not exist
	    								updateAll = true;
		    							break;
	    							}
	    							else {
	    								if (fileLocal.length() != versionInfoNeeded.size) {// file size does not match
	    									fileLocal.delete();
	    									updateAll = true;
			    							break;
	    								}
	    							}
	    						}		    							
	    					}
	    				}
	    				// The inner break only leaves the local loop; this stops scanning the
	    				// remaining wanted entries once any mismatch is found.
	    				if (updateAll) {
	    					break;
	    				}
	    				if (versionRecorded == false) {
	    					updateAll = true;
	    					break;
	    				}
	    			}
	    		}
	    		else {
	    			updateAll = true;
	    		}
	    	}
	    	else {
	    		updateAll = true;
	    	}
	    	
	    	return !updateAll;
		}	

		/**
		 * Returns one of the four VER_CHECK codes. The local app-version check runs before any
		 * network access. On the resource path, VER_LOCAL is rewritten after each successful file,
		 * and the result is verified against VER_WANTT at the end.
		 */
		private int checkVersion() {
	    	boolean updateRight = true;
    		String urlDownload = "";

	    	File appDir = DTVersionChkSvr.this.getExternalFilesDir(null);
	    	File versionLocal = new File(appDir, VER_FILE_LOCAL); //get the local version first	    	
	    	
	    	File versionWantt = new File(DTVersionChkSvr.this.getExternalFilesDir(null), VER_FILE_WANTT); //get the version needed
	    	File versionNentt = new File(DTVersionChkSvr.this.getExternalFilesDir(null), VER_FILE_NETTT); //get the version provided
	    	File resDir = new File(DTVersionChkSvr.this.getExternalFilesDir(null), BASE_RES_DIR);
	    	// Creates the res folder up front; fileDownload creates at most one subfolder level
	    	// below it.
	    	resDir.mkdirs();	    	
	    	
	    	DTVersionStore versionLocalStore = new DTVersionStore(versionLocal.getAbsolutePath());
	    	DTVersionStore versionNeededStore = null;
	    	
	    	// String.compareTo compares lexicographically, not numerically. A higher app version
	    	// in the local manifest means an earlier pass recorded a newer app than the one
	    	// installed, so the APK is offered without contacting the server for a manifest.
	    	if (versionLocalStore.parse_ok && versionLocalStore.appVer.compareTo(getAppVer()) > 0) {
				File wantApk = new File(systemDownloadDir(), apkFilenameFromVer(versionLocalStore.appVer));
				// Reuses an APK already saved in the shared download folder instead of fetching it
				// again.
				if (wantApk.exists() == false) {
					mNewAppApkFileName = downloadApk(versionLocalStore.appVer);
				}
				else {
					mNewAppApkFileName = wantApk.getAbsolutePath();
				}
				return VER_CHECK_NEW_APP;
	    	}
	    	else { // get the newest version
		    	try {
		    		// Any fetch error is only logged; the parse below detects a missing or
		    		// truncated file through the required start and end markers.
		    		urlDownload = baseUrl + "version";			    		
		            URL url = new URL(urlDownload);
		            URLConnection urlConnection = url.openConnection();
		            urlConnection.setConnectTimeout(URL_TIME_OUT);
		            try (InputStream is = urlConnection.getInputStream();
		            		OutputStream os = new FileOutputStream(versionNentt)) {
			            byte[] bytes = new byte[URL_BLOCK_SIZE];
			            for (int count; (count = is.read(bytes)) != -1;) {		            	
			                os.write(bytes, 0, count);
			            }
		            }
		    	}
		    	catch (Exception e) {
		    		DTLog.e(e.toString());
		    	}
		    	versionNeededStore = new DTVersionStore(versionNentt.getAbsolutePath());	    		    	 
		
		    	List<DTVersionInfo> versionInfosToDownload = new ArrayList<DTVersionInfo>();
		    	List<DTVersionInfo> versionInfosToDelete = new ArrayList<DTVersionInfo>();	    	
		    	
		    	
		    	if (versionNeededStore.parse_ok == false) { // version file from the server is not available
		    		// Check local resources		    		
		    		boolean localCompOk = checkLocalRes(DTVersionChkSvr.this);
	    			return localCompOk ? VER_CHECK_RES_OKK : VER_CHECK_RES_FAL;
		    	}
		    	else {
		    		// Analyze NEW_VERs
		    		versionNeededStore.writeToFile(versionWantt.getAbsolutePath());		    		
		    		// Any difference from the installed version, not only a newer one, triggers
		    		// the APK download; no resource files are touched on this path.
		    		if (versionNeededStore.appVer.equals(getAppVer()) == false) {
						mNewAppApkFileName = downloadApk(versionNeededStore.appVer);
						return VER_CHECK_NEW_APP;
		    		}
		    		else {
		    			// For example, a server entry is queued when there is no local entry with
		    			// that file, when the versions differ, or when versions match but the file
		    			// is missing or its length differs from the server's size.
		    			for (DTVersionInfo versionInfoNetted : versionNeededStore.resVers) { // find which one should be added or updated
		    				boolean versionRecorded = false;
		    				for (DTVersionInfo versionInfoLocal : versionLocalStore.resVers) {		    					
		    					if (versionInfoLocal.file.equals(versionInfoNetted.file)) {
		    						versionRecorded = true;
		    						if (versionInfoLocal.version.equals(versionInfoNetted.version) == false) {
		    							versionInfosToDownload.add(versionInfoNetted);
		    							break; // find next delta file to add/update
		    						}
		    						else {
		    							File fileLocal = new File(getExternalFilesDir(null), BASE_RES_DIR + versionInfoNetted.file);
		    							if (fileLocal.exists() == false) {// file does not exist
			    							versionInfosToDownload.add(versionInfoNetted);		    								
			    						} 
		    							else if (fileLocal.length() != versionInfoNetted.size) {// file size does not match
		    								fileLocal.delete();
			    							versionInfosToDownload.add(versionInfoNetted);
				    					}
		    						}		    						
		    					}
		    				}
		    				if (versionRecorded == false) {
		    					versionInfosToDownload.add(versionInfoNetted);		    					
		    				}
		    			}
		    			
		    			for (DTVersionInfo versionInfoLocal : versionLocalStore.resVers) { // check which one should be removed
		    				boolean versionNetted = false;
		    				for (DTVersionInfo versionInfoNetted : versionNeededStore.resVers) {
		    					if (versionInfoLocal.file.equals(versionInfoNetted.file)) {
		    						versionNetted = true;
		    						break;
		    					}
		    				}
		    				if (versionNetted == false) {
		    					versionInfosToDelete.add(versionInfoLocal);
		    				}
		    			}
		    		}
		    	}
		    		
		    	// Counters are reset before deletions and downloads so that progress percentages
		    	// cover only this pass.
		    	totalBytes = 0;
		    	downloadedBytes = 0;
		    	startTimeUdate = System.currentTimeMillis();
		    	for (DTVersionInfo v : versionInfosToDownload) {
		    		totalBytes += v.size;
		    	}
		    	// ArrayList.remove uses equals, which DTVersionInfo does not override, so removal
		    	// works by identity; v comes from versionLocalStore.resVers itself, so the entry
		    	// is found.
		    	for (DTVersionInfo v : versionInfosToDelete) {
		    		File fileLocal = new File(getExternalFilesDir(null), BASE_RES_DIR + v.file);
		    		fileLocal.delete();
		    		
		    		versionLocalStore.resVers.remove(v);
		    	}		    		
		    	
		    	// Notify the user before downloading the updated files
		    	if (versionInfosToDownload.size() > 0) {
		    		// Gives listeners the start notice and a 3-second pause before downloading; an
		    		// interrupt during the pause ends the check as failed.
		    		DTVersionChkSvr.this.sendBroadcast(new Intent(VER_MSG_RES_STT));
		    		try {
						sleep(3000);
					} catch (InterruptedException e) {
						return VER_CHECK_RES_FAL;
					}
		    	}
		    		
		    	// A failed file does not stop the loop; it only marks the pass as failed. Each
		    	// success is merged into the local store and saved immediately, so files finished
		    	// before an interruption stay recorded.
		    	for (DTVersionInfo v : versionInfosToDownload) {
		    		boolean downloadOK = fileDownload(v);
			    	if (downloadOK) {
			    		versionLocalStore.updateResVer(v);
			    		
			    		// The app version and total size are copied from the server manifest so
			    		// VER_LOCAL matches it once every file is in.
			    		versionLocalStore.appVer = versionNeededStore.appVer;
			    		versionLocalStore.resSize = versionNeededStore.resSize;
			    		versionLocalStore.writeToFile(versionLocal.getAbsolutePath());
			    	}
			    	else {
			    		updateRight = false;
			    	}
		    	}

	    		// The raw download is removed, then local files are re-verified against VER_WANTT,
	    		// which was written from the same server manifest.
	    		versionNentt.delete();
		    	if (updateRight == false || !checkLocalRes(DTVersionChkSvr.this)) {		    		
		    		return VER_CHECK_RES_FAL;
		    	}
		    	// UPP when anything was downloaded, OKK when the server manifest already matched.
		    	return versionInfosToDownload.size() > 0 ? VER_CHECK_RES_UPP : VER_CHECK_RES_OKK;
	    	}    	
		}
	    	
	    /**
	     * Returns true once the stream is fully copied. Only the path segment before the first '/'
	     * is created as a folder, so "ui/a/b.png" creates res/ui and nothing below it.
	     */
	    private boolean fileDownload(DTVersionInfo v) {
			    	
	    	int delimiter = v.file.indexOf('/');
	    	if (delimiter > 0) {
	    		String dir = v.file.substring(0, delimiter);
		    	File fdir = new File(getExternalFilesDir(null), BASE_RES_DIR + dir);
		    	if (fdir.exists() == false) {
		    		fdir.mkdir();
		    	}
	    	}
	    	
	    	boolean okkk = true;
	    	File fileStore = new File(getExternalFilesDir(null), BASE_RES_DIR + v.file);
	    	// Returns false before any network access when the normalized path leaves the res
	    	// folder.
	    	if (!fileStore.toPath().normalize().startsWith(new File(getExternalFilesDir(null), BASE_RES_DIR).toPath())) {
	    		return false; // keep every file inside the resource folder
	    	}
	    	// The old copy is removed first and a partial copy is removed on failure, so
	    	// afterwards the file is either absent or holds the whole received stream.
	    	fileStore.delete();	    	
            String urlDownload = baseUrl + BASE_RES_DIR + v.file;
            try {	
            	URL url = new URL(urlDownload);
	            URLConnection urlConnection = url.openConnection();
	            urlConnection.setConnectTimeout(URL_TIME_OUT);
	            try (InputStream is = urlConnection.getInputStream();
	            		OutputStream os = new FileOutputStream(fileStore)) {
		            byte[] bytes = new byte[URL_BLOCK_SIZE];
		            long last = System.currentTimeMillis();
		            for (int count; (count = is.read(bytes)) > 0;) {
		            	os.write(bytes, 0, count);
		            	downloadedBytes += count;
		            	// Progress is sent at most every 200 ms. For example, 2,097,152 bytes
		            	// after 2 s give 1024 KB/s, which is shown as 1.00MB/S; against a total of
		            	// 4,194,304 bytes that is 50.00%, and 2048 KB left becomes 2 MB, or 2
		            	// seconds.
		            	if (System.currentTimeMillis() - last > 200) {
		            		last = System.currentTimeMillis();
		            		float KBPerSecond = ((float)downloadedBytes/1024)/((last - startTimeUdate)/1000f);
		            		boolean mega = KBPerSecond >= 1024;
		            		KBPerSecond = mega?KBPerSecond/1024:KBPerSecond;
		            		String speed = String.format("%1$.2f", KBPerSecond) + (mega?"MB":"KB") + "/S";
		            		// The percent uses Locale.US while the speed above uses the default
		            		// locale, so their decimal separators can differ.
		            		String per = String.format(Locale.US, "%1$.2f",(((float)downloadedBytes)/totalBytes)*100) + "%";
		            		long leftBytes = (totalBytes - downloadedBytes)/1024;
		            		leftBytes = mega?leftBytes/1024:leftBytes;
		            		long leftTimeSeconds = (long)(leftBytes / KBPerSecond);
		            		String timeStr = toTimeString(leftTimeSeconds);
							String msgForInf = timeStr + "\n" + per +" " + speed;
							sendInfMsg(msgForInf);
		            	}	            	
		            }
	            }
            }
            catch (Exception e) {
            				
            	// Timeouts, HTTP errors and write errors all end here as a failed file.
            	DTLog.e(e.toString());
            	DTLog.e("Fail to download ---> file");
            	okkk = false;
            	
            	fileStore.delete();
            }
		    return okkk;
	    }
		    
		/**
		 * Returns the APK's absolute path in the shared download folder, or null after deleting a
		 * partial file; the size of the download is not checked.
		 */
		private String downloadApk(String ver) {										
			File fdir = systemDownloadDir();
			fdir.mkdirs();	    	
			File outputFile = new File(fdir, apkFilenameFromVer(ver));
			outputFile.delete();

			// Unlike resource files, the APK is fetched from the base URL without the res folder.
			String urlDownload = DTVersionChkSvr.this.baseUrl + apkFilenameFromVer(ver);
			try {
				URL url = new URL(urlDownload);
				URLConnection connection = url.openConnection();
				connection.setConnectTimeout(URL_TIME_OUT);
				try (InputStream is = connection.getInputStream();
						FileOutputStream fos = new FileOutputStream(outputFile)) {
				    byte[] buffer = new byte[URL_BLOCK_SIZE];	         
					for (int count = 0; (count = is.read(buffer)) != -1;) {					
					   fos.write(buffer, 0, count);
					}
				}
				 
				return outputFile.getAbsolutePath();
			 }
			 catch (Exception e) {
				 outputFile.delete();					 
				 return null;
			 }
		}
	}		
	
	/**
	 * A "stub.server" system property replaces the mirror list with that value plus "/gamedata/";
	 * otherwise each mirror is equally likely on each launch.
	 */
	private String downloadURL() {
		if (System.getProperty("stub.server") != null) return System.getProperty("stub.server") + "/gamedata/";
		Random rand = new Random();
		return BASE_URLS[rand.nextInt(BASE_URLS.length)];
	}
	
	private String apkFilenameFromVer(String ver) {
		return VER_FILE_APPPP + ver + ".apk";
	}
	
	/**
	 * The external storage root plus "/download/"; downloadApk creates it when missing.
	 */
	private File systemDownloadDir() {
		String path = Environment.getExternalStorageDirectory() + "/download/";
		return new File(path);
	}
	
    /**
     * Level 1 always returns true, and ids outside 2 to 20 return false without starting anything.
     * For levels 2 to 20, it returns true only if the local and wanted manifests both parse, both
     * list that level's core file with the same version, and the file exists with the wanted size.
     * Otherwise it starts the service unless a check is already running.
     */
    public static boolean isResourcesUpdated(Context context, int levelId) {
    	boolean result = true;
    	if (levelId != 1) {
    		result = false;
	    	String coreFile = "";
	    	switch (levelId) 
	    	{
	    	case 2:
	    		coreFile = "monster_red_boar.pvr.ccz_cxx";
	    		break;
	    	case 3:
	    		coreFile = "monster_bee_queen.pvr.ccz_cxx";
	    		break;
	    	case 4:
	    		coreFile = "monster_ant_queen.pvr.ccz_cxx";
	    		break;
	    	case 5:
	    		coreFile = "monster_lugaru.pvr.ccz_cxx";
	    		break;
	    		
	    	case 6:
	    		coreFile = "fernwort_skill_effect_1.pvr.ccz_cxx";
	    		break;
	    	case 7:
	    		coreFile = "monster_wood.pvr.ccz_cxx";
	    		break;
	    	case 8:
	    		coreFile = "wildoldman_skill_effect.pvr.ccz_cxx";
	    		break;
	    	case 9:
	    		coreFile = "monster_orangutan.pvr.ccz_cxx";
	    		break;

	    	case 10:
	    		coreFile = "pope_skill_effect.pvr.ccz_cxx";
	    		break;
	    	case 11:
	    		coreFile = "white_ninja_skill_effect.pvr.ccz_cxx";
	    		break;
	    	case 12:
	    		coreFile = "monster_purple_ninjia_skill_effect.pvr.ccz_cxx";
	    		break;
	    	case 13:
	    		coreFile = "blue_ninja_skill_effect.pvr.ccz_cxx";
	    		break;
	    	case 14:
	    		coreFile = "monster_red_ninja_effect.pvr.ccz_cxx";
	    		break;

	    	case 15:
	    		coreFile = "pirate_skill_effect.pvr.ccz_cxx";
	    		break;
	    	case 16:
	    		coreFile = "zombie_ball_skill_effect.pvr.ccz_cxx";
	    		break;
	    	case 17:
	    		coreFile = "cowmonster_skill_effect.pvr.ccz_cxx";
	    		break;
	    	case 18:
	    		coreFile = "pterosaur_skill_effect.pvr.ccz_cxx";
	    		break;
	    	case 19:
	    		coreFile = "monster_frost_wyrm_skill_effect.pvr.ccz_cxx";
	    		break;
	    	case 20:
	    		coreFile = "scarlett_skill_effect.pvr.ccz_cxx";
	    		break;
	    		
	    	default:
	    		return false;
	    	}
	    	
	    	// Both manifests are read from disk on every call, so results reflect the last file
	    	// the worker wrote.
	    	File appDir = context.getExternalFilesDir(null);
	    	File versionLocal = new File(appDir, VER_FILE_LOCAL); //get the local version first
	    	File versionWantt = new File(appDir, VER_FILE_WANTT); //get the version needed
	    	
	    	DTVersionStore versionNeededStore = new DTVersionStore(versionWantt.getAbsolutePath());
	    	DTVersionStore versionLocalStore = new DTVersionStore(versionLocal.getAbsolutePath());
	    	
	    	if (versionLocalStore.parse_ok && versionNeededStore.parse_ok) { // version files are generated		    		
	    		for (DTVersionInfo versionInfoLocal : versionLocalStore.resVers) {
	    			if (versionInfoLocal.file.equals(coreFile)) {
	    				for (DTVersionInfo versionInfoNeeded : versionNeededStore.resVers) {
	    					if (versionInfoNeeded.file.equals(coreFile)) {
	    						if (versionInfoNeeded.version.equals(versionInfoLocal.version)) {
	    							File fileLocal = new File(context.getExternalFilesDir(null), BASE_RES_DIR + versionInfoLocal.file);
	    							if (fileLocal.exists() && fileLocal.length() == versionInfoNeeded.size) {// file exists with the needed size
	    								result = true;
	    								return true;
	    							}
	    						}
	    						// Only the first wanted entry with this name is compared, whatever
	    						// its version.
	    						break;
	    					}
	    				}
	    				// Only the first local entry with this name is considered.
	    				break;
	    			}
	    		}
	    	}
	    	
	    	// A start is requested only when the file is not ready, so repeated queries during a
	    	// running check do not queue extra starts.
	    	if (result == false && started == false) {
	    		context.startService(new Intent(context, DTVersionChkSvr.class));
	    	}
    	}
    	else {
    		result = true;
    	}
    	return result;
    }
}
