/*
 * Checks and requests the CAMERA runtime permission; each request first records an InsightsTracker
 * event, which is dropped unless its session is active.
 */
package de.valvidex.core.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public class CameraPermissions {

  private static final String TAG = "CameraPermissions";

  public static boolean hasCameraPermission(Context context) {
    return (context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
  }

  public static void requestCameraPermission(Activity activity) {
    InsightsTracker.recordEvent("Camera Access Request shown");
    // Request code 1 is the code that onRequestPermissionsResult receives for this request.
    activity.requestPermissions(new String[]{ Manifest.permission.CAMERA }, 1);
  }
}
