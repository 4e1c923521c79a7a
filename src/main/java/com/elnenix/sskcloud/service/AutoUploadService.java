/*
 * Mirrors two local sources to a WebDAV server through the Sardine client when the service is
 * created. onCreate reads the server and local folders from ShareParam, then starts
 * UploadPhotoTask for photos under DCIM/Camera and UploadTask for the entries of the local upload
 * folder. Each task lists its server folder, creating it first if absent, and keeps only the local
 * names the server lacks. Each such file goes to UploadService's upload manager through an
 * UploadPhotoThread or UploadThread, which works out the remote path and size. The name lists and
 * name-to-path maps are instance fields shared between the scans and the tasks.
 */
package com.elnenix.sskcloud.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.text.format.Formatter;

import com.elnenix.sskcloud.upload.UploadService;
import com.elnenix.sskcloud.utils.ConstantUtils;
import com.elnenix.sskcloud.utils.FileUtils;
import com.elnenix.sskcloud.utils.ShareParam;

import de.ralrenor.sardine.DavResource;
import de.ralrenor.sardine.GetResourceListen;
import de.ralrenor.sardine.Sardine;
import de.ralrenor.sardine.SardineFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.StatusLine;

/**
 * 自动上传服务
 */
public class AutoUploadService extends Service {

	/**
	 * Written only by getWifiWay, together with WifiMac.
	 */
	private WifiManager mWifi;
	private String WifiMac;
	private boolean b = false;
	/**
	 * Remote folder for general files: ConstantUtils.host1 followed by the "uploadPath1"
	 * preference.
	 */
	private String uploadPath;
	
	private Sardine sardine;
	/**
	 * Local folder whose entries UploadTask uploads, from the "uploadLocalPath" preference.
	 */
	private String uploadLocalPath;
	/**
	 * Remote folder for photos: ConstantUtils.host1 followed by the "uploadPath" preference.
	 */
	private String uploadPhotoPath;

	/**
	 * Names found locally and on the server for UploadTask; localNames is cut down to the names
	 * still to upload.
	 */
	ArrayList<String> serverNames = new ArrayList<String>();
	ArrayList<String> localNames = new ArrayList<String>();
	/**
	 * Photo names listed on the server, compared against localPhotoNames.
	 */
	ArrayList<String> serverPhotoNames = new ArrayList<String>();
	/**
	 * Accumulator filled by getPhotoFile; localPhotoNames ends up as this same list.
	 */
	ArrayList<String> foundPhotoNames = new ArrayList<String>();
	ArrayList<String> localPhotoNames = new ArrayList<String>();
	ArrayList<String> fileNameList5 = new ArrayList<String>();

	/**
	 * Maps a local file name to its absolute path, so the names left after the comparison can be
	 * turned back into files.
	 */
	HashMap<String, String> localPaths = new HashMap<String, String>();
	/**
	 * Maps a photo file name to its path, filled by getPhotoFile; a name seen in two folders keeps
	 * the path seen last.
	 */
	HashMap<String, String> photoPaths = new HashMap<String, String>();
	HashMap<String, String> hashMap2 = new HashMap<String, String>();
	HashMap<String, String> hashMap3 = new HashMap<String, String>();

	/**
	 * Two worker threads for UploadTask's uploads; photo uploads start their own threads instead.
	 */
	private ExecutorService executorService;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		 if (executorService == null){
	            executorService = Executors.newFixedThreadPool(2);
			}
		
		String uploadPath1 = ShareParam.getStringParam(this, "uploadPath1");
		String uploadPhoto = ShareParam.getStringParam(this, "uploadPath");

		uploadLocalPath = ShareParam.getStringParam(this, "uploadLocalPath");

		// Both remote paths are plain concatenations, so host1 and the stored folder must together
		// form the full folder URL.
		uploadPath = ConstantUtils.host1 + uploadPath1;
		uploadPhotoPath = ConstantUtils.host1 + uploadPhoto;

		
		System.out.println("-----UploadService---onCreate---uploadPath---->" + uploadPath);
		System.out.println("-----UploadService---onCreate---uploadPhotoPath---->" + uploadPhotoPath);
		System.out.println("-----UploadService---onCreate---uploadLocalPath---->" + uploadLocalPath);

		// The client must exist before the two tasks below run, since both use this one instance.
		sardine = SardineFactory.begin();
		new UploadPhotoTask().execute(null, null, null);
		new UploadTask().execute(null, null, null);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		executorService.shutdown();// queued uploads still run, then its threads end
	}


	class UploadPhotoTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {

			// Only a DCIM entry named exactly "Camera" is scanned, recursively through
			// getPhotoFile; other DCIM folders are listed but skipped.
			File photofile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			File[] pfiles = photofile.listFiles();
			if (pfiles != null && pfiles.length > 0) {
				for (int k = 0; k < pfiles.length; k++) {
					
					System.out.println("-----UploadService------pfiles---->" + pfiles[k].getName());

					if (pfiles[k].getName().equals("Camera")) {
						localPhotoNames = getPhotoFile(pfiles[k].listFiles());
						System.out.println("==fileNameList4==" + localPhotoNames);
					}

				}
			}
			
			//上传图片
			try {
				// A missing photo folder is created first so that the listing below has a folder
				// to read.
				boolean b = sardine.exists(uploadPhotoPath);
				if (!b) {
					sardine.createDirectory(uploadPhotoPath);
				}

				// The listener passed to list ignores the response status; only the returned
				// resources are used.
				List<DavResource> resources = sardine.list(new GetResourceListen() {

					@Override
					public void getResponse(StatusLine arg0) {

					}
				}, uploadPhotoPath);
				
				if (resources != null) {
					for (DavResource res : resources) {
						
						serverPhotoNames.add(res.getName());
						System.out.println("---UploadService----res.getName----->" + serverPhotoNames);
					}

					/*获得自动上传图片列表  */
					List<String> templist1 = new ArrayList<String>(localPhotoNames);
					// Set difference by name: with local [a.jpg, b.jpg] and server [b.jpg], the
					// intersection is [b.jpg] and localPhotoNames is left with [a.jpg]. A
					// same-named file with other content counts as already uploaded.
					templist1.retainAll(serverPhotoNames);
					localPhotoNames.removeAll(templist1);
				}

				if (localPhotoNames.size() > 0 && photoPaths != null) {
					
					for (int i = 0; i < localPhotoNames.size(); i++) {

						String ppath = photoPaths.get(localPhotoNames.get(i));

						System.out.println("---fileNameList4--ppath->" + ppath);
						// Each photo gets its own new thread rather than going through
						// executorService.
						new UploadPhotoThread(ppath, uploadPhotoPath).start();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("---UploadPhotoTask--e->" + e.toString());
				// Any exception whose text contains "501" ends the task with nothing uploaded.
				if (!e.toString().contains("501")) {
					// Only an exception whose text is exactly the bare NullPointerException form
					// falls back to uploading every name in localPhotoNames. That list is still
					// unfiltered if the failure came before the comparison.
					if (e.toString().equals("java.lang.NullPointerException")) {
						if (localPhotoNames.size() > 0 && photoPaths != null) {
							for (int i = 0; i < localPhotoNames.size(); i++) {
								System.out.println("---fileNameList4-e-->" +localPhotoNames);
								String ppath = photoPaths.get(localPhotoNames.get(i));
								new UploadPhotoThread(ppath, uploadPhotoPath).start();
							}
						}

					}
				}
			}

			return null;
		}

	}

	public class UploadPhotoThread extends Thread {

		private String filePath = null;
		private String destDir = null;

		public UploadPhotoThread(String filePath, String destDir) {
			this.filePath = filePath;
			this.destDir = destDir;
		}

		@Override
		public void run() {

			System.out.println("------uploadPath----run-------->" + filePath);
			// The remote name keeps the name FileUtils.getFileName returns: for .../Camera/a.jpg
			// and folder X the destination is X/a.jpg.
			String fileName = FileUtils.getFileName(filePath);

			File srcFile = new File(filePath);
			// File.length gives 0 for a missing file, and that size is passed on as is.
			long length = srcFile.length();

			String destFileName = destDir + File.separator + fileName;

			UploadService.getUploadManager(ConstantUtils.context).AddUpLoad(filePath, destFileName, fileName, length);
		}

	}

	/**
	 * Recursive. Every level appends to the shared foundPhotoNames and returns that same list, so a
	 * second scan keeps earlier entries.
	 */
	private ArrayList<String> getPhotoFile(File[] files) {

		if (files != null && files.length > 0) {
			for (int j = 0; j < files.length; j++) {
				// Files are recorded by name, and folders are descended into. A null listing adds
				// nothing.
				if (!files[j].isDirectory()) {
					foundPhotoNames.add(files[j].getName());
					photoPaths.put(files[j].getName(), files[j].getPath());
				} else {
					
					System.out.println("-------getPhotoFile-files1[j]--" + files[j].getName());
					getPhotoFile(files[j].listFiles());
				}

			}

		}
		return foundPhotoNames;
	}

	class UploadTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			
			System.out.println("---UploadService----uploadPath----->" + uploadPath);

			// listFiles returns null when the folder is missing or unreadable, which skips the
			// scan and leaves localNames empty.
			File localDir = new File(uploadLocalPath);
			File[] f = localDir.listFiles();

			if (f != null) {
				for (int i = 0; i < f.length; i++) {
					// Every top-level entry is taken, folders included; subfolders are not
					// descended into.
					localNames.add(f[i].getName());

					localPaths.put(f[i].getName(), f[i].getAbsolutePath());
					System.out.println(f[i].getName() + "=============" + f[i].getAbsolutePath());
				}
			}

			//上传文件
			try {
				boolean b = sardine.exists(uploadPath);
				if (!b) {
					sardine.createDirectory(uploadPath);
				}

				List<DavResource> resources = sardine.list(new GetResourceListen() {

					@Override
					public void getResponse(StatusLine arg0) {

					}
				}, uploadPath);
				
				if (resources != null) {
					for (DavResource res : resources) {
						serverNames.add(res.getName());
					}
				    // Same name-based difference as for photos: local names already on the server
				    // are dropped.
				    List<String> templist = new ArrayList<String>(localNames);

					templist.retainAll(serverNames);
					localNames.removeAll(templist);
				}

				if (localNames.size() > 0) {
					for (int i = 0; i < localNames.size(); i++) {
						String filePath = localPaths.get(localNames.get(i));
						// Queued on the two-thread pool, so at most two UploadThread.run calls
						// execute at once.
						executorService.execute(new UploadThread(filePath, uploadPath));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (!e.toString().contains("501")) {
					// On the bare NullPointerException text, every entry of the local folder is
					// uploaded on a fresh thread, bypassing both the comparison and the pool.
					if (e.toString().equals("java.lang.NullPointerException")) {
						System.out.println("-----------NullPointerException--------->" + ConstantUtils.DOWN_SDPATH);
						if (f != null && f.length > 0) {
							for (int i = 0; i < f.length; i++) {
								new UploadThread(f[i].getPath(), uploadPath).start();
							}
						}

					}
				}

			}
			return null;
		}

	}


	public class UploadThread extends Thread {

		private String filePath = null;
		private String destDir = null;

		public UploadThread(String filePath, String destDir) {
			this.filePath = filePath;
			this.destDir = destDir;
		}

		@Override
		public void run() {

			System.out.println("------uploadPath----run-------->" + filePath);
			String fileName = FileUtils.getFileName(filePath);

			File srcFile = new File(filePath);
			long length = srcFile.length();

			String destFileName = destDir + File.separator + fileName;
	

			UploadService.getUploadManager(ConstantUtils.context).AddUpLoad(filePath, destFileName, fileName, length);
		}

	}

	/**
	 * Turns Wi-Fi on if it is off, records the adapter's MAC address in WifiMac, and returns the
	 * DHCP gateway as an http URL.
	 */
	public String getWifiWay() {
		mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (!mWifi.isWifiEnabled()) {
			mWifi.setWifiEnabled(true);

		}
		WifiInfo wifiInfo = mWifi.getConnectionInfo();
		WifiMac = wifiInfo.getMacAddress();

		if (WifiMac == null) {
			WifiMac = "No Wifi Device";
		}

		return "http://" + FormatIP(mWifi.getDhcpInfo().gateway);
	}

	/*
	 * 格式化IP地址
	 */
	public static String FormatIP(int ipaddr) {
		return Formatter.formatIpAddress(ipaddr);
	}

}
