// Stand-in for the debugging suite's server DTOs that are not in the tree (the networks, mediators
// and placements of DebuggingSuiteInitResponseDTO, debuggingsuite/shared/infrastructure/dto) and
// their mappings to the suite's model.
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto

import com.google.gson.annotations.SerializedName
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.ABGroup
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.ABTest
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Mediator
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.MediatorIcon
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Network
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Placement

data class NetworkDTO(
    @SerializedName("name") val name: String,
    @SerializedName("image_url") val imageUrl: String? = null,
)

/** One network's adapter class names inside a mediator. */
data class NetworkClassnamesDTO(
    @SerializedName("id") val id: String,
    @SerializedName("classnames") val adapterClassnames: List<String>,
)

data class MediatorDTO(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("classname") val classname: String,
    @SerializedName("networks") val networkClassnames: List<NetworkClassnamesDTO>,
) {
    fun toMediator(): Mediator = Mediator(id = id, name = name)
}

data class PlacementsDTO(
    @SerializedName("names") val names: Map<String, String>,
) {
    fun toPlacements(): List<Placement> = names.map { (id, name) -> Placement(id, name) }
}

fun List<ABTestDTO>.toABTests(): List<ABTest> = map { test ->
    ABTest(
        id = test.id,
        name = test.name,
        userGroup = test.userGroup,
        groups = test.groups.map { group ->
            ABGroup(
                name = group.name,
                percent = group.percent,
                mediators = group.mediators.map { name ->
                    MediatorIcon.values().firstOrNull { it.name.equals(name, true) } ?: MediatorIcon.NONE
                },
            )
        },
    )
}

fun Map<String, NetworkDTO>.toNetworks(): List<Network> = map { (id, network) -> Network(id, network.name, network.imageUrl) }

fun List<MediatorDTO>.toMediators(): List<Mediator> = map { it.toMediator() }
