/*
 * Lets the player drag along one of the board's two walls to pick a run of segments, shows a ghost
 * overlay of that run, and then places or buys the current wall tile item on the segments that
 * need it. A first touch locks the wall and the anchor segment, and dragging moves the current
 * segment. Releasing arms the run and shows a confirm marker. A later tap on the marker or inside
 * the run commits it, through a dialog when more than one segment changes. All state sits in one
 * shared singleton, and cancelSelection resets it.
 */
package com.belratix.dolphin.controllers.InputHandling

import android.util.Log

import com.belratix.app.controllers.InputHandling.Cursor
import com.belratix.app.controllers.helpers.TutorialParser
import com.belratix.app.model.Board
import com.belratix.app.model.GameContext
import com.belratix.base.activity.CallCenter
import com.belratix.dolphin.drive.BillboardPrimitive
import com.belratix.dolphin.drive.DriveEngine
import com.belratix.dolphin.drive.DriveStar
import com.belratix.dolphin.drive.ModelPrimitive
import com.belratix.dolphin.drive.geometry.CGPoint
import com.belratix.dolphin.drive.geometry.Vertex
import com.belratix.dolphin.drive.images.Color
import com.belratix.dolphin.model.BoardFeature
import com.belratix.dolphin.model.GroundFeature
import com.belratix.dolphin.model.ItemBase
import com.belratix.dolphin.model.Wall
import com.belratix.dolphin.model.WallFeature
import com.belratix.dolphin.model.WallFeatureManager
import com.belratix.dolphin.view.ConfirmDialogView
import com.belratix.dolphin.view.FarmBillboardPrimitive
import com.belratix.dolphin.view.WallDriveStar

/**
 * Singleton: the private constructor means every caller shares the same selection state through
 * instance().
 */
class MultiWallSelectController private constructor() {

    companion object {
        private val sharedInstance = MultiWallSelectController()
        @JvmStatic
        fun instance(): MultiWallSelectController = sharedInstance
    }

    /**
     * While true, a touch drag is in progress, and updateSelectionToScreenPoint moves
     * currentIndex.
     */
    private var isSelecting = false
    /**
     * True after a release that left at least one segment to change; the next touch is then tested
     * as a possible confirm tap.
     */
    private var armed = false
    /**
     * Set when a touch begins on an armed run and cleared as soon as the drag moves, so only a
     * touch released without moving commits.
     */
    private var possibleConfirmTap = false
    /**
     * Snapshots of the run taken when the confirm tap began, compared again in endSelectionAndArm.
     */
    private var lockedAnchorAtStart = 0
    private var lockedCurrentAtStart = 0
    private var confirmMarker: BillboardPrimitive? = null
    /**
     * A value of 1 locks selection to wallx and 2 to wallz; it also picks the overlay model and
     * the axis used for positions.
     */
    private var wallType = 1
    /**
     * The run is the inclusive range between anchorIndex and currentIndex, so dragging either way
     * works.
     */
    private var anchorIndex = 0
    private var currentIndex = 0
    private var itemId = 0
    private val overlayPrimitives = ArrayList<ModelPrimitive>()
    private val overlayBillboards = ArrayList<BillboardPrimitive>()
    /**
     * Guards the overlay lists and confirmMarker while they are freed or refilled.
     */
    private val overlayLock = Any()

    fun isSelecting(): Boolean = isSelecting

    fun beginSelectionAtScreenPoint(point: CGPoint): Boolean {
        val gameActivity = CallCenter.getGameActivity() ?: return false
        if (DriveEngine.currentScene == null) return false
        // A new selection starts only when no drag is active and the activity is placing wall
        // items.
        if (!isSelecting && gameActivity.isPlacingWallItems()) {
            if (TutorialParser.instance().isUserInTutorial()) return false

            if (armed) {
                // A tap on the confirm marker or inside the armed range may confirm the run
                val start = Math.min(anchorIndex, currentIndex)
                val end = Math.max(anchorIndex, currentIndex)
                val hitIndex = wallIntersectionAt(lockedWall(), point)
                // Example: with anchor 7 and current 3 the run is 3..7, so a tap on 5 starts a
                // confirm tap, while a tap on 9 cancels and starts a fresh run at 9.
                if (MultiSelectConfirmMarker.isTapped(confirmMarker, point) ||
                    (hitIndex != -1 && start <= hitIndex && hitIndex <= end)) {
                    possibleConfirmTap = true
                    lockedAnchorAtStart = anchorIndex
                    lockedCurrentAtStart = currentIndex
                    armed = false
                    isSelecting = true
                    return true
                }
                cancelSelection()
            }

            itemId = gameActivity.currentItemId
            val base = ItemBase.loadById(itemId)
            if (base == null || !base.isWallTile()) return false

            val feature = wallFeature() ?: return false
            // The point must hit exactly one wall; a hit on both walls or on neither returns
            // false.
            val indexX = wallIntersectionAt(feature.wallx(), point)
            val indexZ = wallIntersectionAt(feature.wallz(), point)
            if (indexX != -1 && indexZ == -1) {
                wallType = 1
                anchorIndex = indexX
                currentIndex = indexX
            } else if (indexX == -1 && indexZ != -1) {
                wallType = 2
                anchorIndex = indexZ
                currentIndex = indexZ
            } else return false

            // Clears the single-cell cursor and any suggestion so they do not compete with the run
            // overlay.
            Cursor.instance().setAttachedCell(null)
            ConfirmModel.instance().removeSuggestion()
            pendingIndices = null
            possibleConfirmTap = false
            isSelecting = true
            rebuildOverlay()
            return true
        }
        return false
    }

    fun updateSelectionToScreenPoint(point: CGPoint) {
        if (!isSelecting || DriveEngine.currentScene == null) return
        val index = wallIntersectionAt(lockedWall(), point)
        // A result of -1 (off the wall) is ignored, so the run keeps its last index when the
        // finger leaves the wall.
        if (index != -1 && index != currentIndex) {
            possibleConfirmTap = false
            currentIndex = index
            rebuildOverlay()
        }
    }

    fun endSelectionAndArm() {
        if (!isSelecting) return
        // The run is unchanged since the confirm tap began, so the release commits instead of
        // re-arming.
        if (possibleConfirmTap && anchorIndex == lockedAnchorAtStart && currentIndex == lockedCurrentAtStart) {
            Log.d("Storm8", "MultiWallSelect: confirm tap on armed run")
            isSelecting = false
            possibleConfirmTap = false
            commitArmedRun()
            return
        }
        possibleConfirmTap = false

        // Uses the same truncated list as the overlay, so arming shows exactly what would be
        // placed.
        val candidates = indicesNeedingChange()
        if (candidates.isEmpty()) {
            // When nothing needs changing, the storage dialog appears only if no item can be
            // placed at all; otherwise the selection is dropped silently, for example when the
            // whole run already holds this item.
            if (MultiSelectPurchaseGuard.maxPlaceableCount(itemId) == 0) {
                MultiSelectDialogHelper.showNoneInStorage(itemId)
            }
            cancelSelection()
            return
        }

        isSelecting = false
        armed = true
        Log.d("Storm8", "MultiWallSelect: armed run, waiting for confirm tap")
        rebuildOverlay()
    }

    /**
     * Filled by commitArmedRun and read by confirmPurchase; beginning a selection or cancelling
     * clears it.
     */
    private var pendingIndices: List<Int>? = null

    fun deactivate() = cancelSelection()
    fun cancelSelection() {
        clearOverlay()
        pendingIndices = null
        isSelecting = false
        armed = false
        possibleConfirmTap = false
    }

    /**
     * Recomputes the indices because the wall may have changed since the run was armed.
     */
    private fun commitArmedRun() {
        val indices = indicesNeedingChange()
        if (indices.isEmpty()) { cancelSelection(); return }
        pendingIndices = indices
        // A single segment is confirmed at once, with no dialog.
        if (indices.size == 1) { confirmPurchase(); return }

        val base = ItemBase.loadById(itemId)
        if (base == null) { cancelSelection(); return }
        val total = indices.size
        val stored = storedCount(itemId)
        // Example: 5 segments with 2 in storage gives fromStorage 2 and needed 3, so cost is 3
        // times base.cost.
        val fromStorage = minOf(stored, total)
        val needed = total - fromStorage
        val cost = base.cost * needed.toLong()
        val favor = base.favorCost * needed.toLong()
        val message = MultiSelectDialogHelper.buildDescription(true, total, fromStorage, needed, cost, favor)
        val activity = CallCenter.getGameActivity()
        if (activity == null) { cancelSelection(); return }
        val title = MultiSelectDialogHelper.string("multi_wall_buy_title")
        Log.d("Storm8", "MultiWallSelect: showing confirm dialog, count=" + indices.size)
        // The dialog is built on the UI thread; its confirm action runs confirmPurchase and its
        // cancel action runs cancelSelection.
        activity.runOnUiThread {
            try { ConfirmDialogView(activity, title, message, { confirmPurchase() }, { cancelSelection() }).show() }
            catch (e: Exception) { Log.e("Storm8", "MultiWallSelect: failed to show confirm dialog", e) }
        }
    }

    fun confirmPurchase() {
        val indices = pendingIndices
        if (indices == null) { cancelSelection(); return }
        val base = ItemBase.loadById(itemId)
        if (base == null) { cancelSelection(); return }
        val wall = lockedWall()
        if (wall == null) { cancelSelection(); return }
        // Filters the pending indices again, since segments may have been filled while the dialog
        // was open.
        val liveIndices = indices.filter { wall.hasItemAt(it) && wall.getItemId(it) != itemId }
        if (liveIndices.isEmpty()) { cancelSelection(); return }
        val stored = storedCount(itemId)
        // Example: 2 stored and 5 live segments gives toPlace 2 and toBuy 3.
        val toPlace = minOf(stored, liveIndices.size)
        var toBuy = liveIndices.size - toPlace
        val indicesForPlacement: List<Int>
        // If the market cannot supply the shortfall, only the first toPlace segments are used;
        // with nothing stored there is nothing to place.
        if (toBuy > 0 && !MultiSelectPurchaseGuard.marketSellsItem(base)) {
            if (toPlace == 0) { cancelSelection(); return }
            // Market cannot supply the rest, so only stored items are placed
            toBuy = 0
            indicesForPlacement = liveIndices.subList(0, toPlace)
        } else {
            indicesForPlacement = liveIndices
        }
        val user = GameContext.instance().userInfo
        // With toBuy 0, both the cash check and the favor check pass for any balance.
        if (user.cash < toBuy * base.cost) {
            DialogManagerBridge.showInsufficientCash(itemId, toBuy)
            cancelSelection(); return
        }
        if (user.favorAmount < toBuy * base.favorCost) {
            DialogManagerBridge.showInsufficientFavor(); cancelSelection(); return
        }
        // replaceWallWithItemId returns the count placed; the market tab is refreshed only when at
        // least one item went in.
        val placed = WallFeatureManager.instance().replaceWallWithItemId(itemId, indicesForPlacement, wallType)
        if (placed > 0) CallCenter.getGameActivity().marketTabView?.updateItemViews()
        // Every path ends in cancelSelection, which clears the overlay and all flags.
        cancelSelection()
    }

    /**
     * Collects segments in the run that hold an item other than itemId, capped at
     * maxPlaceableCount, with a negative cap treated as 0. Example: run 2..6 where 3 and 5 already
     * hold the item gives [2, 4, 6], and a cap of 2 gives [2, 4].
     */
    private fun indicesNeedingChange(): List<Int> {
        val wall = lockedWall() ?: return emptyList()
        val low = minOf(anchorIndex, currentIndex)
        val high = maxOf(anchorIndex, currentIndex)
        val result = ArrayList<Int>()
        for (i in low..high) {
            if (wall.hasItemAt(i) && wall.getItemId(i) != itemId) result.add(i)
        }
        val maxAllowed = MultiSelectPurchaseGuard.maxPlaceableCount(itemId)
        if (maxAllowed < result.size) {
            return ArrayList(result.subList(0, maxOf(maxAllowed, 0)))
        }
        return result
    }

    private fun clearOverlay() {
        synchronized(overlayLock) {
            // Each primitive is deallocated before the list is cleared, so no overlay object
            // outlives the selection.
            for (p in overlayPrimitives) p.dealloc(); overlayPrimitives.clear()
            for (b in overlayBillboards) b.dealloc(); overlayBillboards.clear()
            confirmMarker = null
        }
    }

    /**
     * Starts from an empty overlay each time, and draws nothing when the item has no textures or
     * no wall is locked.
     */
    private fun rebuildOverlay() {
        clearOverlay()
        val base = ItemBase.loadById(itemId) ?: return
        val textures = base.itemView.getArray("textures")
        if (textures == null || textures.isEmpty()) return
        val texture = textures[0].toString()
        val wall = lockedWall() ?: return
        val board = Board.currentBoard()
        // The parity of the board size divided by 120 and truncated picks the model variant; for
        // example, a width of 480 gives 4, which is even.
        val even = ((board.width / 120.0f).toInt() % 2 == 0)
        val vEven = ((board.height / 120.0f).toInt() % 2 == 0)
        val marked = indicesNeedingChange().toHashSet()
        val low = minOf(anchorIndex, currentIndex)
        val high = maxOf(anchorIndex, currentIndex)

        synchronized(overlayLock) {
            for (i in low..high) {
                if (!wall.hasItemAt(i)) continue
                val own = wall.getItemId(i) == itemId
                // Segments already holding the item are drawn translucent at alpha 115; segments
                // to change are drawn opaque; all other segments are skipped.
                if (!own && !marked.contains(i)) continue

                val model: String
                val position: Vertex
                if (wallType == 1) {
                    model = if (vEven) "wallix.obj" else "wallx.obj"
                    // wallx segments run along x at a fixed z offset of -0.56, and wallz mirrors
                    // this along z.
                    position = Vertex.make(i.toFloat(), 0f, -0.56f)
                } else {
                    model = if (even) "walli.obj" else "wall.obj"
                    position = Vertex.make(-0.56f, 0f, i.toFloat())
                }
                val ghost = ModelPrimitive(model)
                ghost.setTextureFile(texture)
                ghost.setColor(if (own) Color(255, 255, 255, 115) else Color(255, 255, 255, 255))
                ghost.setPosition(position)
                ghost.setHidden(false)
                overlayPrimitives.add(ghost)

                // Each segment to change also gets a green select billboard on the ground, skipped
                // when there is no ground view.
                if (!own) {
                    val groundStar = groundDriveStar()
                    if (groundStar != null) {
                        val indicatorPos = if (wallType == 1) Vertex.make(i.toFloat(), 0f, 0f) else Vertex.make(0f, 0f, i.toFloat())
                        val billboard = FarmBillboardPrimitive(groundStar)
                        billboard.setLayer(699)
                        billboard.setTextureFile("select1x1.s8i")
                        billboard.setPosition(indicatorPos)
                        billboard.setOffset(0f, 0f, 0f)
                        billboard.width = 1.1f
                        billboard.height = 1.1f
                        billboard.color.set(0, 255, 0, 255)
                        overlayBillboards.add(billboard)
                    }
                }
            }
            if (armed && marked.isNotEmpty()) {
                val groundStar = groundDriveStar()
                if (groundStar != null) {
                    // The marker sits at the midpoint of the run; for example, low 2 and high 7
                    // puts it at 4.5.
                    val mid = (low + high) / 2f
                    val markerPos = if (wallType == 1) Vertex.make(mid, 0f, 0f) else Vertex.make(0f, 0f, mid)
                    val marker = MultiSelectConfirmMarker.create(groundStar, markerPos, itemId, marked.size)
                    confirmMarker = marker
                    overlayBillboards.add(marker as FarmBillboardPrimitive)
                }
            }
        }
    }

    private fun lockedWall(): Wall? {
        val feature = wallFeature() ?: return null
        return if (wallType == 1) feature.wallx() else feature.wallz()
    }

    private fun wallFeature(): WallFeature? {
        val board = Board.currentBoard()
        return board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE) as? WallFeature
    }

    /**
     * Returns -1 when the wall is null or its view is not a WallDriveStar; otherwise the view does
     * the hit test.
     */
    private fun wallIntersectionAt(wall: Wall?, point: CGPoint): Int {
        val drive = wall?.associatedView() as? WallDriveStar ?: return -1
        return drive.wallIntersectionAt(point)
    }

    private fun groundDriveStar(): DriveStar? {
        val board = Board.currentBoard()
        val feature = board.boardFeatureForType(BoardFeature.FeatureType.GROUND_FEATURE_TYPE) as? GroundFeature
        return feature?.ground()?.associatedView()
    }

    private fun storedCount(itemId: Int): Int = MultiSelectPurchaseGuard.storedCount(itemId)
}
