/*
 * Sorts ad networks into consent groups: accepted or denied by TCF, accepted or denied by AC, or
 * no status. The result is delivered as a flow that emits once. The debugging suite's scope
 * decides the source: loomit scope reads networkRepository, and any other scope reads the X3M
 * partners, whose vendor ids are parsed from their extras. Both paths sort by name and apply the
 * same precedence: a TCF id wins, an AC id is used only when there is no TCF id, and a null answer
 * from consentResolver files the network under noStatus.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain

import com.drabenex.xmediator.consent.domain.ConsentResolver
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.Network
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.X3MNetworkRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class NetworksConsentService(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val x3mNetworkRepository: X3MNetworkRepository,
    private val networkRepository: NetworkRepository,
    private val consentResolver: ConsentResolver,
) {
    /**
     * The scope is checked when this method is called, but the flow is cold, so the repository
     * read and the consent lookups run again on each collection.
     */
    fun getNetworksStatus(): Flow<NetworksConsent> {
        return if (debuggingSuiteRepository.isLoomitScope()) {
            flow { emit(readNetworksConsent()) }
        } else {
            flow { emit(readNetworksConsentForX3M()) }
        }
    }

    private fun readNetworksConsent(): NetworksConsent {
        val networks = networkRepository.list().sortedBy { it.name }
        val acceptedByTCF = mutableListOf<NetworkConsent>()
        val acceptedByAC = mutableListOf<NetworkConsent>()
        val deniedByTCF = mutableListOf<NetworkConsent>()
        val deniedByAC = mutableListOf<NetworkConsent>()
        val noStatus = mutableListOf<NetworkConsent>()

        // Only this path returns NotAvailable for an empty list; the X3M path returns Success with
        // five empty lists.
        if (networks.isEmpty()) return NetworksConsent.NotAvailable

        networks.filter { it.tcfVendorId != null }
            .map { NetworkConsent(it.id, it.tcfVendorId!!, it.name) }
            .forEach {
                // The elvis only fires when the resolver returns null, since also passes a
                // non-null Boolean through. For example, a network with TCF id 5 and AC id 7 whose
                // TCF answer is null lands in noStatus, and its AC id is never consulted.
                consentResolver.tcfConsentFor(it.vendorId!!)?.also { consent ->
                    if (consent) acceptedByTCF.add(it) else deniedByTCF.add(it)
                } ?: noStatus.add(it)
            }

        // noStatus fills in pass order: unresolved TCF networks, then unresolved AC networks, then
        // networks with no id, each group sorted by name.
        networks.filter { it.tcfVendorId == null && it.acVendorId != null }
            .map { NetworkConsent(it.id, it.acVendorId!!, it.name) }
            .forEach {
                consentResolver.acConsentFor(it.vendorId!!)?.also { consent ->
                    if (consent) acceptedByAC.add(it) else deniedByAC.add(it)
                } ?: noStatus.add(it)
            }

        // These networks have no vendor id, so they get a null vendorId and skip the resolver
        // entirely.
        networks.filter { network -> network.tcfVendorId == null && network.acVendorId == null }
            .map { NetworkConsent(it.id, null, it.name) }
            .forEach { noStatus.add(it) }

        return NetworksConsent.Success(
            acceptedByTCF = acceptedByTCF,
            acceptedByAC = acceptedByAC,
            deniedByTCF = deniedByTCF,
            deniedByAC = deniedByAC,
            noStatus = noStatus
        )
    }

    private fun readNetworksConsentForX3M(): NetworksConsent {
        // This path has no empty check, unlike the loomit path.
        val networks = x3mNetworkRepository.partners.sortedBy { it.name }
        val acceptedByTCF = mutableListOf<NetworkConsent>()
        val acceptedByAC = mutableListOf<NetworkConsent>()
        val deniedByTCF = mutableListOf<NetworkConsent>()
        val deniedByAC = mutableListOf<NetworkConsent>()
        val noStatus = mutableListOf<NetworkConsent>()

        // tcfVendorIdOf is parsed again in each filter and map, so both steps see the same value
        // for an unchanged extras map.
        networks.filter { tcfVendorIdOf(it) != null }
            .map { NetworkConsent(it.id, tcfVendorIdOf(it)!!, it.name) }
            .forEach {
                consentResolver.tcfConsentFor(it.vendorId!!)?.also { consent ->
                    if (consent) acceptedByTCF.add(it) else deniedByTCF.add(it)
                } ?: noStatus.add(it)
            }

        networks.filter { tcfVendorIdOf(it) == null && acVendorIdOf(it) != null }
            .map { NetworkConsent(it.id, acVendorIdOf(it)!!, it.name) }
            .forEach {
                consentResolver.acConsentFor(it.vendorId!!)?.also { consent ->
                    if (consent) acceptedByAC.add(it) else deniedByAC.add(it)
                } ?: noStatus.add(it)
            }

        networks.filter { tcfVendorIdOf(it) == null && acVendorIdOf(it) == null }
            .map { NetworkConsent(it.id, null, it.name) }
            .forEach { noStatus.add(it) }

        return NetworksConsent.Success(
            acceptedByTCF = acceptedByTCF,
            acceptedByAC = acceptedByAC,
            deniedByTCF = deniedByTCF,
            deniedByAC = deniedByAC,
            noStatus = noStatus
        )
    }

    // Vendor ids are stored as strings in the partner's extra values.
    private fun tcfVendorIdOf(partner: Partner): Int? = (partner.extras["tcf_vendor_id"] as? String)?.toIntOrNull()
    /**
     * Extras that are missing, not strings, or non-numeric give null. For example, "12" becomes 12
     * but "abc" becomes null, which drops the partner to the next pass or to noStatus.
     */
    private fun acVendorIdOf(partner: Partner): Int? = (partner.extras["ac_vendor_id"] as? String)?.toIntOrNull()
}
