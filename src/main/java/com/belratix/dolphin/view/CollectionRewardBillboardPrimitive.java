/*
 * Pairs a collection reward billboard with a found-collection dialog view, reaching that dialog
 * only through reflection. The constructor builds the dialog by name through its static
 * viewWithItem method, passing the current activity and the reward value. animationStarted shows
 * the dialog on the UI thread once the reward is collected. startCollectAnimation aims the collect
 * animation at the dialog's rewardPosition.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.belratix.base.RootAppBase;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Rect;

import java.lang.reflect.Method;

public class CollectionRewardBillboardPrimitive extends RewardBillboardPrimitive {

    public View collectionFoundDialogView;

    public CollectionRewardBillboardPrimitive(DriveStar aStar, int anInt, Rect texCoords){
        super(aStar, InteractiveReward.RewardType.Collection, anInt, texCoords);
        try{
            Class clazz = Class.forName("com.belratix.app.view.CollectionFoundDialogView");
            Method method = clazz.getMethod("viewWithItem", Context.class, Integer.TYPE);
            // If this lookup or call fails, the error is logged and the field stays null.
            collectionFoundDialogView = (View) method.invoke(null, AppBase.instance().currentActivity(), value);
        }catch (Exception e){
            Log.e("Storm8", "CollectionRewardBillboardPrimitive: Can not access CollectionFoundDialogView class.",e);
        }
    }

    public void animationStarted(){
        RootAppBase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check runs on the UI thread, so it reads collected when the posted task
                // runs.
                if(collected){
                    try{
                        // A null dialog view throws inside this try, so it is logged here like a
                        // failed method lookup.
                        Method method = collectionFoundDialogView.getClass().getMethod("show");
                        method.invoke(collectionFoundDialogView);
                    }catch (Exception e){
                        Log.e("Storm8", "CollectionRewardBillboardPrimitive: Can not access CollectionFoundDialogView class.",e);
                    }
                }
            }
        });
    }

    public boolean startCollectAnimation(){
        // True only when the superclass starts the animation and the dialog's reward position is
        // found; a failed lookup returns false even though the superclass already returned true.
        if(super.startCollectAnimation()){
            try{
                Method method = collectionFoundDialogView.getClass().getMethod("rewardPosition");
                getAnimation().targetScreenPoint = (CGPoint) method.invoke(collectionFoundDialogView);
            }catch (Exception e){
                Log.e("Storm8", "CollectionRewardBillboardPrimitive: Can not access CollectionFoundDialogView class.",e);
                return false;
            }
            return true;
        }
        return false;
    }

    public void updateCollectionTarget(){

    }

}
