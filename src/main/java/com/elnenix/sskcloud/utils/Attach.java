/*
 * Downloads one attachment over HTTP into the app's private files and opens it in whatever viewer
 * handles its type. openServerFile starts SubmitComAsyc, which shows a spinner and copies the
 * response body to a private file named "a." plus the URL's extension. On success it opens that
 * file through the app's FileProvider with a read grant. The name depends only on the extension,
 * so a later download with the same extension replaces the earlier file.
 */
package com.elnenix.sskcloud.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.elnenix.sskcloud.activity.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Attach {

	private String downloadUrl;
	private Context context;

	private String fileName;

	private static final String DIRECTPATH = "/data/data/com.cnmobi.aircloud.activity/files/";

	public Attach(Context context, String downloadUrl){
		this.context = context;
		this.downloadUrl = downloadUrl;
		fileName = "a." + getFileExtension(downloadUrl);
	}

	public void openServerFile() {
		SubmitComAsyc asyc = new SubmitComAsyc(context);
		asyc.execute();
	}

	/**
	 * Returns the body only for a 2xx status; any other status or a thrown error gives null.
	 */
	public static InputStream getInputStreamByUrl(String url) {
		HttpGet httpget = new HttpGet(url);
		HttpClient httpClient = new DefaultHttpClient();
		InputStream content = null;
		try {
			HttpResponse httpResponse = httpClient.execute(httpget);
			if (httpResponse.getStatusLine().getStatusCode() / 100 == 2)// an error page is no attachment
				content = httpResponse.getEntity().getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	class SubmitComAsyc extends AsyncTask<String, Void, String> {
		ProgressDialog pd;
		private Context context;

		public SubmitComAsyc(Context context) {
			this.context = context;
			pd = new ProgressDialog(context);
			pd.setMessage("loading..");
			pd.setIndeterminate(true);
			pd.setCancelable(true);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so no
			// viewer is started.
			pd.setButton("cancle", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SubmitComAsyc.this.cancel(true);
				}
			});
			pd.show();
		}

		@Override
		protected String doInBackground(String... arg) {
			String flag = "fail";
			InputStream is = null;
			OutputStream os = null;
			try {
				is = getInputStreamByUrl(downloadUrl);
				os = context.openFileOutput(fileName,
						context.MODE_PRIVATE);
				byte[] buf = new byte[1024];
				int len = -1;
				while ((len = is.read(buf)) != -1) {
					os.write(buf, 0, len);
				}
				os.flush();
				flag = "ok";
			} catch (Exception e) {
				flag = "fail";
				e.printStackTrace();
			}finally{
				try {
					if(is != null)
						is.close();
					if(os != null)
						os.close();
				} catch (IOException e) {
					
					e.printStackTrace();
				}
			}
			return flag;

		}

		@Override
		protected void onPostExecute(String value) {
			pd.dismiss();
			if (!"ok".equals(value)) {// nothing whole to show
				Toast.makeText(context, R.string.failure, Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			File file = context.getFileStreamPath(fileName);// where openFileOutput wrote it

			String type = "*/*";
			String extension = getFileExtension(downloadUrl);
			if (extension.equals("doc"))
				type = "application/msword";
			else if (extension.equals("xls"))
				type = "application/msexcel";
			else if (extension.equals("pdf"))
				type = "application/pdf";
			else if (extension.equals("tif"))
				type = "image/tiff";

			// The file stays private: the viewer reads it through the app's provider, with a grant.
			Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".files", file);
			intent.setDataAndType(uri, type);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(intent);
		}
	}

	/**
	 * Keeps the lowercased text after the last dot of the final path part, so "/x/Report.PDF"
	 * gives "pdf". With no dot, lastIndexOf is -1 and the whole name is kept, so "readme" stays
	 * "readme". Only a name ending in a dot, such as "file.", yields "dat".
	 */
	private String getFileExtension(String strFileName) {
		File myFile = new File(strFileName);
		String strFileExtension = myFile.getName();
		strFileExtension = strFileExtension.substring(
				strFileExtension.lastIndexOf(".") + 1).toLowerCase();
		if (strFileExtension.isEmpty()) {
			strFileExtension = "dat";
		}
		return strFileExtension;

	}

}
