// Stand-in for the ad service's ad-repository entities (not in the tree): which repository a
// full-screen ad is taken from. Rewarded names the main source; Interstitial and AppOpen name
// their full-screen kind.
package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities

sealed interface AdRepositoryEntities {
    enum class AdSource : AdRepositoryEntities { Main }
    enum class Fullscreen : AdRepositoryEntities { Interstitial, Rewarded, AppOpen }
}
