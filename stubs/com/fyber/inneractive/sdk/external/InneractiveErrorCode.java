// Stand-in for com.fyber.inneractive.sdk.external.InneractiveErrorCode of the Fyber Marketplace SDK (com.fyber:marketplace-sdk, Inneractive), which is not rebuilt here.
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode {
    NO_FILL(Metric.NO_FILL), CONNECTION_ERROR(Metric.NETWORK), SERVER_INVALID_RESPONSE(Metric.SERVER), UNSPECIFIED(Metric.OTHER);

    /** The error's group as the SDK reports it in its metrics. */
    public enum Metric { NO_FILL, NETWORK, SERVER, OTHER }

    private final Metric metricable;

    InneractiveErrorCode(Metric metricable) {
        this.metricable = metricable;
    }

    public Metric getMetricable() {
        return metricable;
    }
}
