// Stand-in for the SDK's InAppPurchaseSummary (not in the tree): the purchase summary a
// UserProperties may carry; nothing in this build reads its contents.
package com.drabenex.xmediator.core.api.entities

class InAppPurchaseSummary
