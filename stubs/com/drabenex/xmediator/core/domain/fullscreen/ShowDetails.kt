// Stand-in for the SDK's ShowDetails (core.domain.fullscreen, not in the tree): what a fullscreen
// show reported; the event viewer only carries it along with the event, reading none of it.
package com.drabenex.xmediator.core.domain.fullscreen

class ShowDetails
