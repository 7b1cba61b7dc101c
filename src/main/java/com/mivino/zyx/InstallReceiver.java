/*
 * Reacts to the system's download-complete broadcast by opening the package installer for a
 * finished update download, but only when two checks pass. The id in the broadcast must equal the
 * id stored under "refernece" in the "downloadcomplete" preferences, which the main screen writes
 * when it enqueues the update. The downloaded archive must also carry this app's package name and
 * the same signatures as the installed app. onReceive must store the download id in the field
 * before installApk and isSignedAsThisApp read it.
 */
package com.mivino.zyx;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import java.util.Arrays;

public class InstallReceiver extends BroadcastReceiver {
	
	private static final String TAG = "InstallReceiver";
	/**
	 * Set anew for each broadcast in onReceive; both helpers read it instead of taking it as a
	 * parameter.
	 */
	private long downloadId;
	@Override
	public void onReceive(Context context, Intent intent) {
		// Falls back to -1 when the extra is missing. An unset preference reads as 0, so with no
		// update enqueued the ids never match and nothing is installed.
		downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if(intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
        	installApk(context);
        }
	}
	
	private void installApk(Context context){
		SharedPreferences sPreferences = 
				context.getSharedPreferences("downloadcomplete",0);    	
		long reference =sPreferences.getLong("refernece", 0);  
		 DownloadManager dManager = (DownloadManager)
					context.getSystemService(Context.DOWNLOAD_SERVICE);
		// The signature check runs only after the id matches, so downloads started elsewhere are
		// never queried or parsed.
		if(reference == downloadId && isSignedAsThisApp(context, dManager)) {
	        Intent install = new Intent(Intent.ACTION_VIEW);
	      Uri downloadFileUri = dManager.getUriForDownloadedFile(downloadId);
	      install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
		  // Needed because a receiver's context is not an activity, and starting an activity from
		  // it requires a new task.
		  install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  context.startActivity(install);   
	   }
	}

	private boolean isSignedAsThisApp(Context context, DownloadManager dManager) {
		String localUri = null;
		// Looks up the single row for this id to get the local file URI; the cursor is closed even
		// if reading the column throws.
		Cursor cursor = dManager.query(new DownloadManager.Query().setFilterById(downloadId));
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				}
			} finally {
				cursor.close();
			}
		}
		if (localUri == null) {
			return false;
		}
		// getPackageArchiveInfo takes a filesystem path, so the path part of the local URI is
		// used.
		String path = Uri.parse(localUri).getPath();
		if (path == null) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals requires the same count and order of signatures, each compared with
			// Signature.equals.
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
