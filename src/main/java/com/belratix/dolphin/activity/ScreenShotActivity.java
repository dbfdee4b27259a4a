/*
 * Runs a camera mode over the game. Tapping the camera button marks the scene dirty, schedules a
 * game-loop timer and captures the GL frame on the GL thread. The result is then posted back to
 * the UI thread, which keeps the bitmap, plays a white flash and shows a save dialog that calls
 * back into this activity. The dialog's choices save the image to the public pictures directory,
 * attach it to an email chooser, or discard it. screenShotImage and screenShotDialogView are the
 * shared state: exitCameraMode, discard and onPause dismiss the dialog, and discard and onPause
 * also recycle the bitmap.
 */
package com.belratix.dolphin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.ImageUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.model.AppGameConstants;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.view.SaveScreenShotDialogView;

import java.io.File;
import java.util.Date;

/**
 * This activity is passed to SaveScreenShotDialogView as its delegate in cameraFlashDidStop.
 */
public class ScreenShotActivity extends S8Activity implements com.belratix.dolphin.view.SaveScreenShotDialogView.Delegate
{
    private ImageButton cameraButton;
    private ImageButton closeButton;
    private ImageView flashView;
    /**
     * Holds the captured frame from the UI-thread callback until discard or onPause recycles it;
     * saveToSdCard stores whatever this field holds.
     */
    private Bitmap screenShotImage;
    private DialogView screenShotDialogView;

	/**
	 * Runs from the flash animation's end callback, so the save dialog appears only after the 750
	 * ms fade finishes; the camera button disabled in cameraButtonTapped is re-enabled at full
	 * opacity (255) here.
	 */
	private void cameraFlashDidStop(Animation animation) {
        flashView.setVisibility(View.GONE);
        screenShotDialogView = SaveScreenShotDialogView.dialogWithImage(this, screenShotImage, this);
        ViewUtil.showOverlay(screenShotDialogView);
        cameraButton.setEnabled(true);
        cameraButton.setAlpha(255);
    }

    /**
     * Dismisses any open save dialog before jumping back to GameActivity; the bitmap is not
     * recycled on this path, and the button is reset so it is usable if this activity is shown
     * again.
     */
    private void exitCameraMode() {

        if (screenShotDialogView != null)
        {
			screenShotDialogView.dismiss();
            screenShotDialogView = null;
        }

		RootAppBase.jumpToPage("GameActivity", 0, 0, 0);
		cameraButton.setEnabled(true);
        cameraButton.setAlpha(255);
    }

    /**
     * Returns null when either the app constants or the file are missing; otherwise the PNG is
     * attached as a stream alongside the invitation subject and body.
     */
    private Intent intentForEmail(File file) {
        AppGameConstants appConstants = GameContext.instance().appConstants;
        if (appConstants == null || file == null)
        {
            return null;
        }
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, appConstants.invitationEmailSubject);
        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, appConstants.invitationEmailBody);
        emailIntent.setType("image/png");
        return emailIntent;
    }


	/**
	 * Fades the full-screen white flashView from opaque to transparent over 750 ms, with the
	 * camera sound starting together with the fade; setFillAfter keeps the transparent end state
	 * instead of snapping back to opaque when the animation ends.
	 */
	private void startFlashAnimation() {
        flashView.setVisibility(View.VISIBLE);

        AlphaAnimation flashOut = new AlphaAnimation(1.f, 0.f);
        flashOut.setDuration(750);
        flashOut.setFillAfter(true);

        flashOut.setAnimationListener(new Animation.AnimationListener () {  
            @Override
            public void onAnimationEnd(Animation animation) {
                cameraFlashDidStop(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

        });  

        flashView.startAnimation(flashOut);

        AppBase.instance().playSound("camera_snap");
	}

    /**
     * The capture is queued onto the GL thread, and both outcomes are posted back to the UI thread
     * because each of them touches views or activity state.
     */
    private void takeScreenShotInGLThread() {
        RootAppBase.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                final Bitmap image = DriveEngine.takeScreenShotGivenOrientation(CallCenter.getGameActivity().glview.orientation);
                if (image == null)
                {
                    RootAppBase.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // On failure camera mode is abandoned and a garbage collection is
                            // requested before the error message is shown.
                            exitCameraMode();
                            System.gc();

                            String msg = "Unable to take a screen shot at this time. Please try again later.";
                            CallCenter.getGameActivity().showInfoMessage(msg, 1, 2);
                        }
                    });
                }
                else
                {
                    RootAppBase.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            screenShotImage = image;
                            // Tags the bitmap with the baseline 160 dpi density, which governs how
                            // it is scaled when drawn onto a canvas of a different density.
                            screenShotImage.setDensity(160);
                            startFlashAnimation();                            
                        }
                    });
                }                
            }
        });
    }

    /**
     * The button is disabled and half-dimmed (alpha 127 of 255) so a second tap cannot start
     * another capture until cameraFlashDidStop or exitCameraMode re-enables it; the capture itself
     * is deferred through a game-loop timer after the scene is marked dirty, not taken here.
     */
    public void cameraButtonTapped(View view) {
        DriveEngine.currentScene.dirtyScene();
        cameraButton.setEnabled(false);
        cameraButton.setAlpha(127);
        GameController controller = GameController.instance();
        GameLoopTimerSelector selector = GameLoopTimerSelector.timerSelector("ScreenShotActivity.takeScreenShotInGLThread", new Runnable() {
            @Override
            public void run() {
                takeScreenShotInGLThread();
            }
        }, 0.2, 0, false);
        controller.addGameLoopTimerSelector(selector);        
    }
    
    public void closeButtonTapped(View view) {
        exitCameraMode();
    }

    /**
     * Closes the dialog and recycles the bitmap but, unlike exitCameraMode, stays in camera mode.
     */
    public void discard() {
        if (screenShotDialogView != null)
        {
            screenShotDialogView.dismiss();
            screenShotDialogView = null;
        }

        if (screenShotImage != null)
        {
            screenShotImage.recycle();
            screenShotImage = null;
        }
        System.gc();
    }

    public int getLayout()
    {
        return R.layout.screen_shot_activity;
    }

    @Override
    public void onBackPressed() {
        // ViewUtil, which also shows the save dialog as an overlay, may consume the press; only
        // when it does not does back leave camera mode.
        if (ViewUtil.handleBackPressed()) {
            return;
        }
        exitCameraMode();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        setContentView(getLayout());
        cameraButton = (ImageButton) findViewById(R.id.camera_button);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cameraButtonTapped(v);
            }
        });
        
        closeButton = (ImageButton) findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeButtonTapped(v);
            }
        });
        
        // Built in code and later added above the inflated layout at full size, so the fade covers
        // the whole screen; it stays GONE until a capture succeeds.
        flashView = new ImageView(this);
        flashView.setBackgroundColor(Color.WHITE);
        flashView.setAlpha(0);
        flashView.setVisibility(View.GONE);
        
        int[] imageViewIDs = new int[] {
                R.id.imageView1,
                R.id.imageView2,
                R.id.imageView3,
                R.id.imageView4,
                R.id.imageView5,
            };

        // Each of the five image views found is dimmed to half alpha; ids missing from the layout
        // are skipped.
        for (int id : imageViewIDs) {
            ImageView v = (ImageView) findViewById(id);
            if (v != null) {
                v.setAlpha(127);
            }
        }

        addContentView(flashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        CallCenter.getGameActivity().active = true;
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
        OnBoardExpansion.instance().refreshView();
	}

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground drops any pending shot: the dialog is dismissed and the bitmap
        // recycled.
        if (screenShotDialogView != null)
        {
            screenShotDialogView.dismiss();
            screenShotDialogView = null;
        }

        if (screenShotImage != null)
        {
            screenShotImage.recycle();
            screenShotImage = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume clears the selected cell, suggestion and cursor attachment through refresh,
        // then sets the game loop's update rate to 60.
        this.refresh();
        GameController.instance().setUpdateRate(60);
    }

    @Override
	public boolean onTouchEvent(MotionEvent event) {
        // Touches on this activity are forwarded to the game's GL view, so the scene underneath
        // keeps receiving input while camera mode is shown.
        return CallCenter.getGameActivity().getGLView().onTouchEvent(event);
	}

    public void publishToFacebook() {
        // TODO: Facebook logic has not been implemented yet.
        Log.e("Storm8", "publishToFacebook has not been implemented yet.");
    }

    public void refresh() {
		GameController.instance().setSelectedCell(null);
		ConfirmModel.instance().removeSuggestion();
        Cursor.instance().setAttachedCell(null);
        cameraButton.setEnabled(true);
        cameraButton.setAlpha(255);
        OnBoardExpansion.instance().refreshView();
        CallCenter.getGameActivity().showMisaVikView(false);
    }

    /**
     * Reports success or failure of the save, then leaves camera mode in either case.
     */
    public void saveToPhotos() {
        File file = saveToSdCard();
        if (file != null)
        {
            String msg = "Your photo has been saved!";
            CallCenter.getGameActivity().showInfoMessage(msg, 0, 2);
        }
        else
        {
            String msg = "Unable to save the photo to your SD card. Please make sure the SD card is mounted.";
            CallCenter.getGameActivity().showInfoMessage(msg, 0, 2);
        }
        exitCameraMode();
    }
    
    /**
     * The name is the lowercased app name with each whitespace run turned into an underscore (or
     * captured if the string is null), a hyphen, and a timestamp in the yyyy-MM-dd-hh-mm-ss
     * pattern. An app name of My Game gives my_game- followed by six hyphen-separated time fields,
     * and any colons are stripped from the whole name.
     */
    public File saveToSdCard() {
        String fileName = getResources().getString(R.string.app_name);
        if (fileName != null)
        {
            fileName = fileName.toLowerCase().replaceAll("\\s+", "_");
        }
        else
        {
            fileName = "captured";
        }
        fileName += "-";
        fileName += DateFormat.format("yyyy-MM-dd-hh-mm-ss", new Date());
        fileName = fileName.replaceAll("\\:", "");
        Log.e("Storm8", fileName);
        
        return ImageUtil.storeBitmapInPublicPictureDirectory(this, screenShotImage, fileName, true);
    }

    /**
     * The image is saved first because the email intent attaches it by file; on failure camera
     * mode is left, while on success the chooser opens and camera mode stays active.
     */
    public void sendToFriends() {
        File file = saveToSdCard(); 
        if (file == null)
        {
            String msg = "Unable to save the photo to your SD card. Please make sure the SD card is mounted.";
            CallCenter.getGameActivity().showInfoMessage(msg, 1, 2);
            exitCameraMode();
            return;
        }

        Intent emailIntent = intentForEmail(file);
        startExternalActivity(Intent.createChooser(emailIntent, "Send screen shot..."));
    }

    public void showSaleDialog() {
    }

}
