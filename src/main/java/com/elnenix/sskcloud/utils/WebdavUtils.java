/*
 * Moves files between local storage and a WebDAV server through the Sardine client: downloads go
 * into DOWN_PATH, uploads either PUT a local file directly or hand it to the upload manager, and
 * deletes remove a remote URL. Every method is static and takes a new client from
 * SardineFactory.begin(), so calls share no connection state. isDirectory is the common guard, and
 * it recognizes a directory only by a trailing slash, so destination folders must end in '/' and
 * file paths must not. Failures are logged and reported by returning null, or 0 for delete, rather
 * than by throwing.
 */
package com.elnenix.sskcloud.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.elnenix.sskcloud.upload.UploadService;

import de.ralrenor.sardine.Sardine;
import de.ralrenor.sardine.SardineFactory;
import de.ralrenor.sardine.UploadProgress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

public class WebdavUtils {
	
	/**
	 * Download target folder; its trailing separator lets DownFile append a bare file name to it.
	 */
	public static String DOWN_PATH = Environment.getExternalStorageDirectory()+"/AirCloud" + File.separator +
			"AirDown"+File.separator;
	/**
	 * Remote upload folder built from ConstantUtils.host; it ends in '/', so isDirectory treats it
	 * as a directory URL.
	 */
	public static String hostUpload = ConstantUtils.host +"upload/";
	
	private Context context;
	
	private FileUtils fileUtils = new FileUtils();
	
	/**
	 * Constructing an instance calls createPersonCloud on a new FileUtils; the static methods
	 * below never use an instance.
	 */
	public WebdavUtils() {
		super();
		fileUtils.createPersonCloud();
		
	}

	/**
	 * 判断字符串是否为目录(以/结尾)
	 * 
	 * @param path
	 * @return boolean
	 */
	public static boolean isDirectory(String path){
		// Null or empty input is not a directory, which also keeps charAt below from being called
		// with index -1.
		if(TextUtils.isEmpty(path)){
			return false;
		}
		//判断是否是文件夹目录
		int lastIndex = path.length()-1;
		// Only the last character decides: "dav/docs/" is a directory, "dav/docs" is not.
		char lastChar = path.charAt(lastIndex);
		if(lastChar == '/'){
			return true;
		}
		return false;
	}
	
	/**
	 * 下载文件到DOWN_PATH文件夹下面
	 * 
	 * @param urlPath	远程服务器上文件的url
	 * @param path	下载成功时返回的值
	 * @return String
	 * 		null表示失败，否则返回path
	 */
	public static String DownFile(String urlPath,String path){
		InputStream in = null;
		FileOutputStream out = null;
		// A URL ending in '/' names a folder, which cannot be streamed into one file, so null is
		// returned without contacting the server.
		if(isDirectory(urlPath) ){
			path = null;
		}else{
			try{
				//获取文件名称
				String fileName = FileUtils.getFileName(urlPath);
				
				//组装目标下载路径
				File dfile = new File(DOWN_PATH + fileName);
				
				// The remote stream is copied to DOWN_PATH plus the URL's file name;
				// FileOutputStream truncates any existing local file of that name.
				Sardine sardine =  SardineFactory.begin();
				 in = sardine.get(urlPath);
				 //创建目标文件
				 out = new FileOutputStream(dfile);
				 int bytesRead = 0;
				 //每次从远程服务器读取数据的大小
		         byte[] buffer = new byte[1024];
		         //写出目标文件
		         while ((bytesRead = in.read(buffer, 0, 1024)) != -1) {
		        	 // Only bytesRead bytes are written, so a short final read (say 300 of the
		        	 // 1024) copies no leftover buffer data.
		        	 out.write(buffer, 0, bytesRead);
		         }
			}catch (IOException e) {
				e.printStackTrace();
				// Any I/O failure while fetching or copying turns the result into null.
				path = null;
			}finally{
				try {
					if(null != in){
						in.close();
					}
					if(null != out){
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return path;
	}
	/**
	 * 在后台线程中检查上传目录是否存在，不存在则创建
	 * 
	 * @param hi
	 * @return 始终返回false
	 */
	public static boolean isUpLoad(String hi){
		// The existence check and folder creation run on a new thread, so the method returns
		// before either finishes and its false result says nothing about the server.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				   Sardine sardine = SardineFactory.begin();
				   boolean b = false;
					try {
						
						   System.out.println("-----b---hostUpload----->"+hostUpload);
						b = sardine.exists(hostUpload);
						System.out.println("-----b-------->"+b);
						   // The upload folder is created only when exists reports it missing; an
						   // IOException from either call is logged and the thread ends.
						   if(b == false){
							   sardine.createDirectory(hostUpload);
						   }
					} catch (IOException e) {
						e.printStackTrace();
						System.out.println("-----b--e------>"+e);
					}
			}
		}).start();
		return  false;
	}
	
	/**
	 * 上传文件的方法
	 */
	public static String UpLoadFile(String srcFileName,String destUrlPath){
		// Before any network call the source must not end in '/' and the destination must; the
		// upload is then one blocking PUT, returning destUrlPath on success and null on any
		// failure.
		FileOutputStream out = null;
		InputStream in = null;
		/**
		 * 判断文件类型：文件 or 文件路径
		 */
		if(isDirectory(srcFileName) ){
			System.out.println("the srcFileName is not file");
			return null;
		}
		//获取文件名称
		String fileName = FileUtils.getFileName(srcFileName);
		System.out.println("--------srcFileName---srcFileName--"+srcFileName);
		/**
		 * 判断远程目录的正确定
		 */
		if(!isDirectory(destUrlPath)){
			Log.e("UpLoadFile", "the destUrlPath is not direction:" + destUrlPath);
			return null;
		}
		try {
			    // The name is form-encoded before being appended, so "my file.txt" becomes
			    // "my+file.txt" in the URL; the three-argument overload turns that '+' into %20
			    // instead.
			    String efileName=URLEncoder.encode(fileName,"UTF-8");
			    //上传目标路径：
			    String upUrl = destUrlPath + efileName;
			    System.out.println("--------upUrl-----"+upUrl);
			    Sardine sardine = SardineFactory.begin();
			    
				// 读取本地文件  
				File file = new File(srcFileName);  
				                  
				// length() returns 0 for a missing file, but the exists check below returns null
				// before that size is used.
				long fileSize = file.length();  
				// An existing file is streamed as application/octet-stream with its known length;
				// the empty progress callback discards byte counts.
				if (file.exists()) {  
					//创建本地文件输入流  
				    in = new FileInputStream(file);// closed in finally
				    //上传文件到webDav上  
				    sardine.put(upUrl, in, "application/octet-stream", false, fileSize, new UploadProgress() {
				            @Override
				            public void getProgress(long alreadyUpload) {
				            }
						});
				} else {
					System.out.println("there is not exist file");
					return null;
				}
				
				  
			} catch (FileNotFoundException e) {
					                    
				// FileNotFoundException is caught before IOException because it is a subclass;
				// both lead to null.
				System.out.println("copyFile: file not found,");
				e.printStackTrace();
				return null;
				                    
			} catch (IOException e) {
				System.out.println("cIOException e----->"+e);
				return null;
			}finally{
				try {
					if(null != in){
						in.close();
					}
					if(null != out){
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// On success the destination folder is returned, not the full file URL.
			return destUrlPath;
	}
	/**
	 * 将上传任务交给上传管理器
	 * 
	 * @param context
	 * @return String
	 * 		null表示失败
	 */
	
	public static String UpLoadFile(String srcFileName,String destUrlPath,Context context){
		/**
		 * 判断文件类型：文件 or 文件路径
		 */
		if(isDirectory(srcFileName) ){
			System.out.println("the srcFileName is not file");
			return null;
		}
		//获取文件名称
		String fileName = FileUtils.getFileName(srcFileName);
		System.out.println("--------srcFileName---srcFileName--"+srcFileName);
		/**
		 * 判断远程目录的正确定
		 */
		if(!isDirectory(destUrlPath)){
			Log.e("UpLoadFile", "the destUrlPath is not direction:" + destUrlPath);
			return null;
		}
		try {
			    // For "my file.txt" encode gives "my+file.txt" and the replace gives
			    // "my%20file.txt"; a literal '+' in the name was already encoded as %2B, so the
			    // replace leaves it alone.
			    String efileName=URLEncoder.encode(fileName,"UTF-8").replace("+", "%20");// in a path a '+' stays a '+'
			    //上传目标路径：
			    String upUrl = destUrlPath + efileName;
			    System.out.println("--------upUrl-----"+upUrl);
			    
				// 读取本地文件  
				File file = new File(srcFileName);  
				                
				long fileSize = file.length();  
				if (file.exists()) {  
					// No transfer happens here: the source path, full target URL, plain name and
					// size are queued with the upload manager from the context, and destUrlPath is
					// returned once AddUpLoad returns.
					UploadService.getUploadManager(context).AddUpLoad(srcFileName,upUrl,fileName, fileSize);
				} else {
					System.out.println("there is not exist file");
					return null;
				}
			} catch (IOException e) {
				System.out.println("cIOException e----->"+e);
				return null;
			}
			return destUrlPath;
	}
	
	/**
	 * 删除文件
	 * @param destUrlPath
	 * @return 1 删除成功
	 *   0 删除失败
	 */
	public static int deleteFile(String destUrlPath){
		Sardine sardine = SardineFactory.begin();
		try {
			// Returns 1 when delete throws no IOException and 0 otherwise; the path is passed as
			// given, with no trailing-slash check.
			sardine.delete(destUrlPath);
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
		return 1;
	}
	
}
