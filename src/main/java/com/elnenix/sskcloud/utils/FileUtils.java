/*
 * Static helpers built around file names and paths. Extension tests lower-case the name and match
 * a list of suffixes. getMimeType tries Android's MimeTypeMap first, then those tests, and its
 * result drives both the view intents and the share intent. Path helpers strip trailing slashes
 * before splitting, so folders and URLs split like files. Moves try a rename first and only copy
 * and delete when it fails.
 */
package com.elnenix.sskcloud.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * App folders, local file operations, file type tests by extension and opening/sharing files.
 */
public class FileUtils {

	public FileUtils() {
	}

	/** <ext>/AirCloud and its download folder. */
	public void createPersonCloud() {
		createDirs(ConstantUtils.DOWN_SDPATH);
	}

	public void createImageCache() {
		createDirs(ConstantUtils.DISKCACHEPATH);
	}

	/** Share downloads land here; deleted again at exit. */
	public void createCache() {
		createDirs(ConstantUtils.CACHE_PATH);
	}

	public static boolean createDirs(String path) {
		File dir = new File(path);
		// True when the folder already exists or mkdirs made it; false if the path is a plain file
		// or creation failed.
		return dir.isDirectory() || dir.mkdirs();
	}

	public static void toastMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * "http://" + the Wi-Fi DHCP gateway (the box); Wi-Fi is switched on if it is off. "" when there is
	 * no gateway (not on Wi-Fi).
	 */
	public static String getWifiWay(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (!wifi.isWifiEnabled()) {
			// Turning Wi-Fi on is a side effect; the code does not wait for a connection, so a
			// first call can still return "".
			wifi.setWifiEnabled(true);
		}
		int gateway = wifi.getDhcpInfo() == null ? 0 : wifi.getDhcpInfo().gateway;
		if (gateway == 0) {
			return "";
		}
		return "http://" + Formatter.formatIpAddress(gateway);
	}

	/** Parent of a local path or URL, without trailing "/": "http://gw/webdav/" gives "http://gw". */
	public static String getParentDir(String path) {
		String p = trimSlash(path);
		int i = p.lastIndexOf('/');
		// i > 0 keeps a path whose only slash is the leading one, such as "/x", as it is, rather
		// than returning an empty string.
		return i > 0 ? p.substring(0, i) : p;
	}

	/** Last segment of a path or URL (a folder's trailing "/" ignored), still URL-encoded for hrefs. */
	public static String getFileName(String path) {
		String p = trimSlash(path);
		return p.substring(p.lastIndexOf('/') + 1);
	}

	private static String trimSlash(String path) {
		String p = path;
		// length > 1 leaves a lone "/" untouched; "a//" becomes "a".
		while (p.length() > 1 && p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		return p;
	}

	private static boolean hasExt(String name, String... exts) {
		if (name == null) {
			return false;
		}
		String n = name.toLowerCase();
		for (String e : exts) {
			// Matching "." plus the extension after lower-casing makes "A.JPG" match and "xjpg"
			// not.
			if (n.endsWith("." + e)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isPicture(String name) {
		return hasExt(name, "jpg", "jpeg", "png", "gif", "bmp", "webp");
	}

	/** Video. */
	public static boolean isMedia(String name) {
		return hasExt(name, "mp4", "3gp", "avi", "rmvb", "rm", "mkv", "flv", "wmv", "mov", "mpg", "mpeg", "ts", "m4v");
	}

	public static boolean isMusic(String name) {
		return hasExt(name, "mp3", "wav", "wma", "aac", "ogg", "flac", "ape", "m4a", "amr", "mid");
	}

	/** Word documents. */
	public static boolean isText(String name) {
		return hasExt(name, "doc", "docx");
	}

	public static boolean isXls(String name) {
		return hasExt(name, "xls", "xlsx");
	}

	public static boolean isPpt(String name) {
		return hasExt(name, "ppt", "pptx");
	}

	public static boolean isZip(String name) {
		return hasExt(name, "zip", "7z", "gz", "tar");
	}

	public static boolean isPdf(String name) {
		return hasExt(name, "pdf");
	}

	public static boolean isTxt(String name) {
		return hasExt(name, "txt");
	}

	public static boolean isApk(String name) {
		return hasExt(name, "apk");
	}

	public static boolean isRar(String name) {
		return hasExt(name, "rar");
	}

	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Binary steps: below 1024 bytes there are no decimals, e.g. 512 gives "512B"; 1536 gives
		// "1.50KB". 1048576 and 1073741824 are 1024 squared and cubed. The decimal mark follows
		// the default locale.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1073741824) {
			return df.format(size / 1048576.0) + "MB";
		}
		return df.format(size / 1073741824.0) + "GB";
	}

	/** Date part of a "yyyy-MM-dd HH:mm:ss" time stamp. */
	public static String getYMDformat(String date) {
		return reformat(date, "yyyy-MM-dd");
	}

	/** Hour and minute of a "yyyy-MM-dd HH:mm:ss" time stamp. */
	public static String getHMformat(String date) {
		return reformat(date, "HH:mm");
	}

	private static String reformat(String date, String pattern) {
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
			return new SimpleDateFormat(pattern).format(d);
		} catch (Exception e) {
			// Unparseable input is returned unchanged, and null as an empty string, so callers
			// always get text to show.
			return date == null ? "" : date;
		}
	}

	/** Deletes a file, or a folder with everything in it. */
	public static void delFolder(String path) {
		// Contents first, because File.delete only removes an empty folder; for a plain file
		// listFiles gives null, delAllFile does nothing and the file itself is deleted.
		delAllFile(path);
		new File(path).delete();
	}

	/** Deletes what a folder holds, keeping the folder. */
	public static void delAllFile(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				delFolder(f.getPath());
			} else {
				f.delete();
			}
		}
	}

	public static void moveFile(String oldPath, String newPath) throws IOException {
		File src = new File(oldPath);
		File dst = new File(newPath);
		// renameTo can fail, for example across storage volumes; then the bytes are copied and the
		// source deleted, and a failed copy throws before the source is touched.
		if (src.renameTo(dst)) {
			return;
		}
		copyFile(src, dst);
		src.delete();
	}

	public static void moveFolder(String oldPath, String newPath) throws IOException {
		File src = new File(oldPath);
		// Adding "/" to both sides keeps "/a/bc" from counting as inside "/a/b", while "/a/b/c"
		// does.
		if ((newPath + "/").startsWith(src.getPath() + "/")) {
			throw new IOException("cannot move a folder into itself: " + newPath);
		}
		if (src.renameTo(new File(newPath))) {
			return;
		}
		// Fallback: rebuild the tree at newPath child by child, then delete the emptied source;
		// that delete fails quietly if anything was left behind.
		createDirs(newPath);
		File[] files = src.listFiles();
		if (files != null) {
			for (File f : files) {
				String to = newPath + File.separator + f.getName();
				if (f.isDirectory()) {
					moveFolder(f.getPath(), to);
				} else {
					moveFile(f.getPath(), to);
				}
			}
		}
		src.delete();
	}

	private static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			// Nested try blocks close the output and then the input, even when reading or writing
			// throws.
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	private static String getMimeType(String name) {
		String ext = MimeTypeMap.getFileExtensionFromUrl(name);
		// The extension is lower-cased for the lookup; one the map does not know falls through to
		// the app's own type lists.
		String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
		if (type != null) {
			return type;
		} else if (isMedia(name)) {
			return "video/*";
		} else if (isMusic(name)) {
			return "audio/*";
		} else if (isPicture(name)) {
			return "image/*";
		} else if (isTxt(name)) {
			return "text/plain";
		}
		return "*/*";
	}

	private static void view(Context context, Uri uri, String name) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed when context is not an Activity, where startActivity without a new task throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, getMimeType(name));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// With no app for the type, the error is only logged and the user gets no message.
			e.printStackTrace();
		}
	}

	/** Remote media URL handed to an outside player. */
	public static void openFile(String url, Context context) {
		// The URL doubles as the name, so the extension at its end picks the type.
		view(context, Uri.parse(url), url);
	}

	/** Any other remote file, by its URL. */
	public static void openOther(String url, Context context) {
		view(context, Uri.parse(url), url);
	}

	/** Local file, with the app chosen by its type. */
	public static void openLocalFile(File file, Context context) {
		view(context, Uri.fromFile(file), file.getName());
	}

	public static void shareFile(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(getMimeType(file.getName()));
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		// Opens a chooser titled with the file name, so the user picks the target app each time.
		context.startActivity(Intent.createChooser(intent, file.getName()));
	}
}
