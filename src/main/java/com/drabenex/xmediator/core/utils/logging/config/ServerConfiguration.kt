/*
 * Holds a bulk endpoint and a token; isValidUrl accepts only an http or https URI with a non-blank
 * host, and returns false if parsing throws.
 */
package com.drabenex.xmediator.core.utils.logging.config

import java.net.URI

internal class ServerConfiguration(
    bulkEndpoint: String,
    val token: String,
) {

    val endpoint: String = bulkEndpoint

    fun isValidUrl(): Boolean = try {
        val uri = URI(endpoint)
        val scheme = uri.scheme
        val host = uri.host
        isUrlSchemeValid(scheme) && !host.isNullOrBlank()
    } catch (throwable: Throwable) {
        false
    }

    private fun isUrlSchemeValid(scheme: String?): Boolean = scheme == "http" || scheme == "https"
}
