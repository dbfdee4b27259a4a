/*
 * Derives a device identifier by MD5-hashing the Android ID and encoding it as upper-case hex,
 * with an empty string whenever that ID is missing or hashing is unavailable.
 */
package com.drabenex.xmediator.core.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

internal class DeviceInformation(private val context: Context) {

    @SuppressLint("HardwareIds")
    fun getDeviceId(): String {
        // May be null or empty; TextUtils.isEmpty treats both as absent, so no hash is attempted.
        val android_id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        return if (!TextUtils.isEmpty(android_id)) {
            (try {
                val digest = MessageDigest.getInstance("MD5")
                digest.update(android_id.toByteArray())
                val messageDigest = digest.digest()
                val hexString = StringBuilder()
                for (aMessageDigest in messageDigest) {
                    // Masking with 0xFF turns a signed byte into 0..255, so byte -1 gives "ff"
                    // rather than "ffffffff".
                    var h = Integer.toHexString((0xFF and aMessageDigest.toInt()))
                    // Pads single digits, so byte 10 becomes "0a" and the 16-byte digest yields
                    // exactly 32 characters.
                    while (h.length < 2) h = "0$h"
                    hexString.append(h)
                }
                hexString.toString()
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
                ""
            }).uppercase()

        } else ""
    }
}
