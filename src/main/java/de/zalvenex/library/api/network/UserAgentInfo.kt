/*
 * Builds a user-agent string from the host app's name and version, the device maker and model, and
 * the Android release. The constructor is private, so getDeviceInfo is the only factory. It reads
 * the app fields through the Context and the device fields from Build, and toString joins them in
 * a fixed order.
 */
package de.zalvenex.library.api.network

import android.content.Context
import android.os.Build

class UserAgentInfo private constructor(
    val appName: String,
    val appVersionName: String,
    val deviceManufacturer: String,
    val deviceModel: String,
    val androidVersion: String,
    val aalVersion: String
) {
    override fun toString(): String =
        "$appName/$appVersionName ($deviceManufacturer $deviceModel; Android $androidVersion) AndroidAAL/$aalVersion"

    companion object {
        fun getDeviceInfo(context: Context): UserAgentInfo = UserAgentInfo(
            appName = getAppName(context),
            appVersionName = getVersionName(context),
            deviceManufacturer = Build.MANUFACTURER ?: "",
            deviceModel = Build.MODEL ?: "",
            androidVersion = Build.VERSION.RELEASE ?: "",
            aalVersion = "4.15.2"
        )

        private fun getVersionName(context: Context): String =
            try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
            } catch (e: Exception) {
                ""
            }

        @Suppress("DEPRECATION")
        private fun getAppName(context: Context): String =
            try {
                val labelRes = context.applicationInfo.labelRes
                // A labelRes of 0 means the label has no string resource, so the raw
                // nonLocalizedLabel is used instead; a null label or any exception gives an empty
                // name.
                val appName =
                    if (labelRes == 0) context.applicationInfo?.nonLocalizedLabel
                    else context.getString(labelRes)

                (appName ?: "").toString()
            } catch (e: Exception) {
                ""
            }
    }
}
