/*
 * Draws the tutorial arrow in the drive scene as one lazily built billboard tied to a
 * TutorialArrowModel. Each refresh, driven by selfRefresh, copies visibility and x/z position from
 * the model. While the arrow is shown, refresh then applies the model's flash or bounce animation.
 * The billboard's size and offset depend on which story flag RootAppBase reports.
 */
package com.belratix.dolphin.view;

import com.belratix.base.RootAppBase;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.TutorialArrowModel;

public class TutorialArrowDriveStar extends SelfRefreshDriveStar {

	/**
	 * Phase in radians fed to cos; it grows by 0.5 on each bounce call.
	 */
	private float bounceAnimation = 0f;
    /**
     * Whether the billboard is currently shown. It is compared with the model's hidden flag to
     * detect changes.
     */
    private boolean showingArrow;
    private FarmBillboardPrimitive billboard;

    public TutorialArrowDriveStar(DriveModel model) {
        super(model, 15);
    }

    public TutorialArrowModel arrow() {
        return (TutorialArrowModel) getModel();
    }

    /**
     * Builds the billboard on the first call. The billboard() call inside only returns the field,
     * which is already set by then, so it does not rebuild.
     */
    public FarmBillboardPrimitive billboard() {
        if (billboard == null) {
            billboard = new FarmBillboardPrimitive(this);
            if (RootAppBase.RPG_STORY()) {
            	billboard.width = 0.6f;
            	billboard.height = 0.6f;
            } else {
                billboard.width = 0.8f;
                billboard.height = 0.8f;
            }
            billboard.setLayer(1200);
            if (RootAppBase.CITY_STORY() || RootAppBase.ZOO_STORY() || RootAppBase.RPG_STORY())
                billboard.setOffset(Vertex.make(0.3f, 0, -0.5f));
            else
                billboard.setOffset(Vertex.make(-1, 0, -1.2f));
            billboard().setTextureFile("tutorialArrow.s8i");
            billboard.setHidden(arrow().hidden());
        }
        return billboard;
    }

    @Override
    public BillboardPrimitive[] billboardList() {
        return new BillboardPrimitive[]{billboard};
    }

    protected void bounce() {
        bounceAnimation += 0.5;

        float offset = 0;
        int orientedWidth = ScreenMetrics.orientedWidth();

        // The raised offset applies only at oriented widths of 960 or 480, and it scales with the
        // camera zoom.
        if (orientedWidth == 960 || orientedWidth == 480) {
            offset = 0.7f * DriveScene.instance().getCamera().zoomFactor();
        }

        // Replaces the offset with x and z set to 0, moving y up and down by 0.1 around the base
        // offset.
        billboard.setOffset(Vertex.make(0, offset + (float) Math.cos(bounceAnimation) * 0.1f, 0));
    }

    @Override
    public void dealloc() {
        if (billboard() != null) {
            billboard.dealloc();
            billboard = null;
        }
        super.dealloc();
    }

    protected void flash() {
        int flashSpeed = 1400;
        // Alpha follows a 1400 ms cosine cycle. At millis 0 the weight is 1 and alpha is 255; at
        // millis 700 the weight is 0 and alpha is 0.
        long millis = System.currentTimeMillis() % flashSpeed;
        double weight = (Math.cos(((double) millis / flashSpeed) * 2 * Math.PI) + 1) / 2;
        int result = (int) (255 * weight);
        if (result > 255)
        	result =255;
        
        billboard().color.a = (short)result;
        // The scene is marked dirty so the alpha change gets redrawn.
        DriveEngine.currentScene.dirtyScene();
    }

    @Override
    public void refresh() {
        updateVisibility();
        updatePosition();
        // Animations run only while the arrow is shown, after visibility and position have been
        // synced.
        if (showingArrow) {
            if (arrow().animation == TutorialArrowModel.AnimationType.FLASH_ANIMATION) {
                flash();
            } else if (arrow().animation == TutorialArrowModel.AnimationType.BOUNCE_ANIMATION) {
                bounce();
            }
        }
        super.refresh();
    }

    @Override
    protected void selfRefresh() {
        refresh();
    }

    public void updatePosition() {
        Vertex model = arrow().position();
        // Copies only x and z and keeps the current height. setPosition is skipped when x and z
        // already match.
        if (model.x != position().x || model.z != position().z)
            setPosition(Vertex.make(model.x, position().y, model.z));
    }

    public void updateVisibility() {
        // The method continues only on a mismatch. For example, showingArrow false with hidden
        // false means the model now wants the arrow shown.
        if (showingArrow != arrow().hidden())
            return;
        showingArrow = !arrow().hidden();
        billboard().setHidden(arrow().hidden());
        if (showingArrow) {
            billboard().setTextureFile("tutorialArrow.s8i");
        } else {
            // A hidden arrow gets the "empty" texture as well as the hidden flag.
            billboard().setTextureFile("empty");
        }
    }
}
