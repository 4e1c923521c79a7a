/*
 * Holds app-wide state and constants as public statics that other classes read and assign
 * directly, with no accessors or locking here. It covers the device host URLs and WebDAV paths,
 * local and cloud browsing directories, remote-access credentials, music playback flags and
 * message codes, the P2P tunnel port, cache locations and sizes, and the registry of active
 * downloaders. Derived values are computed once at class load and do not follow later changes to
 * the fields they were built from.
 */
package com.elnenix.sskcloud.utils;

import android.content.Context;
import android.os.Environment;

import com.tutk.IOTC.P2pTunnelAgent;
import com.elnenix.sskcloud.download.Dao;
import com.elnenix.sskcloud.download.Downloader;
import com.elnenix.sskcloud.music.Music;

import de.ralrenor.sardine.DavResource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConstantUtils {
	public static Context context;
	public static boolean END = false;
	public static boolean CLOUDEND = false;
	public static String host = "http://192.168.1.1";
	public static String host1 = "http://192.168.1.1";
	public static final String RMT_ROOT_PATH = "/webdav/";
	public static final String ROOT_UPLOAD = "upload/";
	/**
	 * A literal, so reassigning host at runtime leaves this upload address unchanged.
	 */
	public static final String HOST_UPLOAD = "http://192.168.1.1/webdav/upload/";// 向服务器添加的目录
	public static String DOWN_SDPATH1;// 本地文件
	public static String SSIDConn;
	public static String MAC;
	public static boolean loginFirt = false;
	public static String PARENTDIR;
	public static String CURRENTDIR;
	public static int LOCAL = 1;
	public static int CLOUD = 1;
	public static String CLOUDCURRENTDIR;
	public static String CLOUDPARENTDIR;
	public static String LOCALMOVEDIR;
	public static String CLOUDMOVEDIR;
	public static int FILTERTYP = 4;
	public static boolean isFirst = true;
	public static Map<String, Downloader> tempdownloaders;

	public static String UPBROADRECEIVER = "up_broadreceiver";
	public static String DOWNBROADRECEIVER = "down_broadreceiver";
	public static Boolean IsRemoteAccess = false;
	public static String RemoteAceessUID = "";
	public static String RemoteAceessPssword = "";
	public static Boolean IsSaveUIDPassword = false;
	/**
	 * Ends with a separator so a decoded file name can be appended directly to form a local path.
	 */
	public static String DOWN_SDPATH = Environment.getExternalStorageDirectory()
			+ "/AirCloud" + File.separator + "AirDown" + File.separator;

	// 是否正在播放
	public static boolean musicIsPlaying = false;
	public static String curl;
	public static final String ACTION_PLAY = "com.cnmobi.aircloud.action.PLAY";
	public static final String ACTION_PAUSE = "com.cnmobi.aircloud.action.PAUSE";
	public static final String ACTION_NEXT = "com.cnmobi.aircloud.action.NEXT";
	public static final String ACTION_PRE = "com.cnmobi.aircloud.action.PRE";
	public static final String ACTION_ISPAUSE = "com.cnmobi.aircloud.action.ispause";
	public static final String ACTION_ISPLAYING = "com.cnmobi.aircloud.action.isplaying";
	public static final int PLAY_MSG = 1;
	public static final int PAUSE_MSG = 2;
	public static final int STOP_MSG = 3;
	public static final int CONTINUE_MSG = 4;
	public static final int PRIVIOUS_MSG = 5;
	public static final int NEXT_MSG = 6;
	public static final int PROGRESS_CHANGE = 7;

	public static final int PLAYING_MSG = 8;
	public static final int NOTIFI = 9;
	public static int localport = 8088;
	public static String P2P_HOSTURL = "http://127.0.0.1:" + localport;
	public static Dao dao;
	public static File file;
	public static String CACHE_PATH = Environment.getExternalStorageDirectory()
			+ "/AirCloud" + File.separator + "cache";

	/**
	 * Download threads append their URL-to-downloader maps while holding this list's monitor, and
	 * set tempdownloaders to the latest map inside the same block.
	 */
	public static ArrayList<HashMap<String, Downloader>> listdownloader = new ArrayList<HashMap<String, Downloader>>();

	public static ArrayList<Music> musicList = new ArrayList<Music>();
	/**
	 * RELATIVE_PATH is a compile-time constant, so its value is already available here even though
	 * it is declared below.
	 */
	public static final String DISKCACHEPATH = new StringBuilder(
			Environment.getExternalStorageDirectory().toString()).append(
			ConstantUtils.RELATIVE_PATH).toString();
	public static final String RELATIVE_PATH = "/AirCloud/ImageLoaderCache";
	/**
	 * 314572800 is 300 × 1024 × 1024 bytes; the memory size below is 50 × 1024 × 1024.
	 */
	public static final int DISKCACHESIZE = 314572800;// 硬盘缓存(300M)
	public static final int MEMORYCACHESIZE = 52428800; // 内存缓存(50M)
	public static ArrayList<DavResource> RESTEMPLIST;
	public static P2pTunnelAgent m_P2p;
}
