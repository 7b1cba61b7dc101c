/*
 * Reacts to a download-complete broadcast, only on platform versions below 24, by opening the
 * package installer for the finished file. It does this only when the broadcast's download id
 * equals the id saved under "refernece" in the "downloadcomplete" preferences.
 */
package com.mivino.zyx;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

/**
 * 下载完成
 */
public class UpdataBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (Build.VERSION.SDK_INT < 24)
		{
			// A missing extra gives -1 and a missing saved id gives 0, so a broadcast without an
			// id never matches an unsaved reference.
			long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			SharedPreferences sPreferences = context.getSharedPreferences("downloadcomplete", 0);
			long reference = sPreferences.getLong("refernece", 0);
			if (reference == downloadId)
			{
				DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				Intent install = new Intent(Intent.ACTION_VIEW);
				Uri downloadFileUri = dManager.getUriForDownloadedFile(downloadId);
				// A failed download has no file, so there is nothing to install.
				if (downloadFileUri != null)
				{
					// Marks the file as an Android package so the installer handles it.
					install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
					// Required because a receiver's context is not an activity, so the installer
					// must start in a new task.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(install);
				}
			}
		}
	}
}
