/*
 * Drives the on-screen sprites for one placed cell: its main image, a selection halo, a build
 * progress bar, construction scaffolding or stage art, and particle emitters. refresh() runs
 * position, halo, construction, build-state and particle updates in that order, and each update
 * compares cell flags against cached booleans so that sprites change only when a state flips.
 * selfRefresh() advances frame animation from the item's timing list and posts texture changes to
 * the GL thread. Sprites are created lazily by their accessor methods. billboardList() hands them
 * to the renderer, and dealloc() releases each one.
 */
package com.belratix.dolphin.view;

import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.activity.GameActivityBase;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.particleSys.ParticleEmittersBillboardPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.belratix.dolphin.controllers.helpers.GameMode;

public class FarmDriveStar extends SelfRefreshDriveStar {

    /**
     * Main sprite of the cell, created by billboard() on layer 100, or layer 2 for roads and
     * rivers. It is used for build-stage and construction-stage art and for animation frames.
     */
    protected FarmBillboardPrimitive billboard;
    /**
     * Selection highlight created by halo(); updateHaloState() hides it by giving it the "empty"
     * texture rather than removing it.
     */
    protected FarmBillboardPrimitive halo;
    /**
     * Static frame index that canStartAnimiation() and haloTexture() compare against. No method in
     * this class assigns it, so here it stays -1.
     */
    protected int showingFrameId = -1;

    /**
     * Current animation frame; -1 means not animating, which is what isInAnimation() tests.
     * updateAnimation() stores each new frame here, and animationFrameId() resumes its scan from
     * this index.
     */
    protected int showingAnimFrameId = -1;
    /**
     * Zero means the animation clock has not started; animationFrameId() sets it on first use and
     * resets it at the end of each cycle.
     */
    private long animationStartTime = 0;
    protected boolean showingHalo = false;
    /**
     * Added to the start time before elapsed time is measured. No method in this class assigns it,
     * so it delays nothing unless set elsewhere.
     */
    private long animationDelay;
    protected ProgressBarBillboardPrimitive progressBillboard;

    /**
     * Last seen value of cell.isBeingAdded(), so updateBuildState() acts only on a change.
     */
    private boolean beingAdded = false;
    /**
     * Last seen value of cell.isUnderConstruction(), so updateConstructableState() acts only on a
     * change.
     */
    private boolean underConstruction = false;

    /**
     * Non-null only while scaffolding is shown; updateConstructableState() creates it before
     * buildScaffolding() fills it.
     */
    protected List<BillboardPrimitive> constructableScaffolding;
    protected FarmBillboardPrimitive constructableStageBillboard;

    /**
     * Tracks whether particle generation is currently allowed, so updateParticles() toggles
     * emitters only once per mode change.
     */
    private boolean showingParticle = false;

    protected ParticleEmittersBillboardPrimitive particleBillboard = null;
    protected ParticleEmittersBillboardPrimitive eventParticleBillboard = null;
    /**
     * Stays null until the first showStatusParticle() call; each call appends a new emitter.
     */
    protected ArrayList<ParticleEmittersBillboardPrimitive> statusParticleBillBoards = null;

    protected Cell cell; // model object

    public FarmDriveStar(DriveModel newModel) {
        super(newModel);
        showParticle(null);

        // A non-Cell model leaves cell unset here. Only items with a non-empty timing list get the
        // periodic self-refresh that drives animation.
        if (newModel instanceof Cell) {
            this.cell = (Cell) newModel;
            List<Number> timings = (List<Number>) cell.getItem().animationTimings;
            if (timings != null && timings.size() > 0) {
                setRefreshFrequency(15);
            }
        }
    }

    /**
     * Returns -1 when animation may not start; otherwise returns the frame to show and advances
     * the clock. It has side effects, so each caller (updateAnimation, updateHaloState,
     * animationHaloTexture) moves the timer.
     */
    private int animationFrameId() {
        if (!this.canStartAnimiation()) {
            return -1;
        }

        int frameId = 0;
        // On the first call the clock starts and the frame scan begins at 0.
        if (this.animationStartTime == 0) {
            this.animationStartTime = System.currentTimeMillis();
            this.showingAnimFrameId = 0;
        }

        long currentTime = System.currentTimeMillis();

        long duration = currentTime - (this.animationStartTime + this.animationDelay);

        // The scan resumes at the current frame, so within a cycle the frame never moves
        // backwards. Each timing is compared against the whole elapsed time, so the entries act as
        // cumulative thresholds in seconds.
        int index = this.showingAnimFrameId;
        List<Number> timings = (List<Number>) cell().getItem().animationTimings;
        int cnt = timings != null ? timings.size() : 0;
        // Stops at the first frame whose threshold has not yet passed. Example: timings [0.5,
        // 1.0], multiplier 1, 700 ms elapsed from frame 0. 700 > 500 moves to index 1, and 700 >
        // 1000 fails, so frame 1 is returned.
        for (; index < cnt; index++) {
            double time = 1000.0 * timings.get(index).doubleValue();
            if (!(duration > time * cell().frameRefreshMultiplier())) {
                break;
            }
        }

        // Every threshold has passed, so the cycle restarts from now and frame 0 is returned. With
        // 1200 ms in the example above, the index reaches 2, equal to the count.
        if (index == cnt) {
            this.animationStartTime = currentTime;
           
            if (shouldHaveRandomDelay()) {
                this.animationStartTime += (long)(Math.random() * 4.0) + 1;
            }

        } else {
            frameId = index;
        }

        return frameId;
    }

    /**
     * Requires constructableScaffolding to be non-null. The footprint comes from dividing the
     * pixel size by 120, so 360x240 gives 3x2.
     */
    private void buildScaffolding() {
        ItemBase item = cell().getItem();
        int bottomWidth = item.width / 120;
        int bottonHeight = item.height / 120;

        int width = bottomWidth;
        int height = bottonHeight;

        // For these story variants a two-wide footprint is shrunk by one in both directions, so
        // its corner piece lands at offset 0,0.
        if ((RootAppBase.CITY_STORY() || RootAppBase.ZOO_STORY()
                || RootAppBase.RPG_STORY() || RootAppBase.ANIMAL_STORY())
                && bottomWidth == 2) {
            width--;
            height--;
        }

        StormHashMap itemView = constructableScaffoldingItemView();
        if (itemView == null) {
            return;
        }

        FarmBillboardPrimitive scaffold;
        scaffold = new FarmBillboardPrimitive(this);
        // The pre-decrement places the corner at the far cell, for example at 2,0,1 for a 3x2
        // footprint, and leaves width and height counting the remaining edge pieces. Only the
        // corner takes its size from the view.
        scaffold.setOffset(--width, 0.0f, --height);
        scaffold.setLayer(100);
        scaffold.priority = 2;
        scaffold.setTextureFile(itemView.getString("cornerScaffold"));
        scaffold.width = itemView.getInt("width");
        scaffold.height = itemView.getInt("height");
        this.constructableScaffolding.add(scaffold);

        // Continuing the 3x2 example, this adds xScaffold pieces at x 1 and 0 along z 1, then a
        // zScaffold piece at z 0 along x 2.
        if (RootAppBase.FARM_STORY()) {
            while (width > 0) {
                scaffold = new FarmBillboardPrimitive(this);
                scaffold.setOffset(--width, 0.0f, bottonHeight - 1);
                scaffold.setTextureFile(itemView.getString("xScaffold"));
                scaffold.setLayer(100);
                scaffold.priority = 3;
                this.constructableScaffolding.add(scaffold);
            }
            while (height > 0) {
                scaffold = new FarmBillboardPrimitive(this);
                scaffold.setOffset(bottomWidth - 1, 0.0f, --height);
                scaffold.setLayer(100);
                scaffold.priority = 3;
                scaffold.setTextureFile(itemView.getString("zScaffold"));
                this.constructableScaffolding.add(scaffold);
            }

        }
    }

    /**
     * Animation needs a non-empty timing list and a cell that is not a phantom and not in
     * preparation. The shown frame must also equal the last static texture index. An empty
     * textures list gives -1, which matches the initial showingFrameId.
     */
    private boolean canStartAnimiation() {
        CellBase cell = this.cell();

        List<?> frames = this.itemView().getArray("textures", Collections.EMPTY_LIST);
        List<Number> timings = (List<Number>) cell.getItem().animationTimings;

        boolean canStart = true;
        canStart = canStart && timings != null && timings.size() > 0;
        canStart = canStart && !cell.phantom && !cell.isInPreparation();
        canStart = canStart && this.showingFrameId == frames.size() - 1;
        return canStart;
    }

    /**
     * Builds the footprint part of view keys. Example: 240x60 gives "2x_5", because any dimension
     * under one unit after dividing by 120 becomes "_5".
     */
    private String sizeString() {
        ItemBase item = this.cell().getItem();
        int width = item.width / 120;
        int height = item.height / 120;
        String widthString = width >= 1 ? String.valueOf(width) : "_5";
        String heightString = height >= 1 ? String.valueOf(height) : "_5";

        String label = widthString + "x" + heightString;
        return label;
    }

    private void updateAnimation() {
        if (!shouldAnimate()) {
            return;
        }

        // The frame is computed and the texture swapped inside the runnable, so both run on the GL
        // thread. showingAnimFrameId is updated there too, even when the frame is -1.
        Runnable fun = new Runnable() {
            @Override
            public void run() {

                int frameId = animationFrameId();

                if (billboard != null && frameId >= 0) {
                    // The texture is swapped only when the frame changes. Passing null when the
                    // item has no animation textures list clears the texture file.
                    if (frameId != showingAnimFrameId) {
                        List<?> textures = itemView().getArray("animationTextures");
                        String texture = null;

                        if (textures != null) {
                            texture = textures.get(frameId).toString();
                        }

                        billboard.setTextureFile(texture);

                    }
                }

                showingAnimFrameId = frameId;
            }
        };
        
        RootAppBase.runOnGLThread(fun);
    }

    private boolean shouldHaveRandomDelay() {
        return false;
    }
    /**
     * Acts only when the construction flag flips. On entry, overlay art wins over stage art, and
     * scaffolding is used only when neither view exists.
     */
    private void updateConstructableState() {
        boolean underConstruction = this.cell().isUnderConstruction();
        if (underConstruction != this.underConstruction) {
            this.underConstruction = underConstruction;
            if (underConstruction) {
                StormHashMap overlayView = this.constructableOverlayView();
                StormHashMap stageView = this.constructableStageView();
                // The overlay goes on a separate stage sprite, so the main sprite keeps its image.
                // Stage art instead replaces the main sprite's image and unhides it.
                if (overlayView != null && StormHashMap.EMPTY_MAP != overlayView) {
                    this.constructableStageBillboard().setupWithView(overlayView);
                }else if (stageView != null && stageView != StormHashMap.EMPTY_MAP) {
                    this.billboard().setupWithView(stageView);
                    this.billboard().setHidden(false);
                } else {
                    this.constructableScaffolding = new ArrayList<BillboardPrimitive>();
                    this.buildScaffolding();
                }
            } else {
                // Only one of the two is released, matching the single choice made on entry.
                // showParticle(null) then restores the item's default emitter, which showParticle
                // skips while under construction.
                if (this.constructableStageBillboard != null) {
                    this.constructableStageBillboard.ownerRelease();
                    this.constructableStageBillboard.dealloc();
                    this.constructableStageBillboard = null;
                } else if (this.constructableScaffolding != null) {
                    for (BillboardPrimitive scaffold : constructableScaffolding) {
                        scaffold.ownerRelease();
                        scaffold.dealloc();
                    }
                    this.constructableScaffolding = null;
                }
                this.showParticle(null);
            }
        }
    }
    
    /**
     * Returns "empty" when no animation is running. It returns null when the item lacks halo
     * frames or has fewer halo frames than the current frame index.
     */
    public String animationHaloTexture() {
        int frameId = this.animationFrameId();
        String texture = "empty";

        if (frameId >= 0) {
            StormHashMap itemView = this.itemView();
            List<?> textures = itemView.getArray("animationHaloTextures");
            texture = null;
            if (textures != null && frameId < textures.size()) {
                texture = textures.get(frameId).toString();
            }
        }
        return texture;
    }

    /**
     * Lazily created. Priority 1 is the lowest value among this class's sprites, where the others
     * use 2 to 100.
     */
    public FarmBillboardPrimitive billboard() {
        if (this.billboard == null) {
            this.billboard = new FarmBillboardPrimitive(this);

            if (this.cell.getItem().isRoad() || this.cell.getItem().isRiver()) {
                this.billboard.setLayer(2);
            } else {
                this.billboard.setLayer(100);
            }
            
            this.billboard.priority = 1;
        }
        return this.billboard;
    }

    @Override
    public int billboardList(BillboardPrimitive list[]) {
        // Appends after the superclass entries and returns the new count; the caller's array must
        // have room for every sprite. Hidden sprites are skipped, except the stage sprite, which
        // is always added. The halo and the particle emitters are not added here.
        int offset = super.billboardList(list);

        if (this.billboard != null) {
            if (!this.billboard.isHidden()) {
                list[offset++] = this.billboard;
            }
        }
        if ((this.progressBillboard != null) && !this.progressBillboard.isHidden()) {
            list[offset++] = this.progressBillboard;
        }

        if (this.constructableStageBillboard != null) {
            list[offset++] = this.constructableStageBillboard;
        }
        if (this.constructableScaffolding != null) {

            for (BillboardPrimitive scaffold : this.constructableScaffolding) {
                if (!scaffold.isHidden()) {
                    list[offset++] = scaffold;
                }
            }
        }
        return offset;
    }

    /**
     * Looks up a shared view keyed by footprint, for example "buildStage2x2". A missing key yields
     * the empty map, never null.
     */
    public StormHashMap buildStageView() {
        String key = "buildStage" + this.sizeString();
        return GameContext.instance().driveStarData.getDictionary(key, StormHashMap.EMPTY_MAP);
    }

    
    public final Cell cell() {
        return this.cell;
    }

    public StormHashMap constructableOverlayView() {
        String key = "constructableOverlay" + this.sizeString();
        return GameContext.instance().driveStarData.getDictionary(key, StormHashMap.EMPTY_MAP);
    }

    /**
     * The generic "constructableScaffolds" view is used unless one of these story variants has a
     * multi-cell item, which gets a keyed view such as "constructableScaffolds2x3".
     */
    public StormHashMap constructableScaffoldingItemView() {
        String itemViewName = "constructableScaffolds";
        if (RootAppBase.CITY_STORY() || RootAppBase.ZOO_STORY() || RootAppBase.RPG_STORY() || RootAppBase.ANIMAL_STORY()) {
            ItemBase item = this.cell().getItem();
            int bottomWidth = item.width / 120;
            int bottonHeight = item.height / 120;

            // items larger than one tile use size-specific scaffolding
            if (bottomWidth > 1 || bottonHeight > 1) {
                itemViewName = "constructableScaffolds" + bottomWidth + "x" + bottonHeight;
            }
        }
        return GameContext.instance().driveStarData.getDictionary(itemViewName, StormHashMap.EMPTY_MAP);
    }

    /**
     * Lazily created. Priority 10 is above the main sprite and the particle emitters.
     */
    public FarmBillboardPrimitive constructableStageBillboard() {
        if (this.constructableStageBillboard == null) {
            this.constructableStageBillboard = new FarmBillboardPrimitive(this);
            this.constructableStageBillboard.setLayer(100);
            this.constructableStageBillboard.priority = 10;
        }

        return this.constructableStageBillboard;
    }

    public String constructableStageHaloTexture() {
        StormHashMap constructableView = this.constructableStageView();
        String texture = constructableView.getString("texture");

        // Swaps one texture-name marker for its halo counterpart. If the stage view has no
        // texture, null is returned.
        return texture != null ? texture.replaceAll("s8i", "s8h") : null;
    }

    public StormHashMap constructableStageView() {
        String key = "constructableStages" + this.sizeString();
        return GameContext.instance().driveStarData.getDictionary(key, StormHashMap.EMPTY_MAP);
    }

    /**
     * Releases every owned sprite before the superclass cleanup. Each field is nulled so that a
     * second call does nothing.
     */
    @Override
    public void dealloc() {
        if (this.billboard != null) {
            this.billboard.ownerRelease();
            this.billboard.dealloc();
            this.billboard = null;
        }
        if (this.halo != null) {
            this.halo.ownerRelease();
            this.halo.dealloc();
            this.halo = null;
        }
        if (this.constructableScaffolding != null) {

            for (BillboardPrimitive scaffold : this.constructableScaffolding) {
                scaffold.dealloc();
            }

            this.constructableScaffolding = null;
        }
        if (this.constructableStageBillboard != null) {
            this.constructableStageBillboard.ownerRelease();
            this.constructableStageBillboard.dealloc();
            this.constructableStageBillboard = null;
        }
        if (this.progressBillboard != null) {
            this.progressBillboard.ownerRelease();
            this.progressBillboard.dealloc();
            this.progressBillboard = null;
        }
        if (this.particleBillboard != null) {
            this.particleBillboard.ownerRelease();
            this.particleBillboard.dealloc();
            this.particleBillboard = null;
        }
        if (this.eventParticleBillboard != null) {
            this.eventParticleBillboard.ownerRelease();
            this.eventParticleBillboard.dealloc();
            this.eventParticleBillboard = null;
        }
        if (this.statusParticleBillBoards != null) {
            removeStatusParticles();
            this.statusParticleBillBoards = null;
        }

        super.dealloc();
    }

    /**
     * This is the particle used for 1-time events as apposed to the particle
     * used for continuous updates
     */
    public ParticleEmittersBillboardPrimitive eventParticleBillboard() {
        // Created on demand and kept hidden until showEventParticle() gives it a scheme.
        if (eventParticleBillboard == null) {
            eventParticleBillboard = newParticle();

            eventParticleBillboard.setHidden(true);
            eventParticleBillboard.setLayer(100);
            eventParticleBillboard.priority = 9;
        }
        return eventParticleBillboard;
    }

    /**
     * Sizing is read once, at creation: from the construction stage view if the cell is under
     * construction then, otherwise from the item view. Later state changes only change its
     * texture.
     */
    public FarmBillboardPrimitive halo() {
        if (this.halo == null) {
            this.halo = new FarmBillboardPrimitive(this);
            CellBase cell = cell();

            if (cell != null) {
                StormHashMap itemView = cell.getItem().itemView;

                if (cell.isUnderConstruction()) {
                    itemView = this.constructableStageView();
                }

                if (itemView != null) {
                    float offsetX = itemView.getFloat("offsetX");
                    float offsetZ = itemView.getFloat("offsetZ");

                    this.halo.width = itemView.getFloat("width");
                    this.halo.height = itemView.getFloat("height");
                    this.halo.setOffset(offsetX, 0.0f, offsetZ);
                }
            }
            // Tinted with RGBA 255, 215, 0, 255 and scaled up by 1.08 in x and y so that it shows
            // around the sprite's edge.
            this.halo.color.set(255, 215, 0, 255);
            this.halo.setScale(Vertex.make(1.08f, 1.08f, 0.0f));
            this.halo.setLayer(100);
            this.halo.priority = 2;
        }

        return this.halo;
    }

    /**
     * Texture precedence is build-stage art while being added, then construction-stage art, then
     * static frame halos, then the animation halo. Each stage-art texture has the same marker swap
     * as constructableStageHaloTexture().
     */
    public String haloTexture() {
        StormHashMap view = null;

        if (cell().isBeingAdded()) {
            view = this.buildStageView();

            if ((view != null) && !view.isEmpty()) {
                return view.getString("texture").replaceAll("s8i", "s8h");
            }
        }
        if (cell().isUnderConstruction()) {
            view = this.constructableStageView();

            if ((view != null) && !view.isEmpty()) {
                return view.getString("texture").replaceAll("s8i", "s8h");
            }
        }

        if (!isInAnimation()) {
            int frameId = this.showingFrameId >= 0 ? this.showingFrameId : 0;
            StormHashMap itemView = this.itemView();
            List halos = null;
            // Preparation halos take priority while a preparation stage is active, falling back to
            // the regular list when the item has none.
            if (cell().currentPreparationStage() >= 0) {
                halos = itemView.getArray("preparationHaloTextures");
            }
            if (halos == null) {
                halos = itemView.getArray("haloTextures");
            }
            if ((halos == null) || (halos.size() == 0)) {
                return "empty";
            } else if (this.showingFrameId < halos.size()) {
                return halos.get(frameId).toString();
            } else {
                return halos.get(halos.size() - 1).toString();
            }
        } else {
            return this.animationHaloTexture();
        }
    }

    public boolean isInAnimation() {
        return this.showingAnimFrameId >= 0;
    }

    /**
     * Never returns null; it falls back to the empty map, so callers can read keys without checks.
     */
    public StormHashMap itemView() {
        CellBase cell = this.cell();
        StormHashMap itemView = StormHashMap.EMPTY_MAP;
        if (cell != null) {
            if (cell.getItem().itemView != null) {
                itemView = cell.getItem().itemView;
            }
        }
        return itemView;
    }

    /**
     * Stops emission without destroying emitters; reviveParticles() reverses this. Calling it
     * creates the main emitter if it is missing.
     */
    public void killParticles() {
        this.particleBillboard().setAllowParticleGeneration(false);
        if (this.statusParticleBillBoards == null) {
            return;
        }
        for (ParticleEmittersBillboardPrimitive it : statusParticleBillBoards) {
            it.setAllowParticleGeneration(false);
        }
    }

    /**
     * The emitter's base size is the footprint in units as floats, for example 180x240 gives
     * 1.5x2.0. Its offset comes from the item view and defaults to whatever the empty map gives.
     */
    public ParticleEmittersBillboardPrimitive newParticle() {
        ParticleEmittersBillboardPrimitive newParticle = null;

        newParticle = new ParticleEmittersBillboardPrimitive(this);

        if ((this.cell != null) && (this.cell.getItem() != null)) {
            ItemBase item = this.cell.getItem();
            newParticle.setCachedBaseSize((float) item.width / 120, (float) item.height / 120);
        }

        StormHashMap itemView = this.itemView();

        newParticle.setOffset(Vertex.make(itemView.getFloat("particleOffsetX"), 0.0f,
                itemView.getFloat("particleOffsetZ")));
        return newParticle;
    }

    public ParticleEmittersBillboardPrimitive particleBillboard() {
        if (this.particleBillboard == null) {
            this.particleBillboard = newParticle();

            this.particleBillboard.setHidden(true);
            this.particleBillboard.setLayer(100);
            this.particleBillboard.priority = 8;
        }
        return this.particleBillboard;
    }

    @Override
    public float progress() {
        // Stays 1.0 unless the cell is being built with a positive buildMaturity. Otherwise the
        // value is (buildMaturity − start time + now) / buildMaturity, and the zero check prevents
        // division by zero.
        float progress = 1.0f;
        if (cell.isBeingBuilt()) {
            int totalBuildCycles = cell.getItem().buildMaturity;
            if (totalBuildCycles > 0) {
                progress = (float) ((double) (totalBuildCycles - cell.getStartTime()) + GameContext.instance().nowAsDouble()) / totalBuildCycles;
            }
        }

        return progress;
    }

    public ProgressBarBillboardPrimitive progressBillboard() {
        
        // Created once. Its width is 0.6 of the item view width, with the width raised to at least
        // 2.3 first, and its height is a quarter of that. Example: width 2 becomes 2.3, giving a
        // 1.38 by 0.345 bar.
        if (this.progressBillboard == null) {
            StormHashMap itemView = this.itemView();
            float itemWidth = itemView.getFloat("width");
            if (itemWidth <= 2.3f) {
                itemWidth = 2.3f;
            }
            float width = (float) (itemWidth * 0.6);

            float height = 0.25f * width;

            this.progressBillboard = new ProgressBarBillboardPrimitive(this, width, height);
            this.progressBillboard.setLayer(100);
            this.progressBillboard.priority = 100;
            // Raised 1.25 units on y above the cell origin and marked self-updating once the
            // shared progress styling is applied.
            this.progressBillboard.setOffset(Vertex.make(0.0f, 1.25f, 0.0f));

            ProgressDriveStarBase.setupProgressBar(this.progressBillboard);
            this.progressBillboard.selfUpdating = true;
        }

        return this.progressBillboard;
    }

    @Override
    public void refresh() {
        // Position comes first, so the later steps and the sort flag see where the cell is now;
        // the superclass refresh runs last.
        this.updatePosition();
        this.updateHaloState();
        this.updateConstructableState();
        this.updateBuildState();
        this.updateParticles();
        super.refresh();
    }

    /**
     * Releases every status emitter but keeps the list object, so later showStatusParticle() calls
     * reuse it.
     */
    public void removeStatusParticles() {
        if (this.statusParticleBillBoards == null) {
            return;
        }
        for (BillboardPrimitive billboard : this.statusParticleBillBoards) {
            billboard.ownerRelease();
            billboard.dealloc();
        }
        this.statusParticleBillBoards.clear();
    }

    public void reviveParticles() {
        this.particleBillboard().setAllowParticleGeneration(true);
        if (this.statusParticleBillBoards == null) {
            return;
        }
        for (ParticleEmittersBillboardPrimitive it : this.statusParticleBillBoards) {
            it.setAllowParticleGeneration(true);
        }
    }

    @Override
    public void selfRefresh() {
        // Animation is suppressed while the cell is under construction, being added, or while the
        // game is in Design display state.
        if (!cell.isUnderConstruction() && !cell.isBeingAdded() && CallCenter.getGameActivity().displayState() != GameActivityBase.GameDisplayState.Design) {
            updateAnimation();
        }
    }

    public boolean shouldAnimate() {
        return true;
    }
    
    @Override
    public void setModel(DriveModel newModel) {
        // Overrides the model without calling the superclass. A non-Cell model nulls cell, and
        // most methods here then dereference null.
        this.model = newModel;
        if (newModel instanceof Cell) {
            this.cell = (Cell) newModel;
        } else {
            this.cell = null;
        }
    }

    public boolean shouldUpdateBillboard() {
        // Under construction, the billboard needs updating only when there is no stage art. The
        // empty map is matched by identity here. Otherwise it is blocked while the cell is being
        // added or animating.
        if (cell.isUnderConstruction()) {
            StormHashMap view = this.constructableStageView();
            return (view == null) || (StormHashMap.EMPTY_MAP == view);
        } else {
            return !cell.isBeingAdded() && !isInAnimation();
        }
    }

    /**
     * Gives the emitter the scheme file with ".sch" appended and a count argument of 1. A null
     * scheme releases the event emitter instead.
     */
    public void showEventParticle(String scheme) {
        if (scheme != null) {
            this.eventParticleBillboard().setSchemeFile(scheme + ".sch", 1, 0.0f);
            this.eventParticleBillboard.setHidden(false);
        } else {
            if (this.eventParticleBillboard != null) {
                this.eventParticleBillboard.ownerRelease();
                this.eventParticleBillboard.dealloc();
                this.eventParticleBillboard = null;
            }
        }
    }

    /**
     * Uses -1 and 0.0 for the count and float arguments of the full overload.
     */
    public void showParticle(String scheme) {
        this.showParticle(scheme, -1, 0.0f);
    }

    public void setParticleFile(String particleFile){
    }
    
    public ParticleEmittersBillboardPrimitive showStatusParticle(String scheme) {
        return showStatusParticle(scheme, true);
    }

    public void updateBuildState() {
        // Acts only on a change of the being-added flag. Entering shows build-stage art on the
        // main sprite. Leaving restores the default particle, which showParticle skips while the
        // cell is being added.
        boolean beingAdded = this.cell.isBeingAdded();

        if (beingAdded != this.beingAdded) {
            this.beingAdded = beingAdded;

            if (beingAdded) {
                this.billboard().setupWithView(this.buildStageView());
                this.billboard().setHidden(false);
            } else {
                this.showParticle(null);
            }
        }

        // progressBillboard() creates the bar on demand, so from here on a bar always exists.
        if (progressBillboard() == null) {
           return;
        }

        // The bar is hidden away from the home board and in Design state; otherwise it is visible
        // only while the cell is being built.
        if (!GameContext.instance().isCurrentBoardHome()
                || CallCenter.getGameActivity().displayState() == GameActivityBase.GameDisplayState.Design) {
            this.progressBillboard().setHidden(true);
            return;
        }

        if (this.cell.isBeingBuilt()) {
            this.progressBillboard().setHidden(false);
        } else {
            this.progressBillboard().setHidden(true);
        }
    }

    public void updateHaloState() {
        Cell cell = this.cell();

        // A halo is wanted when the cell is selected, attached to the cursor, or highlighted by
        // the tutorial.
        boolean shouldShow = (GameController.instance().selectedCell == cell)
                || (Cursor.instance().getAttachedCell() == cell)
                || TutorialParser.instance().shouldBeHighlighted(cell);

        int frameId = cell.frameId();

        // Called on every refresh, so it also starts or advances the animation clock as a side
        // effect.
        int haloAnimFrameId = this.animationFrameId();

        // The texture is reset when visibility flips or when the relevant static or animation
        // frame changes. Cells being built always get "empty" even when selected.
        if ((this.showingHalo != shouldShow) || (!isInAnimation() && (this.showingFrameId != frameId))
                || (isInAnimation() && (this.showingAnimFrameId != haloAnimFrameId))) {
            if (shouldShow && !cell.isBeingBuilt()) {
                String texturePath = this.haloTexture();

                this.halo().setTextureFile(texturePath);
            } else {
                this.halo().setTextureFile("empty");
            }

            this.showingHalo = shouldShow;
        }

    }

    public void updateParticles() {
        // A finished one-shot emitter is released here, so showEventParticle() later creates a
        // fresh one.
        if (eventParticleBillboard != null && eventParticleBillboard.isEnded()) {
            this.eventParticleBillboard.ownerRelease();
            this.eventParticleBillboard.dealloc();
            this.eventParticleBillboard = null;
        }

        int mode = CallCenter.getGameActivity().mode;

        // In move, sell, put-in-world and storage modes emitters are muted, and in any other mode
        // they are revived. The flag makes each switch happen once.
        if ((mode == GameMode.GameModeMove)
                || (mode == GameMode.GameModeSell)
                || (mode == GameMode.GameModePutInWorld)
                || (mode == GameMode.GameModeStorage)) {
            if (this.showingParticle) {
                this.showingParticle = false;
                this.killParticles();
            }

        } else if (!this.showingParticle) {
            this.showingParticle = true;
            this.reviveParticles();
        }
    }

    public void updatePosition() {
        CellBase cell = this.cell();

        // Cell coordinates are divided by 120. Example: x 360 and z 240 give 3.0 and 2.0; y is
        // kept from the current position.
        float x = (cell.x / 120.0f);
        float z = (cell.z / 120.0f);

        if (x != this.position.x || z != this.position.z) {
            // Works on a copy of the current position and then hands it to setPosition().
            Vertex position = Vertex.make(this.position);
            position.x = x;
            position.z = z;

            this.setPosition(position);

            BillboardPrimitive billboards[] = this.billboardList();

            if ((billboards != null) && (billboards.length > 0)) {
                boolean shouldUpdateList = false;

                for (BillboardPrimitive it : billboards) {
                    if ((it != null) && !it.isHidden()) {
                        shouldUpdateList = true;
                        break;
                    }
                }

                // The scene's sprite order is marked dirty only when at least one visible sprite
                // moved.
                if (shouldUpdateList) {
                    DriveEngine.currentScene.dirtyBillboardSort();
                }
            }

        }
    }
    
    public boolean useConstructableStage() {
        StormHashMap map = this.constructableStageView();
        return (map != null) && !map.isEmpty();
    }

    public void showParticle(String scheme, int numpar, float pd) {
        // Nothing is shown while the cell is under construction or being added, or when
        // isHighEndDevice() returns 0.
        if (cell.isUnderConstruction() || cell.isBeingAdded() || GameContext.instance().isHighEndDevice() == 0) {
            return;
        }

        // A null scheme means the item's own particleScheme. If the item has none, the existing
        // emitter is released rather than hidden.
        if (scheme == null) {
            StormHashMap itemView = this.itemView();
            String particleFile = itemView.getString("particleScheme");

            if (particleFile.length() > 0) {

                this.particleBillboard().setSchemeFile(particleFile + ".sch", numpar, pd);
                this.particleBillboard.setHidden(false);
            } else {
                if (this.particleBillboard != null) {
                    this.particleBillboard.ownerRelease();
                    this.particleBillboard.dealloc();
                    this.particleBillboard = null;
                }
            }
        }
        else {
            this.particleBillboard().setSchemeFile(scheme + ".sch", numpar, pd);
            this.particleBillboard.setHidden(false);
        }

        // After a release, particleBillboard() creates a new hidden emitter here, so the flag ends
        // up false.
        this.showingParticle = !this.particleBillboard().isHidden();
    }

    public ParticleEmittersBillboardPrimitive showStatusParticle(String scheme, boolean waitForTransaction) {
        // Each call makes a new emitter at priority 9, so repeated calls add more emitters rather
        // than replacing one.
        ParticleEmittersBillboardPrimitive billboard = newParticle();

        billboard.setLayer(100);
        billboard.priority = 9;
        // The new emitter is chained to a still-running event emitter only when waiting is
        // requested.
        if (waitForTransaction) {
            if ((this.eventParticleBillboard != null) && !this.eventParticleBillboard.isEnded()) {
                billboard.waitOnParticleBillboard = this.eventParticleBillboard;
            }
        }
        billboard.setSchemeFile(scheme + ".sch");
        if (this.statusParticleBillBoards == null) {
            this.statusParticleBillBoards = new ArrayList<ParticleEmittersBillboardPrimitive>();
        }

        // Kept in the list so that killParticles(), reviveParticles() and removeStatusParticles()
        // can reach it. It is also returned so the caller can keep a reference.
        this.statusParticleBillBoards.add(billboard);
        billboard.setHidden(false);

        return billboard;
    }
}
