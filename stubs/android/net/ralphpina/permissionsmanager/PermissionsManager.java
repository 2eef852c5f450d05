/*
 * Stand-in for the PermissionsManager library, which no registry here serves: only the members
 * the app calls, doing the real checks and requests through ContextCompat and ActivityCompat.
 */
package net.ralphpina.permissionsmanager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionsManager {
	
	private static PermissionsManager sInstance;
	
	private Context mContext;
	
	private PermissionsManager(Context context) {
		mContext = context;
	}
	
	public static void init(Context context) {
		sInstance = new PermissionsManager(context.getApplicationContext());
	}
	
	public static PermissionsManager get() {
		return sInstance;
	}
	
	public boolean isCameraGranted() {
		return isGranted(Manifest.permission.CAMERA);
	}
	
	public boolean isStorageGranted() {
		return isGranted(Manifest.permission.READ_EXTERNAL_STORAGE);
	}
	
	public boolean isCallingGranted() {
		return isGranted(Manifest.permission.CALL_PHONE);
	}
	
	public void requestPermission(Activity activity, int requestCode, String... permissions) {
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}
	
	public void requestStoragePermission(Activity activity) {
		requestPermission(activity, 8, Manifest.permission.READ_EXTERNAL_STORAGE);
	}
	
	public void requestCallingPermission(Activity activity) {
		requestPermission(activity, 9, Manifest.permission.CALL_PHONE);
	}
	
	private boolean isGranted(String permission) {
		return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED;
	}
}
