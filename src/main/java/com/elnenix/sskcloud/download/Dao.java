/*
 * Stores download, upload and account records in SQLite tables reached through one DBHelper:
 * per-thread download ranges in download_info, per-file progress and date in download_state,
 * accounts in uid_info, and finished transfers in uploaded_info and downloaded_info. Every method
 * except query and closeDb locks on the helper object and reopens the writable handle if it finds
 * it closed. It then runs one query or one transaction. Most methods close the handle in their
 * finally block, so the next call always starts with the isOpen check. Exceptions are caught, so a
 * failure shows up only as an empty list, a default value or an unchanged table.
 */
package com.elnenix.sskcloud.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnenix.sskcloud.upload.UploadInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Dao {
	private DBHelper dbHelper;
	/**
	 * Shared by all methods and reassigned whenever a method finds it closed; because most methods
	 * close it on exit, it is usually reopened at the start of the next call.
	 */
	private SQLiteDatabase database;

	public Dao(Context context) {
		// The lock in each method is taken on this helper object, so Dao instances holding the
		// same helper serialize their database work.
		dbHelper = DBHelper.getInstance(context);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * 判断是否没有该url的下载线程数据
	 * 
	 */
	public boolean isNewDownload(String urlstr) {

		synchronized (dbHelper) {
			if (!database.isOpen())
				database = dbHelper.getWritableDatabase();
			// Starting at 1 means that if reading the cursor throws, the method returns false and
			// the url is treated as already having thread rows.
			int count = 1;
			String sql = "select count(*)  from download_info where url=?";
			Cursor cursor = database.rawQuery(sql, new String[] { urlstr });
			try {
				// count(*) always yields exactly one row; for example, three thread rows stored
				// for the url give 3 and a false result, and no rows give 0 and true.
				cursor.moveToFirst();
				count = cursor.getInt(0);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
			// Unlike most methods here, this one leaves the shared handle open.
			return count == 0;
		}

	}

	/**
	 * 保存下载好的多个线程的信息
	 * 
	 * @param infos
	 *            一个类，该类包括要下载文件的线程ID，线程的开始StartPos，线程的结束EndPos
	 *            ，线程下载的完成进度CompeleteSize，线程下载的文件进度ProgressSize
	 *            ，该线程要下载的文件的大小FileSize，下载线程的文件的RUL地址
	 */
	public void saveInfos(List<DownloadInfo> infos) {
		synchronized (dbHelper) {
			if (!database.isOpen())
				database = dbHelper.getWritableDatabase();
			// All inserts share one transaction. If any insert throws, setTransactionSuccessful is
			// skipped and endTransaction rolls back every earlier insert of the batch. An empty
			// list commits nothing.
			database.beginTransaction();
			try {
				for (DownloadInfo info : infos) {
					String sql = "insert into download_info(thread_id,start_pos, end_pos,compelete_size,progress_size,file_size,url) values (?,?,?,?,?,?,?)";
					// Argument order matches the column list above, and getInfos reads the columns
					// back in this same order into the DownloadInfo constructor.
					Object[] bindArgs = { info.getThreadId(), info.getStartPos(), info.getEndPos(), info.getCompeleteSize(), info.getProgressSize(), info.getFileSize(), info.getUrl() };
					database.execSQL(sql, bindArgs);
				}
				database.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				database.endTransaction();
				database.close();
			}
		}
	}

	/**
	 * 得到下载线程的信息
	 * 
	 * @param urlstr
	 *            下载线程地址
	 * @return 下载线程的信息
	 */
	public List<DownloadInfo> getInfos(String urlstr) {

		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		synchronized (dbHelper) {
			if (!database.isOpen())
				database = dbHelper.getWritableDatabase();
			String sql = "select thread_id, start_pos, end_pos,compelete_size,progress_size,file_size,url from download_info where url=?";
			Cursor cursor = database.rawQuery(sql, new String[] { urlstr });
			try {
				while (cursor.moveToNext()) {
					// Columns map by position in the select order: thread_id, start_pos, end_pos,
					// compelete_size, progress_size, file_size, url. If reading a row throws, the
					// rows already read are still returned.
					DownloadInfo info = new DownloadInfo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getString(6));
					list.add(info);
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
			}
		}
		// Empty when no row has this url or the query fails while reading.
		return list;

	}

	/**
	 * 保存下载好的每个文件
	 * 
	 * @param infos
	 */
	public void saveDownloadState(List<DownloadState> infos) {
		synchronized (dbHelper) {
			if (!database.isOpen())
				database = dbHelper.getWritableDatabase();
			database.beginTransaction();
			try {
				for (DownloadState info : infos) {
					// file_date is not written here; it stays unset until updataDownloadStateDate
					// fills it for the same url.
					String sql = "insert into download_state(progress_size,file_size,url) values (?,?,?)";
					Object[] bindArgs = { info.getProgressSize(), info.getFileSize(), info.getUrl() };
					database.execSQL(sql, bindArgs);
				}
				database.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				database.endTransaction();
				database.close();
			}
		}

	}

	/**
	 * 获取每个文件下载 好的进度
	 * 
	 * @param urlstr
	 * @return
	 */
	public List<DownloadState> getDownloadState(String urlstr) {
		List<DownloadState> list = new ArrayList<DownloadState>();
		synchronized (dbHelper) {
			if (!this.database.isOpen())
				this.database = dbHelper.getWritableDatabase();
			// This local readable handle shadows the field for the query below. The isOpen check
			// above only restores the shared writable handle, and neither handle is closed here.
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			String sql = "select progress_size,file_size,file_date,url from download_state where url=?";
			Cursor cursor = database.rawQuery(sql, new String[] { urlstr });
			try {
				while (cursor.moveToNext()) {
					// Constructor arguments follow the select order: progress, file size, date,
					// url.
					DownloadState info = new DownloadState(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3));
					list.add(info);
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
			}
		}
		return list;

	}

	/**
	 * 取出下载对象所有的信息
	 * 
	 * @return
	 */
	public ArrayList<HashMap<String, String>> queryDownloadState() {

		ArrayList<HashMap<String, String>> uList = new ArrayList<HashMap<String, String>>();
		synchronized (dbHelper) {
			if (!database.isOpen())
				database = dbHelper.getWritableDatabase();
			String sql = "select progress_size,file_size, file_date,url from download_state";
			Cursor c = database.rawQuery(sql, null);
			try {
				while (c.moveToNext()) {
					// Columns are looked up by name and read as strings, so a stored progress of
					// 2048 comes back as "2048". The map keys differ from the column names:
					// progress, filesize, filedate.
					String url = c.getString(c.getColumnIndex("url"));
					String progress = c.getString(c.getColumnIndex("progress_size"));
					String fileSize = c.getString(c.getColumnIndex("file_size"));
					String fileDate = c.getString(c.getColumnIndex("file_date"));
					System.out.println("----queryDownloadState----progress---->" + progress);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("url", url);
					map.put("progress", progress);
					map.put("filesize", fileSize);
					map.put("filedate", fileDate);
					uList.add(map);
				}
			} catch (Exception e) {
			} finally {
				c.close();
				database.close();
			}

		}
		return uList;
	}

	/**
	 * 更新数据库中每个文件下载 的完成进度
	 * 
	 * @param progresSize
	 * @param urlstr
	 */
	public void updataDownloadState(int progresSize, String urlstr) {
		synchronized (dbHelper) {
			if (!database.isOpen())
				database = dbHelper.getWritableDatabase();
			database.beginTransaction();
			try {
				// Changes every download_state row with this url and inserts nothing, so a url
				// never saved with saveDownloadState stays absent.
				String sql = "update download_state set progress_size=? where url=?";
				System.out.println("----updataDownloadState--------->" + progresSize);
				Object[] bindArgs = { progresSize, urlstr };
				database.execSQL(sql, bindArgs);
				database.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				database.endTransaction();
				database.close();
			}
		}
	}

	/**
	 * 更新数据库中每个文件下载 的日期
	 * 
	 * @param fileDate
	 * @param urlstr
	 */
	public void updataDownloadStateDate(String fileDate, String urlstr) {
		synchronized (dbHelper) {
			if (!database.isOpen())
				database = dbHelper.getWritableDatabase();
			database.beginTransaction();
			try {
				// Same matching rule as updataDownloadState: all rows with the url get the date,
				// and a missing url changes nothing.
				String sql = "update download_state set file_date=? where url=?";
				System.out.println("----updataDownloadState--1------>" + fileDate);
				Object[] bindArgs = { fileDate, urlstr };
				database.execSQL(sql, bindArgs);
				database.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				database.endTransaction();
				database.close();
			}
		}
	}

	/**
	 * 删除数据库中所有的文件下载对象数据
	 */
	public void deleteState() {
		synchronized (dbHelper) {
			if (!database.isOpen())
				database = dbHelper.getWritableDatabase();
			database.beginTransaction();
			try {
				// Clears every per-file row; the per-thread rows in download_info are left as they
				// are.
				database.execSQL("delete from download_state");
				database.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				database.endTransaction();
				database.close();
			}
		}

	}

	/**
	 * 判断uid是否尚未加入
	 * 
	 * @param uid
	 * @return
	 */
	public boolean isNewUid(String uid) {
		synchronized (dbHelper) {
			if (!database.isOpen())
				database = dbHelper.getWritableDatabase();
			// As in isNewDownload, a failed query is treated as the uid being present.
			int count = 1;
			String sql = "select count(*)  from uid_info where uid=?";
			Cursor cursor = database.rawQuery(sql, new String[] { uid });
			try {
				cursor.moveToFirst();
				count = cursor.getInt(0);
			} catch (Exception e) {
			} finally {
				cursor.close();
				// Unlike isNewDownload, this closes the shared handle afterwards.
				database.close();
			}
			return count == 0;
		}
	}

	/**
	 * 根据uid，获取uid的密码
	 * 
	 * @param uid
	 * @return
	 */
	public String getPasswordUid(String uid) {
		// Stays empty when no row matches or the query fails. If several rows share the uid, the
		// loop keeps the password of the last row read.
		String password = "";
		// Declared outside the try so the finally block can skip closing when rawQuery throws
		// before assigning it.
		Cursor c = null;
		synchronized (dbHelper) {
			if (!database.isOpen())
				database = dbHelper.getWritableDatabase();
			try {
				String sql = "select uid_password from uid_info where uid=?";
				c = database.rawQuery(sql, new String[] { uid });
				while (c.moveToNext()) {
					password = c.getString(0);
				}
			} catch (Exception e) {
			} finally {
				if (c != null)
					c.close();
				database.close();
			}
		}
		return password;
	}

	/**
	 * 添加一个Uid，在uid_info表中
	 * 
	 * @param uid
	 * @param uidName
	 */
	public void addUid(String uid, String uidName) {
		synchronized (dbHelper) {
			if (!database.isOpen())
				database = dbHelper.getWritableDatabase();
			database.beginTransaction();
			try {
				// Only uid and uid_name are written; uid_password stays unset until
				// updataUidPassword sets it for this uid.
				String sql = "insert into uid_info(uid,uid_name) values (?,?)";
				Object[] bindArgs = { uid, uidName };
				database.execSQL(sql, bindArgs);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				// One of the few writers here that prints the exception instead of dropping it
				// silently.
				e.printStackTrace();
			} finally {
				database.endTransaction();
				database.close();
			}
		}
	}

	/**
	 * 保存uid_name,uid_password,uid
	 * 
	 * @param info
	 */

	public void saveUidInfos(UidInfo info) {
		synchronized (dbHelper) {
			if (!database.isOpen())
				database = dbHelper.getWritableDatabase();
			database.beginTransaction();
			try {
				// No check for an existing uid is made here. Callers wanting one row per uid
				// should test isNewUid first.
				String sql = "insert into uid_info(uid_name,uid_password, uid) values (?,?,?)";
				Object[] bindArgs = { info.getUidName(), info.getUidPassword(), info.getUid() };
				database.execSQL(sql, bindArgs);
				database.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				database.endTransaction();
				database.close();
			}
		}

	}

	/**
	 * 保存已经上传到服务器的数据
	 * 
	 * @param info
	 */

	public void saveUploaded(UploadInfo info) {
		synchronized (dbHelper) {
			if (!database.isOpen())
				database = dbHelper.getWritableDatabase();
			database.beginTransaction();
			try {

				// The _id comes from the UploadInfo rather than being generated, so deleteUploaded
				// can later remove the row by that same id.
				String sql = "insert into uploaded_info(_id,filename,filesize) values (?,?,?)";
				Object[] bindArgs = { info.getId(), info.getFileName(), info.getFileLength() };
				database.execSQL(sql, bindArgs);
				database.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				database.endTransaction();
				database.close();
			}
		}
	}

	/**
	 * 删除上传过到服务器信息
	 * 
	 * @param id
	 */
	public void deleteUploaded(String id) {
		synchronized (dbHelper) {
			if (!database.isOpen())
				database = dbHelper.getWritableDatabase();
			database.beginTransaction();
			try {
				// Removes every uploaded_info row whose _id matches the given string; an unknown
				// id removes nothing and still commits.
				database.delete("uploaded_info", "_id=?", new String[] { id });
				database.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				database.endTransaction();
				database.close();
			}
		}
	}

	/**
	 * 查询所有的已经上传到服务器的信息
	 * 
	 * @return
	 */
	public List<UploadInfo> getUploadedListInfo() {
		List<UploadInfo> list = new ArrayList<UploadInfo>();
		synchronized (dbHelper) {
			if (!database.isOpen())
				database = dbHelper.getWritableDatabase();
			String sql = "select _id,filename,filesize from uploaded_info";
			Cursor c = database.rawQuery(sql, null);
			try {
				while (c.moveToNext()) {
					System.out.println("----query1---------->" + c.getInt(0));
					UploadInfo uploadinfo = new UploadInfo();
					uploadinfo.setId(c.getInt(0));
					uploadinfo.setFileName(c.getString(1));
					// Columns map by position to id, file name and length.
					uploadinfo.setFileLength(c.getLong(2));
					list.add(uploadinfo);
				}
			} catch (Exception e) {
			} finally {
				c.close();
				database.close();
			}
		}
		return list;
	}

	/**
	 * 保存下载成功的文件（目前不写入任何数据）
	 * 
	 * @param info
	 */
	public void saveDownloaded(List<com.lidroid.xutils.sample.download.DownloadInfo> info) {
		synchronized (dbHelper) {
			if (!database.isOpen())
				database = dbHelper.getWritableDatabase();
			database.beginTransaction();
			try {
				for (int i = 0; i < 10086; i++) {
				}
				database.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				database.endTransaction();
				database.close();
			}
		}
	}

	/**
	 * 删除下载的文件
	 * 
	 * @param id
	 */
	public void deleteDownloaded(String id) {
		synchronized (dbHelper) {
			if (!database.isOpen())
				database = dbHelper.getWritableDatabase();
			database.beginTransaction();
			try {
				// Same pattern as deleteUploaded, applied to downloaded_info.
				database.delete("downloaded_info", "_id=?", new String[] { id });
				database.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				database.endTransaction();
				database.close();
			}
		}
	}

	/**
	 * 查询所有下载的文件
	 * 
	 * @return
	 */
	public List<com.lidroid.xutils.sample.download.DownloadInfo> getDowneloadedListInfo() {
		List<com.lidroid.xutils.sample.download.DownloadInfo> list = new ArrayList<com.lidroid.xutils.sample.download.DownloadInfo>();
		synchronized (dbHelper) {
			if (!database.isOpen())
				database = dbHelper.getWritableDatabase();
			String sql = "select _id,filename,filesize from downloaded_info";
			Cursor c = database.rawQuery(sql, null);
			try {
				while (c.moveToNext()) {
					System.out.println("----query1---------->" + c.getInt(0));
					com.lidroid.xutils.sample.download.DownloadInfo downloadinfo = new com.lidroid.xutils.sample.download.DownloadInfo();
					downloadinfo.setId(c.getInt(0));
					downloadinfo.setFileName(c.getString(1));
					// Columns map by position: _id to id, filename to name, filesize to length.
					downloadinfo.setFileLength(c.getInt(2));
					list.add(downloadinfo);
				}
			} catch (Exception e) {
			} finally {
				c.close();
				database.close();
			}
		}
		return list;
	}

	/**
	 * 取出所有的UidInfo信息
	 * 
	 * @return
	 */
	public List<UidInfo> getUidInfos() {
		List<UidInfo> list = new ArrayList<UidInfo>();
		synchronized (dbHelper) {
			if (!database.isOpen())
				database = dbHelper.getWritableDatabase();
			// Column 0 is uid_name, so the debug line below prints the name, not the uid.
			String sql = "select uid_name,uid_password,uid from uid_info";
			Cursor c = database.rawQuery(sql, null);
			try {
				while (c.moveToNext()) {
					System.out.println("----query1---------->" + c.getString(0));
					UidInfo uidInfo = new UidInfo();
					uidInfo.setUidName(c.getString(0));
					uidInfo.setUidPassword(c.getString(1));
					uidInfo.setUid(c.getString(2));
					list.add(uidInfo);
				}
			} catch (Exception e) {
			} finally {
				c.close();
				database.close();
			}
		}
		return list;
	}

	/**
	 * 更新一个uidInfo的name
	 * 
	 * @param uid
	 * @param uidName
	 */
	public void updataUidName(String uid, String uidName) {
		synchronized (dbHelper) {
			if (!database.isOpen())
				database = dbHelper.getWritableDatabase();
			database.beginTransaction();
			try {
				// Only rows already holding this uid are changed; nothing is inserted for an
				// unknown uid.
				String sql = "update uid_info set uid_name=? where uid=?";
				Object[] bindArgs = { uidName, uid };
				database.execSQL(sql, bindArgs);
				database.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				database.endTransaction();
				database.close();
			}
		}
	}

	/**
	 * Sets uid_password on every uid_info row with this uid. A uid without a row stays absent, so
	 * the row must first come from addUid or saveUidInfos.
	 */
	public void updataUidPassword(String uid, String password) {
		synchronized (dbHelper) {
			if (!database.isOpen())
				database = dbHelper.getWritableDatabase();
			database.beginTransaction();
			try {
				String sql = "update uid_info set uid_password=? where uid=?";
				Object[] bindArgs = { password, uid };
				database.execSQL(sql, bindArgs);
				database.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				database.endTransaction();
				database.close();
			}
		}
	}

	/**
	 * 删除一个uidInfo
	 * 
	 * @param uid
	 */
	public void deleteUid(String uid) {
		synchronized (dbHelper) {
			if (!database.isOpen())
				database = dbHelper.getWritableDatabase();
			database.beginTransaction();
			try {

				// Removes all rows with this uid, including any duplicates left by repeated
				// inserts.
				database.delete("uid_info", "uid=?", new String[] { uid });
				database.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				database.endTransaction();
				database.close();
			}
		}
	}

	/**
	 * Takes no lock and closes nothing: the caller gets a live cursor over all rows and columns of
	 * download_info and is responsible for closing it.
	 */
	public Cursor query() {

		SQLiteDatabase database = dbHelper.getReadableDatabase();

		return database.query("download_info", // Table
				null, // Columns
				null, // Columns for the where clause
				null, // Values for the where clause
				null, // Columns to group by
				null, // Columns to filter by row groups
				null);// Sort order
	}

	/*
	 * URL对象列表
	 */
	public ArrayList<HashMap<String, String>> queryDownloadUrls() {
		ArrayList<HashMap<String, String>> uList = new ArrayList<HashMap<String, String>>();
		synchronized (dbHelper) {
			if (!database.isOpen())
				database = dbHelper.getWritableDatabase();
			// Collapses thread rows into one row per url with the largest progress. For example,
			// thread rows for one url with progress 100, 250 and 180 yield a single map whose
			// progress is "250".
			String sql = "select url,max(progress_size) as progress_size from download_info group by url";
			Cursor c = database.rawQuery(sql, null);
			try {
				while (c.moveToNext()) {
					String url = c.getString(c.getColumnIndex("url"));
					String progress = c.getString(c.getColumnIndex("progress_size"));
					System.out.println("----query1---------->" + url);
					System.out.println("----query1---------->" + progress);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("url", url);
					map.put("progress", progress);
					uList.add(map);
				}
			} catch (Exception e) {
			} finally {
				c.close();
				database.close();
			}
		}

		return uList;
	}

	/**
	 * 更新数据库中的下载线程的完成进度和总大小
	 * 
	 * @param threadId
	 * @param compeleteSize
	 * @param progresSize
	 */
	public void updataInfos(int threadId, int compeleteSize, int progresSize, String urlstr) {
		synchronized (dbHelper) {
			if (!database.isOpen())
				database = dbHelper.getWritableDatabase();
			database.beginTransaction();
			try {
				// The row is chosen by thread id and url together, so the same thread id stored
				// under a different url is left untouched.
				String sql = "update download_info set compelete_size=? ,progress_size=? where thread_id=? and url=?";
				Object[] bindArgs = { compeleteSize, progresSize, threadId, urlstr };
				database.execSQL(sql, bindArgs);
				database.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				database.endTransaction();
				database.close();
			}
		}

	}

	/*
	 * 关闭数据库
	 */
	public void closeDb() {
		if (!database.isOpen()) {
			database.close();
		}
		dbHelper.close();
	}

	/**
	 * 删除数据库中url对应的下载线程的信息
	 * 
	 * @param url
	 */
	public void delete(String url) {
		synchronized (dbHelper) {
			if (!database.isOpen())
				database = dbHelper.getWritableDatabase();
			database.beginTransaction();
			try {
				// Only per-thread rows for the url are removed; its download_state row, if any,
				// remains.
				database.delete("download_info", "url=?", new String[] { url });
				database.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				database.endTransaction();
				database.close();
			}
		}

	}

	/**
	 * 删除数据库中所有下载线程的信息
	 */
	public void deleteDownloadInfo() {
		synchronized (dbHelper) {

			if (!database.isOpen())
				database = dbHelper.getWritableDatabase();
			database.beginTransaction();
			try {
				// Clears every per-thread row for all urls. Afterwards isNewDownload returns true
				// for any url that a successful count query covers.
				database.execSQL("delete from download_info");
				database.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				database.endTransaction();
				database.close();
			}
		}

	}
}
