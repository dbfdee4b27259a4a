// Stand-in for the ad service's ad request (not in the tree): a placement and the custom
// properties added to its request.
package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities

import com.drabenex.xmediator.core.api.entities.CustomProperties

data class AdRequest(val placementId: String, val customProperties: CustomProperties)
