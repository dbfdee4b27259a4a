/*
 * Turns a drag over the board into one placement of a ground-tile item across a rectangle of
 * cells. A touch-down sets the anchor corner, drags move the opposite corner within MAX_SPAN cells
 * of it, and lifting the finger arms the selection, with overlay models drawn over its cells. A
 * second tap on the armed rectangle or its floating marker, released without a drag, commits it: a
 * single tile is placed at once, while several go through a confirm dialog whose confirm callback
 * calls confirmPurchase. All state sits on one shared instance, and cancelSelection returns it to
 * idle and frees the overlay.
 */
package com.belratix.dolphin.controllers.InputHandling

import util.TileKey

import android.util.Log

import com.belratix.app.controllers.InputHandling.Cursor
import com.belratix.app.controllers.helpers.TutorialParser
import com.belratix.app.model.Board
import com.belratix.app.model.GameContext
import com.belratix.base.activity.CallCenter
import com.belratix.dolphin.activity.GameActivityBase
import com.belratix.dolphin.drive.BillboardPrimitive
import com.belratix.dolphin.drive.DriveEngine
import com.belratix.dolphin.drive.DriveStar
import com.belratix.dolphin.drive.ModelPrimitive
import com.belratix.dolphin.drive.geometry.CGPoint
import com.belratix.dolphin.drive.geometry.Vertex
import com.belratix.dolphin.drive.images.Color
import com.belratix.dolphin.model.BoardFeature
import com.belratix.dolphin.model.GroundFeature
import com.belratix.dolphin.model.GroundFeatureManagerBase
import com.belratix.dolphin.model.ItemBase
import com.belratix.dolphin.view.ConfirmDialogView
import com.belratix.dolphin.view.FarmBillboardPrimitive

/**
 * The constructor is private, so callers reach the single instance through instance().
 */
class MultiTileSelectController private constructor() {
    /**
     * True from a begin call that returns true until the matching end or cancel; update and end
     * calls do nothing while it is false.
     */
    private var isSelecting = false
    private var itemId = 0
    /**
     * anchor and current are integer cells at opposite corners of the rectangle and may be in any
     * order, so every reader takes the min and max of each axis.
     */
    private var anchorX = 0
    private var anchorZ = 0
    private var currentX = 0
    private var currentZ = 0
    /**
     * Set by commitArmedSelection and read by confirmPurchase, which cancels when it finds null.
     */
    private var pendingPoints: List<Vertex>? = null
    /**
     * True after a release that left cells to place; the next touch-down either confirms or drops
     * the armed rectangle and starts a new one.
     */
    private var armed = false
    /**
     * Points into overlayBillboards for hit testing, so clearOverlay nulls it when it frees the
     * billboards.
     */
    private var confirmMarker: BillboardPrimitive? = null

    // Track the starting position of a multi-select tap so we can confirm the
    // purchase if the user taps again without dragging.
    private var possibleConfirmTap = false
    // Locked anchor/current at the start of a touch
    private var lockedAnchorXAtStart = 0
    private var lockedAnchorZAtStart = 0
    private var lockedCurrentXAtStart = 0
    private var lockedCurrentZAtStart = 0

    // Overlay cursor models shown during selection
    private val overlayPrimitives = ArrayList<ModelPrimitive>()
    private val overlayBillboards = ArrayList<BillboardPrimitive>()
    /**
     * Guards both overlay lists so a rebuild and a clear never interleave.
     */
    private val overlayLock = Object()

    fun isSelecting(): Boolean {
        return isSelecting
    }

    /**
     * Returns true when the touch is taken by multi-select and false to leave it to other
     * handling; it needs an activity and a scene, no selection in progress, ground-tile placement
     * without wall items, and no tutorial.
     */
    fun beginSelectionAtScreenPoint(point: CGPoint): Boolean {
        val activity: GameActivityBase = CallCenter.getGameActivity() ?: return false
        if (DriveEngine.currentScene == null) return false
        if (isSelecting) return false
        if (!activity.isPlacingGroundTile() || activity.isPlacingWallItems()) return false
        if (TutorialParser.instance().isUserInTutorial()) return false
        // A touch outside the armed rectangle or marker cancels it, then falls through to start a
        // fresh selection at the touched cell.
        if (armed) {
            if (isOnArmedSelection(point)) {
                // Tap on the floating button or within the selection bounds confirms
                possibleConfirmTap = true
                // The corners are snapshotted here so endSelectionAndConfirm can tell whether the
                // press moved them.
                lockedAnchorXAtStart = anchorX
                lockedAnchorZAtStart = anchorZ
                lockedCurrentXAtStart = currentX
                lockedCurrentZAtStart = currentZ
                // The overlay stays up, and isSelecting must be true so the release reaches
                // endSelectionAndConfirm.
                armed = false
                isSelecting = true
                return true
            }
            cancelSelection()
        }
        itemId = activity.currentItemId
        val item = ItemBase.loadById(itemId) ?: return false
        if (!item.isGroundTile()) return false
        val vertex = cellPointFromScreenPoint(point)
        // A touched cell that is off the board for this item rejects the touch, leaving no
        // selection started.
        if (!Board.currentBoard().isOnBoard(vertex, item)) return false
        // Clears the single-tile cursor and suggestion so they are not shown next to the overlay.
        Cursor.instance().setAttachedCell(null)
        ConfirmModel.instance().removeSuggestion()
        pendingPoints = null
        possibleConfirmTap = false
        val x = vertex.x.toInt()
        val z = vertex.z.toInt()
        // Anchor and current start on the same cell, giving a 1x1 rectangle.
        anchorX = x
        currentX = anchorX
        anchorZ = z
        currentZ = anchorZ
        isSelecting = true
        rebuildOverlay()
        return true
    }

    fun updateSelectionToScreenPoint(point: CGPoint) {
        if (!isSelecting) return
        if (DriveEngine.currentScene == null) return
        val vertex = cellPointFromScreenPoint(point)
        val baseX = anchorX
        // Clamps to MAX_SPAN cells from the anchor: with anchorX 10 and the finger at cell 100,
        // min(73, 100) gives 73 and max(-53, 73) keeps 73, so one axis spans at most 127 cells.
        val x = Math.max(baseX - MAX_SPAN, Math.min(baseX + MAX_SPAN, vertex.x.toInt()))
        val baseZ = anchorZ
        val z = Math.max(baseZ - MAX_SPAN, Math.min(baseZ + MAX_SPAN, vertex.z.toInt()))
        // Staying in the same cell skips the overlay rebuild, which would otherwise run on every
        // move event.
        if (x == currentX && z == currentZ) return
        // Any movement should clear the "waiting for confirm tap" state
        possibleConfirmTap = false
        currentX = x
        currentZ = z
        rebuildOverlay()
    }

    /**
     * On release, either commits an unmoved tap on an armed selection, cancels when there is
     * nothing to place, or arms the rectangle.
     */
    fun endSelectionAndConfirm() {
        if (!isSelecting) return
        isSelecting = false

        // If this was a tap on the armed selection with no movement since
        // touch-down (compared against the locked anchor/current), confirm immediately.
        if (possibleConfirmTap &&
            anchorX == lockedAnchorXAtStart &&
            anchorZ == lockedAnchorZAtStart &&
            currentX == lockedCurrentXAtStart &&
            currentZ == lockedCurrentZAtStart) {
            Log.d("Storm8", "MultiTileSelect: confirm tap on armed selection")
            possibleConfirmTap = false
            commitArmedSelection()
            return
        }
        possibleConfirmTap = false

        // Resolve points: skip already-placed-with-itemId cells
        val points = pointsNeedingChange()
        // Empty when every on-board cell already holds the item or the placeable cap is zero or
        // below.
        if (points.isEmpty()) {
            // Nothing to place; tell the user when none can be placed at all.
            if (MultiSelectPurchaseGuard.maxPlaceableCount(itemId) == 0) {
                MultiSelectDialogHelper.showNoneInStorage(itemId)
            }
            cancelSelection()
            return
        }

        // Arm the selection — wait for user to tap again to confirm
        armed = true
        Log.d("Storm8", "MultiTileSelect: armed selection, waiting for confirm tap")
        // The rebuild now adds the floating confirm marker, since armed is set.
        rebuildOverlay()
    }

    /**
     * Recomputes the cells from the current ground rather than reusing the ones seen at release.
     */
    private fun commitArmedSelection() {
        val points = pointsNeedingChange()
        if (points.isEmpty()) {
            cancelSelection()
            return
        }
        pendingPoints = points

        // Single tile → place directly without a dialog
        if (points.size == 1) {
            confirmPurchase()
            return
        }

        // Multi-tile selection → show consolidated confirm dialog
        val item = ItemBase.loadById(itemId)
        if (item == null) {
            cancelSelection()
            return
        }
        // Storage is used first: with 5 cells and 2 stored, fromStorage is 2, purchaseCount is 3,
        // and the dialog shows 3 times the cash and favor cost.
        val selected = points.size
        val storage = storedCount(itemId)
        val fromStorage = Math.min(storage, selected)
        val purchaseCount = selected - fromStorage
        val totalCash = item.cost * purchaseCount.toLong()
        val totalFavor = purchaseCount.toLong() * item.favorCost
        val desc = MultiSelectDialogHelper.buildDescription(false, selected, fromStorage, purchaseCount, totalCash, totalFavor)
        showConfirmDialog(MultiSelectDialogHelper.string("multi_tile_buy_title"), desc)
    }

    // ==================== Point resolution ====================

    /** Return points where the selected item does NOT yet exist (i.e., needs placing). */
    private fun pointsNeedingChange(): List<Vertex> {
        // Scans columns of x and, within each, z in ascending order, so any cap keeps the earliest
        // cells in that order: a 3x3 selection capped at 4 keeps the whole first column and the
        // first cell of the second.
        val item = ItemBase.loadById(itemId) ?: return emptyList<Vertex>()
        val feature = groundFeature() ?: return emptyList<Vertex>()
        val ground = feature.ground() ?: return emptyList<Vertex>()
        val board = Board.currentBoard()
        val minX = Math.min(anchorX, currentX)
        val maxX = Math.max(anchorX, currentX)
        val minZ = Math.min(anchorZ, currentZ)
        val maxZ = Math.max(anchorZ, currentZ)

        val points = ArrayList<Vertex>()
        var x = minX
        while (x <= maxX) {
            var z = minZ
            while (z <= maxZ) {
                val testPoint = Vertex.make(x.toFloat(), 0f, z.toFloat())
                if (board.isOnBoard(testPoint, item)) {
                    val existing = ground.itemId(x, z)
                    if (existing != itemId) {
                        points.add(Vertex.make(x.toFloat(), 0f, z.toFloat()))
                    }
                }
                z++
            }
            x++
        }
        // Cap by how many items can be placed overall.
        val maxPlaceable = MultiSelectPurchaseGuard.maxPlaceableCount(itemId)
        if (maxPlaceable < points.size) {
            // Math.max with 0 turns a negative cap into an empty list instead of an invalid
            // subList range.
            return ArrayList(points.subList(0, Math.max(maxPlaceable, 0)))
        }
        return points
    }

    private fun storedCount(itemId: Int): Int {
        return MultiSelectPurchaseGuard.storedCount(itemId)
    }

    // ==================== Confirm / Cancel ====================

    fun confirmPurchase() {
        // Reached directly for one tile or from the dialog's confirm callback, and every path ends
        // in cancelSelection, so the selection is always closed afterwards.
        val points = pendingPoints
        if (points == null) {
            cancelSelection()
            return
        }

        val item = ItemBase.loadById(itemId)
        if (item == null) {
            cancelSelection()
            return
        }

        val feature = groundFeature()
        if (feature == null) {
            cancelSelection()
            return
        }

        val ground = feature.ground()
        if (ground == null) {
            cancelSelection()
            return
        }

        // Filter out cells that already have this itemId
        val filtered = ArrayList<Vertex>()
        // Filters again because the ground can change while the dialog is open.
        for (point in points) {
            val existing = ground.itemId(point.x.toInt(), point.z.toInt())
            if (existing != itemId) {
                filtered.add(point)
            }
        }
        var effectivePoints: List<Vertex> = filtered
        if (effectivePoints.isEmpty()) {
            cancelSelection()
            return
        }

        val selected = effectivePoints.size
        val storage = storedCount(itemId)
        val fromStorage = Math.min(storage, selected)
        var purchaseCount = selected - fromStorage

        // If some must be bought but the market doesn't sell this item, place only
        // what's in storage; abort when storage is empty.
        if (purchaseCount > 0 && !MultiSelectPurchaseGuard.marketSellsItem(item)) {
            if (fromStorage == 0) {
                cancelSelection()
                return
            }
            // Place only what's in storage
            purchaseCount = 0
            effectivePoints = effectivePoints.subList(0, fromStorage)
        }
        // Verify resources only for items we actually need to buy
        val userInfo = GameContext.instance().userInfo
        // When only stored items are used, purchaseCount is 0, so both resource checks pass.
        if (userInfo.cash < purchaseCount * item.cost) {
            DialogManagerBridge.showInsufficientCash(itemId, purchaseCount)
            cancelSelection()
            return
        }
        if (userInfo.favorAmount < purchaseCount * item.favorCost) {
            DialogManagerBridge.showInsufficientFavor()
            cancelSelection()
            return
        }

        // Place the points; refresh the market views when anything changed.
        if (GroundFeatureManagerBase.instance().replaceGround(itemId, effectivePoints) > 0) {
            val gameActivity = CallCenter.getGameActivity()
            val marketTabView = gameActivity.marketTabView
            if (marketTabView != null) {
                marketTabView.updateItemViews()
            }
        }

        cancelSelection()
    }

    /**
     * Idempotent; itemId and the corners are kept, since the next begin overwrites them.
     */
    fun cancelSelection() {
        clearOverlay()
        pendingPoints = null
        isSelecting = false
        armed = false
        possibleConfirmTap = false
    }

    /** Reset all state. */
    fun deactivate() {
        cancelSelection()
    }

    /**
     * Bounds are inclusive on both ends, so the corner cells themselves count as inside.
     */
    private fun isOnArmedSelection(point: CGPoint): Boolean {
        // Tests the floating confirm button first, then whether the touched cell
        // lies inside the armed selection rectangle.
        if (MultiSelectConfirmMarker.isTapped(confirmMarker, point)) return true
        val vertex = cellPointFromScreenPoint(point)
        val x = vertex.x.toInt()
        val z = vertex.z.toInt()
        return x >= Math.min(anchorX, currentX) && x <= Math.max(anchorX, currentX) &&
            z >= Math.min(anchorZ, currentZ) && z <= Math.max(anchorZ, currentZ)
    }

    // ==================== Overlay ====================

    /**
     * Rebuild overlay models. Opaque tiles = needs placement (no existing item).
     * Translucent tiles = already has the selected item.
     * Cells needing placement also get a halo billboard, and an armed selection
     * gets a floating confirm marker.
     */
    private fun rebuildOverlay() {
        // Clearing comes first, so every early return below leaves no overlay at all.
        clearOverlay()

        val item = ItemBase.loadById(itemId) ?: return
        val itemView = item.itemView

        val textures = itemView.getArray("textures")
        if (textures == null || textures.isEmpty()) return
        val tilePathVal: Any? = textures.get(0)
        val tilePath = tilePathVal.toString()

        // Halo texture for the billboard.
        val haloTextures = itemView.getArray("haloTextures")
        // Used when the item view lists no halo textures.
        var haloTexture = "select1x1.s8i"
        if (haloTextures != null && !haloTextures.isEmpty()) {
            val hv: Any? = haloTextures.get(0)
            haloTexture = hv.toString()
        }

        var billboardWidth = itemView.getFloat("width")
        // Width or height of zero or below falls back to 1.
        if (billboardWidth <= 0f) billboardWidth = 1f
        var billboardHeight = itemView.getFloat("height")
        if (billboardHeight <= 0f) billboardHeight = 1f
        val offsetX = itemView.getFloat("offsetX")
        val offsetZ = itemView.getFloat("offsetZ")

        val feature = groundFeature() ?: return
        val ground = feature.ground() ?: return
        val board = Board.currentBoard()

        // Cells dropped by the placeable cap are in neither this set nor already hold the item, so
        // they get no tile.
        val needPlacement = HashSet<Long>()
        for (p in pointsNeedingChange()) {
            needPlacement.add(TileKey.pack(p.x.toInt(), p.z.toInt()))
        }

        val minX = Math.min(anchorX, currentX)
        val maxX = Math.max(anchorX, currentX)
        val minZ = Math.min(anchorZ, currentZ)
        val maxZ = Math.max(anchorZ, currentZ)

        synchronized(overlayLock) {
            var x = minX
            while (x <= maxX) {
                var z = minZ
                while (z <= maxZ) {
                    val testPoint = Vertex.make(x.toFloat(), 0f, z.toFloat())
                    if (!board.isOnBoard(testPoint, item)) { z++; continue }
                    val alreadyHas = ground.itemId(x, z) == itemId
                    // Only cells that already hold the item or will be placed get a model; the
                    // rest of the rectangle stays bare.
                    val shouldPlace = alreadyHas || needPlacement.contains(TileKey.pack(x, z))
                    if (!shouldPlace) { z++; continue }

                    // Tile mesh on the ground
                    val tile = ModelPrimitive("ground.obj")
                    tile.setTextureFile(tilePath)
                    val tileColor: Color
                    if (alreadyHas) {
                        // Cells already holding the item are drawn with reduced alpha, cells to be
                        // placed fully opaque.
                        tileColor = Color(255, 255, 255, 115)
                    } else {
                        tileColor = Color(255, 255, 255, 255)
                    }
                    tile.setColor(tileColor)
                    tile.setPosition(Vertex.make(x.toFloat(), 0.02f, z.toFloat()))
                    tile.setHidden(false)
                    overlayPrimitives.add(tile)

                    // Halo billboard — only for cells NOT yet placed with this item.
                    if (!alreadyHas) {
                        // Without a ground view no halo is added, but the tile meshes are still
                        // shown.
                        val gameViewForShine = groundDriveStar()
                        if (gameViewForShine != null) {
                            val anchor = FarmBillboardPrimitive(gameViewForShine!!)
                            anchor.setLayer(699)
                            anchor.setTextureFile(haloTexture)
                            anchor.setPosition(Vertex.make(x.toFloat(), 0f, z.toFloat()))
                            anchor.setOffset(offsetX, 0f, offsetZ)
                            anchor.width = billboardWidth
                            anchor.height = billboardHeight
                            anchor.color.set(255, 215, 0, 255)
                            anchor.setScale(Vertex.make(1.08f, 1.08f, 0f))
                            overlayBillboards.add(anchor)
                        }
                    }
                    z++
                }
                x++
            }

            // Floating confirm marker at the centre of an armed selection.
            // Only shown while there are still points needing placement.
            if (armed && !needPlacement.isEmpty()) {
                val viewForButton = groundDriveStar()
                if (viewForButton != null) {
                    // The centre can fall between cells: minX 2 and maxX 5 give x 3.5.
                    val center = Vertex.make((minX + maxX) / 2f, 0f, (minZ + maxZ) / 2f)
                    val marker = MultiSelectConfirmMarker.create(viewForButton!!, center, itemId, needPlacement.size)
                    confirmMarker = marker
                    overlayBillboards.add(marker)
                }
            }
        }
    }

    /**
     * Each model and billboard is deallocated before the lists are emptied.
     */
    private fun clearOverlay() {
        synchronized(overlayLock) {
            var i = 0
            while (i < overlayPrimitives.size) {
                overlayPrimitives.get(i).dealloc()
                i++
            }
            overlayPrimitives.clear()

            i = 0
            while (i < overlayBillboards.size) {
                overlayBillboards.get(i).dealloc()
                i++
            }
            overlayBillboards.clear()
            confirmMarker = null
        }
    }

    // ==================== Helpers ====================

    private fun groundFeature(): GroundFeature? {
        val board = Board.currentBoard()
        // Returns null when the board's ground feature is missing or not a GroundFeature, which
        // makes callers bail out.
        val feature = board.boardFeatureForType(BoardFeature.FeatureType.GROUND_FEATURE_TYPE)
        if (feature is GroundFeature) return feature
        return null
    }

    /**
     * Returns the view that owns the ground, which the halos and marker are built on; null when
     * there is no ground.
     */
    private fun groundDriveStar(): DriveStar? {
        val feature = groundFeature() ?: return null
        val ground = feature.ground()
        if (ground != null) {
            return ground.associatedView()
        }
        return null
    }

    /**
     * Convert a screen point to a grid cell. Float-precision: the integer
     * truncation in [beginSelectionAtScreenPoint] / [updateSelectionToScreenPoint]
     * provides the cell boundary.
     */
    private fun cellPointFromScreenPoint(point: CGPoint): Vertex {
        return DriveEngine.currentScene.worldPointFromScreenPoint(point, 1, 1, 0f)
    }

    // ==================== Dialogs ====================

    /**
     * Shows a confirm dialog: confirming places the pending points,
     * cancelling clears the selection.
     */
    private fun showConfirmDialog(title: String, desc: String) {
        // Without an activity the selection is cancelled, since nothing could ever call confirm or
        // cancel.
        val activity = CallCenter.getGameActivity()
        if (activity == null) {
            cancelSelection()
            return
        }
        Log.d("Storm8", "MultiTileSelect: showing confirm dialog")
        // Show the dialog on the UI thread.
        activity.runOnUiThread(Runnable {
            try {
                val confirmView = ConfirmDialogView(activity, title, desc, object : Runnable {
                    public override fun run() { confirmPurchase() }
                }, object : Runnable {
                    public override fun run() { cancelSelection() }
                })
                confirmView.show()
            } catch (e: Exception) {
                // A failure here is only logged, and the selection keeps its pending points.
                Log.e("Storm8", "MultiTileSelect: failed to show confirm dialog", e)
            }
        })
    }

    companion object {
        /**
         * Largest distance, in cells, of the moving corner from the anchor on each axis.
         */
        private const val MAX_SPAN: Int = 63
        /**
         * Created eagerly with the companion object; every caller shares this one instance and its
         * state.
         */
        private val sharedInstance = MultiTileSelectController()

        @JvmStatic
        fun instance(): MultiTileSelectController {
            return sharedInstance
        }
    }
}
