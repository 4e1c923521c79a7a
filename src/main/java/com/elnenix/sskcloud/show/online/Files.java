/*
 * Caches downloaded bytes as files in an AirCloud/cache folder on external storage. Each file is
 * named by passing its URL or key through MyHash.mixHashStr, and every method hashes the same way,
 * so a given URL always maps to one path. A save needs the folder to exist already, or creating
 * the file throws IOException; mkdir creates the folder when it is absent.
 */
package com.elnenix.sskcloud.show.online;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;

public class Files {

	private static String sd_card = Environment.getExternalStorageDirectory() + "/";
	private static String path = "AirCloud" + File.separator + "cache" + File.separator;

	public static void mkdir(Context context) {
		File file = new File(sd_card + path);
		if (!file.exists())
			file.mkdir();
	}

	public static void saveImage(String url, byte[] data) throws IOException {
		String filename = MyHash.mixHashStr(url);
		saveData(sd_card + path, filename, data);
	}

	/**
	 * Returns null rather than a File when nothing is cached under this key.
	 */
	public static File getFile(String filename) {
		filename = MyHash.mixHashStr(filename);
		File file = new File(sd_card + path + filename);
		if (!file.exists())
			file = null;
		return file;
	}

	public static byte[] readImage(String filename) throws IOException {
		filename = MyHash.mixHashStr(filename);
		return readData(sd_card + path, filename);
	}

	private static byte[] readData(String path, String name) throws IOException {
		String paths = path + name;
		File file = new File(paths);
		if (file.exists()) {
			InputStream inputstream = new FileInputStream(file);
			// Starts at 1024 bytes and grows as chunks are appended; a 3000-byte file arrives as
			// reads of 1024, 1024 and 952.
			ByteArrayBuffer buffer = new ByteArrayBuffer(1024);
			byte[] tmp = new byte[1024];
			int len = 0;
			while ((len = inputstream.read(tmp)) != -1) {
				buffer.append(tmp, 0, len);
			}
			inputstream.close();
			return buffer.toByteArray();
		}
		// A cache miss gives null, not an empty array.
		return null;
	}

	private static void saveData(String path, String name, byte[] data) throws IOException {
		File file = new File(path + name);
		if (!file.exists())
			file.createNewFile();

		// Opening the stream truncates any earlier copy, so saving again replaces the file instead
		// of appending to it.
		FileOutputStream outstream = new FileOutputStream(file);
		outstream.write(data);
		outstream.close();
	}

	public static boolean compare(String url) {
		String filename = MyHash.mixHashStr(url);
		String paths = sd_card + path + filename;
		File file = new File(paths);

		return file.exists();
	}
}
