// Stand-in for the debugging suite's event-viewer ViewerEvent (debuggingsuite/eventviewer, not in
// this build): the kinds of ad event that Banner reports to the event viewer through
// NotifierService.notifyViewerEvent.
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

class ViewerEvent(val type: Type, val payload: Map<String, Any?>) {
    enum class Type { Created, Loading }
}
