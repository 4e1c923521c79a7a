/*
 * Sends local files through the Sardine client and reports each upload's state to the UI by
 * broadcasting CHANE_PROGRESS intents that carry its UploadInfo. AddUpLoad gives the info a
 * persisted id, wraps it in an UploadTask and submits it to a two-thread pool, so at most two
 * tasks run at once and the rest wait. Each task streams its file in one put and moves the info to
 * FINISH or PAUSE. stopUpload closes the task's stream to cut the put short, and resumeUpload
 * sends the whole file again with a fresh task.
 */
package com.elnenix.sskcloud.upload;

import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.elnenix.sskcloud.utils.ShareParam;

import de.ralrenor.sardine.Sardine;
import de.ralrenor.sardine.SardineFactory;
import de.ralrenor.sardine.UploadProgress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;


public class UploadManager {
	
	private List<UploadInfo> upLoadInfoList;
	
	/**
	 * The field initializers run before this body and leave these fields null, so every null check
	 * here is true and each object is always created.
	 */
	public UploadManager(Context context){
		this.context=context;
		if (upLoadInfoList == null) {
			upLoadInfoList = new ArrayList<UploadInfo>();
		}
		if (executorService == null) {
			executorService = Executors.newFixedThreadPool(2);
		}
	
		if (taskQueue == null) {
			taskQueue = new ConcurrentLinkedQueue<UploadTask>();
		}
		if (taskMap == null) {
			taskMap = new ConcurrentHashMap<Future, UploadTask>();
		}
	}

	public List<UploadInfo> getUpLoadInfoList() {
		return upLoadInfoList;
	}

	private Context context;

	   
	
	/**
	 * Synchronized so two adds on this manager cannot both read the same stored uploadId before
	 * either writes id + 1; two quick adds get 7 and 8, not 7 twice.
	 */
	public synchronized void AddUpLoad(String LocalUrl,String NetWorkUrl,String fileName,long FileLength) {
		 UploadInfo upload=new UploadInfo();
		 upload.setFileLength(FileLength);
		 upload.setFileName(fileName);
		 upload.setLocalUrl(LocalUrl);
		 upload.setUpUrl(NetWorkUrl);
		 upload.setUploadState(UploadManager.UPLOAD_STATE_NORMAL);
		 int id = ShareParam.getIntParam(context, "uploadId");// unique across runs: the uploaded history keys on it
		 ShareParam.putIntParam(context, "uploadId", id + 1);
		 upload.setId(id);
	     upLoadInfoList.add(upload);
	     UploadTask task =new UploadTask(upload);
	     taskList.add(task);
	     taskQueue.offer(task);
	     taskMap.put(executorService.submit(task), task);
	
	}
	public void backupUploadInfoList() {
	}
	
	public List<UploadInfo> getList() {
		return upLoadInfoList;
	}
	/**
	 * The index is a position in upLoadInfoList, so it must lie between 0 and count - 1 or the
	 * list throws.
	 */
	public void stopUpload(int index) throws DbException {
		UploadInfo uploadInfo = upLoadInfoList.get(index);
		stopUpload(uploadInfo);
	}
	/**
	 * First closes each known task's stream. shutdownNow then interrupts running workers and drops
	 * waiting tasks, and a new two-thread pool takes its place so later adds still run.
	 */
	public synchronized void removeUploadAll() {
		for (UploadTask runnable : taskMap.values()) {
			runnable.stopTask();
			taskQueue.remove(runnable);
		}
		upLoadInfoList.clear();
		taskQueue.clear();
		executorService.shutdownNow();
		executorService = Executors.newFixedThreadPool(2);
}
	
	public int  getUploadInfoListCount() {
		return upLoadInfoList.size();
	}
	
	public UploadInfo getUploadInfo(int num) {
		return  upLoadInfoList.get(num);
	}
	/**
	 * stopTask clears isWorking before the put fails, so run sends no second PAUSE after this one.
	 */
	public void stopUpload(UploadInfo uploadInfo) {
		Intent intent = new Intent("CHANE_PROGRESS");
		uploadInfo.setUploadState(UploadManager.UPLOAD_STATE_PAUSE);
		intent.putExtra("upload", uploadInfo);
		context.sendBroadcast(intent);
		
		for (UploadTask runnable : taskMap.values()) {
			if (runnable.uploadInfo != uploadInfo) continue;// only this upload's tasks
			runnable.stopTask();
			taskQueue.remove(runnable);
		}
	}
	/**
	 * Progress goes back to 0 because the new task opens a fresh stream and sends from the first
	 * byte.
	 */
	public void resumeUpload(UploadInfo uploadInfo) {
		uploadInfo.setProgressSize(0);
		uploadInfo.setUploadState(UploadManager.UPLOAD_STATE_UPLOADING);// before the task runs, so a quick finish is not overwritten
		UploadTask task =new UploadTask(uploadInfo);
	    taskQueue.offer(task);
	    taskMap.put(executorService.submit(task), task);
	    Intent intent = new Intent("CHANE_PROGRESS");
		intent.putExtra("upload", uploadInfo);
		context.sendBroadcast(intent);
	}

	public void removeUpload(UploadInfo uploadInfo) {
		HttpHandler<File> handler = uploadInfo.getHandler();
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		}
		upLoadInfoList.remove(uploadInfo);
	}
	
	public void removeFromList(UploadInfo uploadInfo) {
		upLoadInfoList.remove(uploadInfo);
	}
	public static final int UPLOAD_STATE_NORMAL = 0;
	public static final int UPLOAD_STATE_PAUSE = 1;
	public static final int UPLOAD_STATE_UPLOADING = 2;
	public static final int UPLOAD_STATE_FINISH = 3;
	
	private ArrayList<UploadTask> taskList = new ArrayList<UploadTask>();
	
	private ConcurrentLinkedQueue<UploadTask> taskQueue = null;
	private ConcurrentMap<Future, UploadTask> taskMap = null;
	private ExecutorService executorService = null;
	private boolean isRuning = true;
	
	
	
	
	
	/**
	 * Runs one send of one UploadInfo with its own Sardine session and stream; isWorking is both
	 * the stop signal and the sign that run has not yet set a final state.
	 */
	class UploadTask implements Runnable {
		private boolean isWorking = false;
		private UploadInfo uploadInfo;

		public UploadTask(UploadInfo uploadInfo){
			this.uploadInfo = uploadInfo;
			isWorking = true;
			sardine = SardineFactory.begin();
		}

		private Sardine sardine;
		private volatile InputStream fis;// the stream the put reads

		public void stopTask() {
			isWorking = false;
			try {
				if (fis != null) fis.close();// ends the put in flight
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			try {
				String UpLoadUrl = uploadInfo.getUpUrl();
				long fileLength=uploadInfo.getFileLength();

				uploadInfo.setUploadState(UploadManager.UPLOAD_STATE_UPLOADING);
				try {
					fis = new FileInputStream(new File(uploadInfo.getLocalUrl()));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return;
				}
				// When the task has not been stopped, every pass clears isWorking before it ends,
				// so the loop runs once.
				while (isWorking) {
					try {

						sardine.put(UpLoadUrl, fis, "application/octet-stream",
								false, fileLength, new UploadProgress() {
									Intent intent = new Intent(
											"CHANE_PROGRESS");
									int tempsize=0;
									@Override
									public void getProgress(long bytesSoFar) {
										// With fileLength 1000, bytesSoFar 480 gives 48: a
										// multiple of 4 that differs from the last value, so it is
										// broadcast. 490 gives 49 and is skipped.
										int size = fileLength == 0 ? 100 : (int) ((bytesSoFar * 100L) / fileLength);// an empty file is done once sent
										if(size==100 || !isWorking){
											// At 100 the value is stored once, with tempsize 101
											// blocking repeats, but nothing is broadcast; the
											// FINISH broadcast sent after put returns carries it.
											if(size==100 && tempsize!=101 && isWorking){
												uploadInfo
														.setProgressSize(100);
												tempsize=101;
												intent.putExtra("upload",
														uploadInfo);
												taskQueue.remove(this);
											}else if(!isWorking){
												taskQueue.remove(this);
											}
										}else if (tempsize != size
												&& size % 4 == 0) {
											uploadInfo.setProgressSize(size);
											intent.putExtra("upload", uploadInfo);
											context.sendBroadcast(intent);
											tempsize = size;
										}
									}

								});
						if (isWorking && uploadInfo.getProgressSize() == 100) {// finished once the box took it
							isWorking = false;
							uploadInfo.setUploadState(UploadManager.UPLOAD_STATE_FINISH);
							context.sendBroadcast(new Intent("CHANE_PROGRESS").putExtra("upload", uploadInfo));
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (isWorking) {// refused, failed or cut short: the stream is spent, so no second put of it; a tap sends the file again
						isWorking = false;
						uploadInfo.setUploadState(UploadManager.UPLOAD_STATE_PAUSE);
						context.sendBroadcast(new Intent("CHANE_PROGRESS").putExtra("upload", uploadInfo));
					}
				}
				

				
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
}
