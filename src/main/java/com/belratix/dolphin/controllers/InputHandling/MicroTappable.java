/*
 * Spawns small tappable rewards at random board cells and pays them out when tapped. update waits
 * for a configured interval in seconds and a cap on live tappables. It then picks a cell uniformly
 * across the base board and every completed expansion, and asks the MicroTappableDriveStar to add
 * a billboard with a random reward index. collect reads that reward's cash and experience, credits
 * the user, shows an animated label, records a change event and removes the billboard. It also
 * lowers the live count that update checks.
 */
package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.SoundEffect;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.model.BoardBase;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.GameContextBase;
import com.belratix.dolphin.model.UserExpansion;
import com.belratix.dolphin.view.MicroTappableBillboardPrimitive;
import com.belratix.dolphin.view.MicroTappableDriveStar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class MicroTappable extends DriveModel
{

    private static MicroTappable instance = null;
    /**
     * The constructor is private, so instance() is the only way to obtain the model.
     */
    private MicroTappable() {};
    public static MicroTappable instance()
    {
        if( instance == null )
            instance = new MicroTappable();
        
        return instance;       
    }

    public MicroTappableDriveStar microTappableDriveStar()
    {
        return (MicroTappableDriveStar)associatedView();
    }

    public void collect(MicroTappableBillboardPrimitive bb)
    {
        GameContextBase context = GameContext.instance();

        // The billboard's rewardIndex selects an entry of the context's reward list, from which
        // the id, experience and cash are read.
        StormHashMap rewardInfo = (StormHashMap)context.microTappableRewardInfo.get(bb.rewardIndex);
        int tappableId = rewardInfo.getInt("id");
        int exp = rewardInfo.getInt("experience");
        int cash = rewardInfo.getInt("cash");

        // apply result
        context.userInfo.cash += cash;
        context.userInfo.setExperience(context.userInfo.experience + exp);

        // animate
        Long[] parmas = {
                new Long(exp), new Long(R.drawable.exp_small),
                new Long(cash), new Long(R.drawable.coins_small)};
        CallCenter.getGameActivity().showAnimatedLabel(Arrays.asList(parmas), bb.getPosition().add(bb.getOffset()));

        // add a change
        ChangeEvent.MicroTappable microTapEvent = new ChangeEvent.MicroTappable();
        // The event records the time from context.now() and the tappable's id.
        microTapEvent.time = context.now();
        microTapEvent.tappableId = tappableId;
        context.addChangeEvent(microTapEvent);

        // delete highlight
        MicroTappableDriveStar microTappble = microTappableDriveStar();
        microTappble.collect(bb);

        // reduce total
        microTappableCount--;
        
        // play sound
        SoundEffect.play("found_cash");
    }

    @Override
    public DriveStar driveStarInstanceForThisModel()
    {
        return new MicroTappableDriveStar(this);
    }

    protected int microTappableCount = 0;
    /**
     * Seconds since the epoch, stored as an int; it starts at 0, so the first update passes the
     * interval check.
     */
    protected int previousMicroTappableTime = 0;
    private static final int BORDER_BUFFER = 2; // two cells border

    private void setPlacementInfo(int i, int j) {
        // Counted before any billboard is added.
        microTappableCount++;
        
        GameContextBase context = GameContext.instance();

        float iPos = i;
        if (i >= BORDER_BUFFER && i > context.board.boundingBox().width - BORDER_BUFFER)
            iPos =  context.board.boundingBox().width;
        float jPos = j;
        if (j >= BORDER_BUFFER && j > context.board.boundingBox().height - BORDER_BUFFER)
            jPos = context.board.boundingBox().height;

        if (context.microTappableRewardInfo.size()>0) {
            // Picks an index uniformly in [0, size). For example, with 3 entries a random value of
            // 0.7 gives index 2.
            int rIndex = (int)(Math.random() * context.microTappableRewardInfo.size());
            microTappableDriveStar().addMicroTappableBillboard(rIndex, i, j);
        }
    };

    public void update() {
        // check if it's time to create a new microtappable
        GameContext context = GameContext.instance();

        // Measured in seconds to match previousMicroTappableTime.
        long now = System.currentTimeMillis() / 1000;
        if ( (now - previousMicroTappableTime) < context.appConstants.microtappableInterval)
            return;


        // check if we've reached max microtappable.
        if (microTappableCount >= context.appConstants.maxNumberMicroTappable)
            return;

        // pick from expansion
        BoardBase board = context.board;
        // Board sizes are divided by 120 per cell. For example, a 1200 by 960 board has 10 × 8 =
        // 80 cells.
        int boardCellCount = (board.width / 120) * (board.height / 120);
        
        List<UserExpansion> expansionList = new ArrayList<UserExpansion>();
        int expansionCellCount = 0;

        for (UserExpansion expansion : (Collection<UserExpansion>) (Collection<?>) context.board.userExpansions.values()) {
            // Only non-null, completed expansions take part in the draw.
            if (expansion != null && expansion.isComplete()) {
                expansionList.add(expansion);
                expansionCellCount += (expansion.expansion().width / 120) * (expansion.expansion().height / 120);
            }
        }

        // A single number is drawn over the base cells and then the expansion cells, so every cell
        // is equally likely.
        int randomValue = (int)((double)(expansionCellCount + boardCellCount) * Math.random());

        int i = 0, j = 0;
        // A value past the base board is walked through the expansions in map order, subtracting
        // each one's cell count until one contains it. For example, with a base of 80, a value of
        // 95 becomes 15; in a 4-cell-wide expansion that is row 3, column 3, then offset by the
        // expansion's rect divided by 120.
        if (randomValue >= boardCellCount) {
            randomValue -= boardCellCount;
            boolean success = false;

            for (UserExpansion expansion : expansionList) {
                int newCellCount = (expansion.expansion().width / 120) * (expansion.expansion().height / 120);
                if (randomValue < newCellCount) {
                    j = randomValue / (expansion.expansion().width / 120);
                    i = randomValue - j * (expansion.expansion().width / 120);

                    j = (int)(j + expansion.expansion().rect().y / 120.0f);
                    i = (int)(i + expansion.expansion().rect().x / 120.0f);

                    success = true;
                    break;
                } else {
                    randomValue -= newCellCount;
                }
            }

            // When no expansion contains the value, placement falls back to cell 0,0.
            if (!success) {
                i = j = 0;
            }
        } else {
            // Converts the index to a cell row by row. For example, on a board 10 cells wide,
            // value 37 gives j = 3 and i = 7.
            j = randomValue / (board.width / 120);
            i = randomValue - j * (board.width / 120);
        }

        setPlacementInfo(i, j);
        // all done.
        previousMicroTappableTime = (int)(System.currentTimeMillis() / 1000);

    }
}
