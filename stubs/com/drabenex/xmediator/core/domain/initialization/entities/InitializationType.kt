// Stand-in for the SDK's InitializationType (the ad service's network mapping, not in the tree):
// how an instance's network is initialized; the Loomit test mode's instance is a mediation one.
package com.drabenex.xmediator.core.domain.initialization.entities

enum class InitializationType { MEDIATION }
