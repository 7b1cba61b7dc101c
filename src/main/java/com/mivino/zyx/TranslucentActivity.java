/*
 * Checks the storage write permission on creation and, when it is missing, asks the user for it;
 * otherwise it finishes at once. It always ends by finishing with PERMISSIONS_RESULT_OK or
 * PERMISSIONS_RESULT_FAIL as its result code, which the launching activity reads. permissionsMap
 * holds each checked permission's state, the answer callback overwrites it, and OK needs every
 * entry to be true.
 */
package com.mivino.zyx;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TranslucentActivity extends Activity {
	/**
	 * Result codes set on finish for the launching activity's onActivityResult.
	 */
	public static int PERMISSIONS_RESULT_OK = 0x101;
	public static int PERMISSIONS_RESULT_FAIL = 0x102;
	private static final int MY_PERMISSIONS_REQUEST = 1;
	private List<String> permissionsList = new ArrayList<String>();
	private Map<String, Boolean> permissionsMap = new HashMap<String, Boolean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// A non-empty list means at least one checked permission is not granted yet.
		if (permissionsList.size() != 0) {
			ActivityCompat.requestPermissions(this,
					permissionsList.toArray(new String[permissionsList.size()]),
					MY_PERMISSIONS_REQUEST);
		} else {
			setResult(PERMISSIONS_RESULT_OK);
			finish();
		}
	}

	/**
	 * Records the current grant state; only permissions not yet granted are queued for the
	 * request.
	 */
	private void checkPermission(String permission) {
		if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
			permissionsMap.put(permission, true);
		} else {
			// Denied until the request's answer grants it.
			permissionsMap.put(permission, false);
			permissionsList.add(permission);
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
					permission)) {
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case MY_PERMISSIONS_REQUEST: {
			if (permissions.length > 0) {
				for (int i = 0; i < permissions.length; i++) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						permissionsMap.put(permissions[i], true);
					} else {
						permissionsMap.put(permissions[i], false);
					}
				}
			}
			// Every entry is checked, including ones granted before the request; if the request is
			// cancelled with no permissions returned, the stored false entries make the result
			// FAIL.
			for (Map.Entry<String, Boolean> entry : permissionsMap.entrySet()) {
				if (entry.getValue() == null || entry.getValue() == false) {
					setResult(PERMISSIONS_RESULT_FAIL);
					finish();
					return;
				}
			}
			setResult(PERMISSIONS_RESULT_OK);
			finish();
		}
			break;
		default:
			break;
		}
	}
}
