/*
 * App details for Gson serialization. SerializedName fixes the JSON keys, so isTest is written as
 * "test" and isVerbose as "verbose".
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

class AppInfo(
    @SerializedName("id") val id: String,
    @SerializedName("version") val version: String,
    @SerializedName("name") val name: String,
    @SerializedName("code") val code: Long,
    @SerializedName("test") val isTest: Boolean,
    @SerializedName("verbose") val isVerbose: Boolean,
)
