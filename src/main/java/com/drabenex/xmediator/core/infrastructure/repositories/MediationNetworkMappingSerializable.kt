/*
 * Gson-mapped record pairing a mapping name with a string-to-string map of network entries.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.google.gson.annotations.SerializedName

class MediationNetworkMappingSerializable(
    @SerializedName("name") val name: String,
    @SerializedName("networks") val networks: Map<String, String>,
)
