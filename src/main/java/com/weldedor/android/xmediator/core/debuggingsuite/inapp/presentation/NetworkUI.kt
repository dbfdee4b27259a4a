/*
 * Row model for one network; isSelected marks the saved selection.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation

data class NetworkUI(val id: String, val name: String, val isSelected: Boolean = false)
