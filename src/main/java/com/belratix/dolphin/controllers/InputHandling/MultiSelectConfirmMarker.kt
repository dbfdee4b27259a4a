/*
 * Creates the multi-select confirm billboard and hit-tests taps on it. create picks one of two
 * textures by comparing the stored count with the selection size. isTapped scales the screen point
 * by the screen scale, then casts a camera ray at the marker.
 */
package com.belratix.dolphin.controllers.InputHandling

import com.belratix.dolphin.drive.BillboardPrimitive
import com.belratix.dolphin.drive.DriveEngine
import com.belratix.dolphin.drive.DriveStar
import com.belratix.dolphin.drive.ScreenMetrics
import com.belratix.dolphin.drive.geometry.CGPoint
import com.belratix.dolphin.drive.geometry.Vertex
import com.belratix.dolphin.view.FarmBillboardPrimitive

/**
 * Constant-size confirm marker for multi-select mode; the texture shows placing when
 * storage covers the selection and buying otherwise.
 */
object MultiSelectConfirmMarker {

    fun create(
        owner: DriveStar,
        position: Vertex,
        itemId: Int,
        count: Int,
    ): FarmBillboardPrimitive {
        val marker = FarmBillboardPrimitive(owner)
        marker.layer = LAYER
        val inStorage = MultiSelectPurchaseGuard.storedCount(itemId)
        // The place texture is chosen when storage covers the selection: with count 5, a stored
        // count of 3 gives the buy texture and 5 gives place.
        marker.setTextureFile(if (inStorage >= count) TEXTURE_PLACE else TEXTURE_BUY)
        marker.position = position
        marker.setOffset(0f, 0f, 0f)
        marker.width = WIDTH
        marker.height = HEIGHT
        marker.constantSize = true
        return marker
    }

    fun isTapped(marker: BillboardPrimitive?, point: CGPoint): Boolean {
        // A hidden marker, or a missing current scene, never counts as tapped.
        if (marker == null || marker.isHidden) {
            return false
        }
        val scene = DriveEngine.currentScene ?: return false
        // The point is multiplied by the scale before the ray is built, so callers pass it
        // unscaled.
        val scale = ScreenMetrics.scale()
        val ray = scene.camera.getRay(
            CGPoint(point.x * scale, point.y * scale),
        )
        return marker.intersectsWithRay(ray)
    }

    private const val LAYER = 900
    private const val WIDTH = 4.8f
    private const val HEIGHT = 1.2f
    private const val TEXTURE_PLACE = "confirmActionPlaceDecoration.s8i"
    private const val TEXTURE_BUY = "confirmModePlant.s8i"
}
