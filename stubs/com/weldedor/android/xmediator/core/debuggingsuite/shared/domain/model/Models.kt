// Stand-in for the debugging suite's domain model (debuggingsuite/shared/domain/model, not in the
// tree): the suite's own initialization status, the mediators, networks, placements and A/B tests
// the ad service describes, and the status of each adapter found in the app. Written from its users.
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model

import androidx.annotation.DrawableRes
import com.drabenex.xmediator.core.R

/** Where the SDK's and the suite's own initialization stand; the Sdk* values are the SDK's. */
enum class InitializationStatus { SdkNotInitialized, SdkSucceeded, SdkFailed, Initializing, Succeeded, Failed }

/** A mediator whose own testing tool the suite can open, found by its adapter's class name. */
enum class MediatorDebugger(val className: String) {
    // the same class names TestingTool names
    MAX("com.drabenex.xmediator.mediation.applovin.XMediatorMaxPostbidMediationNetwork"),
    LEVELPLAY("com.drabenex.xmediator.mediation.levelplay.XMediatorLevelPlayMediation"),
    FAIRBID("com.drabenex.xmediator.mediation.fairbid.XMediatorFairBidPostbidMediationNetwork"),
    ADMOB("com.drabenex.xmediator.mediation.google_ads.XMediatorGoogleAdsMediationNetwork"),
    X3M("com.drabenex.xmediator.mediation.x3m.XMediatorX3MMediationNetwork"),
}

/** A mediator's icon; the suite ships no mediator art, so each shows the placeholder. */
enum class MediatorIcon(@DrawableRes val resourceName: Int) {
    MAX(R.drawable.com_weldedor_drawable_question_mark),
    LEVELPLAY(R.drawable.com_weldedor_drawable_question_mark),
    FAIRBID(R.drawable.com_weldedor_drawable_question_mark),
    ADMOB(R.drawable.com_weldedor_drawable_question_mark),
    X3M(R.drawable.com_weldedor_drawable_question_mark),
    NONE(R.drawable.com_weldedor_drawable_question_mark),
}

/** The adapter version the app ships for one network or mediator, or that it ships none. */
sealed class AdapterStatus {
    abstract val id: String

    data class Successful(override val id: String, val sdkVersion: String, val adapterVersion: String) : AdapterStatus()

    data class MissingAdapter(override val id: String) : AdapterStatus()

    fun toSdkVersion(): String? = (this as? Successful)?.sdkVersion

    fun toAdapterVersion(): String? = (this as? Successful)?.adapterVersion

    fun toMissingAdapter(): Boolean = this is MissingAdapter
}

/** The adapter class names under which one network or mediator may be present. */
data class AdapterInformation(val id: String, val classnames: List<String>)

data class Mediator(
    val id: String,
    val name: String,
    val icon: MediatorIcon? = null,
    val adapterStatus: AdapterStatus = AdapterStatus.MissingAdapter(id),
    val networks: List<AdapterStatus> = emptyList(),
    val debugger: MediatorDebugger? = null,
)

data class Network(
    val id: String,
    val name: String,
    val imageUrl: String? = null,
    val tcfVendorId: Int? = null,
    val acVendorId: Int? = null,
)

data class Placement(val id: String, val name: String)

data class ABGroup(val name: String, val percent: Int, val mediators: List<MediatorIcon>)

data class ABTest(val id: Int, val name: String, val userGroup: String, val groups: List<ABGroup>)

data class AdQualityConfiguration(val className: String?)

data class DebuggingSuiteInitResponse(
    val appKey: String,
    val abTests: List<ABTest>,
    val networks: List<Network>,
    val mediators: List<Mediator>,
    val placements: List<Placement>,
)
