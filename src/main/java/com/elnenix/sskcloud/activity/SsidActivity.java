/*
 * Lists the wireless networks a device reports and joins one with a password the user types. On
 * creation a progress dialog is shown and SsidScanTask calls sardine.ssidScan on
 * ConstantUtils.host, parses the reply with PullXML into a list of names and binds it to the list
 * view through SsidAdapter. Tapping a name opens a password dialog. Confirming starts a thread
 * that calls ssidConn, reads the "Status" response header through the shared map and posts a flag
 * to mhandler, which shows a success or failure toast on the main thread. The fields ssidString,
 * s_editeText and map are written by the click handlers and read by that thread.
 */
package com.elnenix.sskcloud.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.elnenix.sskcloud.adapter.SsidAdapter;
import com.elnenix.sskcloud.listener.BackListener;
import com.elnenix.sskcloud.utils.ConstantUtils;
import com.elnenix.sskcloud.utils.PullXML;

import de.ralrenor.sardine.Sardine;
import de.ralrenor.sardine.SardineFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class SsidActivity extends Activity {


	private ImageView back;
	private Sardine sardine;
	private Header[] headers;
	private ListView listView;
	private ProgressDialog progressDialog;
	private String s_editeText;
	private String ssidString;
	/**
	 * Holds the header name to value pairs of the latest connect reply; only the "Status" entry is
	 * read.
	 */
	HashMap<String, String> map;
	private EditText passwordEdit;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ssid);
		back = (ImageView)findViewById(R.id.backid);
		back.setOnClickListener(new BackListener(this)); 	
		map = new HashMap<String, String>();
		listView = (ListView)findViewById(R.id.hotspot_ssid_listviewid);
		// A single client is shared by the scan task and every connect thread of this activity.
		sardine = SardineFactory.begin();	
		// Shown before the scan starts and dismissed in SsidScanTask.onPostExecute, so it blocks
		// the screen until the scan returns or fails.
		progressDialog = ProgressDialog.show(SsidActivity.this,getResources().getString(R.string.ssid_tishi),getResources().getString(R.string.ssid_saomiao)+"...");
		new SsidScanTask().execute(null, null, null);	
	}
	
	/**
	 * Sends a connect request and stores the reply headers in the activity's headers field,
	 * logging each one; it posts no result to the UI.
	 */
	class SsidConnAsyncTask extends AsyncTask<Object, Object, Object>{
		private String ssid;
		private String password;
		public SsidConnAsyncTask(String ssid,String password){
			this.ssid = ssid;
			this.password = password;
		}
		@Override
		protected Object doInBackground(Object... params) {
			try {
				headers = sardine.ssidConn(ConstantUtils.host,ssid,password);
				if (headers!=null) {
					for (int i = 0; i < headers.length; i++) {					
						System.out.println("-SsidConnAsyncTask---headers------------->"+headers[i].getName()+"------>"+headers[i].getValue());
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}
	}

	class SsidScanTask extends AsyncTask<Object, Object, Object>{
		/**
		 * Stays null when ssidScan or the parser throws IOException, which makes onPostExecute
		 * skip the list setup.
		 */
		ArrayList<String> list;
		public SsidScanTask() {
			System.out.println("----SsidScanTask------------->"+ConstantUtils.host);
		}
	
		@Override
		protected Object doInBackground(Object... params) {
			System.out.println("-doInBackground---SsidScanTask------------->");
			try {
				String s = sardine.ssidScan(ConstantUtils.host);
				// The parsed strings are what the adapter displays, and onItemClick reads them
				// back by the same position.
				list = PullXML.serverValidateParser(s);
			}catch (IOException e1) {
					e1.printStackTrace();
					System.out.println("----SsidScanTask----e--------->"+e1);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Dismissed before the list is checked, so the dialog also closes when the scan failed
			// or found nothing.
			progressDialog.dismiss();
			// With a null or empty list no adapter or click listener is set, so the screen stays
			// empty.
			if (list!=null&&list.size()>0) {
				SsidAdapter ssidAdapter = new SsidAdapter(SsidActivity.this,list);
				listView.setAdapter(ssidAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Kept in a field because the connect thread started from the confirm
						// button reads it.
						ssidString = list.get(position);
						System.out.println("----lsitView-------->"+list.get(position));
						
						AlertDialog.Builder builder =new AlertDialog.Builder(SsidActivity.this);
						passwordEdit=new EditText(SsidActivity.this);
						passwordEdit.setHint("密码");
						// Combining the text class with the password variation masks the typed
						// characters.
						passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
						builder.setView(passwordEdit);
						builder.setTitle("wifi连接");
						builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							   // The password is read on the UI thread before the worker starts,
							   // and the thread reads it from this field.
							   s_editeText = passwordEdit.getText().toString();	
							  // The network call runs off the main thread, because Android throws
							  // NetworkOnMainThreadException for network access on the main
							  // thread.
							  new Thread(new Runnable() {
								
								@Override
								public void run() {
									 try {
										 // Defaults to failure, so a missing Status header or any
										 // value other than "Success" gives 1; for example
										 // "Success" gives 0, while "Failed" or no header gives 1.
										 int flag = 1;
										Header[] headers = sardine.ssidConn(ConstantUtils.host,ssidString,s_editeText);
										System.out.println("-SsidConnAsyncTask---headers------------->"+headers);
										// Cleared first, so only this response's headers count.
										map.clear();
										if (headers!=null) {
											for (int i = 0; i < headers.length; i++) {					
												System.out.println("-SsidConnAsyncTask---headers------------->"+headers[i].getName()+"------>"+headers[i].getValue());
												map.put(headers[i].getName(), headers[i].getValue());
											}
										}
										if(map!=null){
											String status= map.get("Status");
											if("Failed".equals(status)){
												flag=1;
											}else if("Success".equals(status)){
												flag=0;
											}
										}
										
                                        // If ssidConn throws IOException this is never reached, so
                                        // no toast appears.
                                        Message msg =Message.obtain();
                                        msg.arg1 = flag;
										mhandler.sendMessage(msg);
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}).start();
							}
						}).setNegativeButton(getResources().getString(R.string.cancel), null).show();
					}
				});
			}
			
		}
	}
	
	/**
	 * Runnable form of the same connect request as SsidConnAsyncTask; it overwrites the shared
	 * headers field and logs the reply.
	 */
	class ThreadSSidConn implements Runnable{
		private String ssid;
		private String password;
		public ThreadSSidConn(String ssid,String password){
			this.ssid = ssid;
			this.password = password;
		}
		@Override
		public void run() {
			try {
				headers = sardine.ssidConn(ConstantUtils.host,ssid,password);
				if (headers!=null) {
					for (int i = 0; i < headers.length; i++) {					
						System.out.println("-SsidConnAsyncTask---headers------------->"+headers[i].getName()+"------>"+headers[i].getValue());
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
	}
	
	/**
	 * Thread subclass doing the same connect request and logging as ThreadSSidConn.
	 */
	class ThreadSSConn extends Thread{
		private String ssid;
		private String password;
		public ThreadSSConn(String ssid,String password){
			this.ssid = ssid;
			this.password = password;
		}
		@Override
		public void run() {
			try {
				headers = sardine.ssidConn(ConstantUtils.host,ssid,password);
				System.out.println("-ThreadSSConn---headers------------->"+headers);
				if (headers!=null) {
					for (int i = 0; i < headers.length; i++) {					
						System.out.println("-ThreadSSConn---headers------------->"+headers[i].getName()+"------>"+headers[i].getValue());
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs a scan and only logs the raw reply; nothing is parsed or shown.
	 */
	class Threadssid extends Thread{
		@Override
		public void run() {
			super.run();
			System.out.println("----Threadssid------------->"+ConstantUtils.host);
			try {
				String s = sardine.ssidScan(ConstantUtils.host);
				System.out.println("----Threadssid----s--------->"+ s);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Created with the activity on the main thread, so toasts shown here run on the UI thread. An
	 * arg1 of 0 means success, and any other value means failure.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int flag = msg.arg1;
			if (flag == 0) {
				Toast.makeText(SsidActivity.this, getResources().getString(R.string.ssidconnsuccess), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SsidActivity.this, getResources().getString(R.string.ssidconnfail), Toast.LENGTH_SHORT).show();
			}
		};
	};
}
