/*
 * Manages the app's stack of overlay views and some small view helpers. showOverlay adds a view to
 * an activity window, or hands it to a bound OnTopService when it must stay on top, and records it
 * in one of two lists. hideOverlay removes it from whichever list holds it. The last entry of
 * showingOverlays is treated as the top overlay; back and confirm handling and the showing checks
 * read that entry. changeOverlaysOwnerIfNeeded moves open overlays to a newly current activity
 * when that activity's simple class name is listed in RootAppConfig.activitiesThatGrabDialogs. The
 * other helpers cover touch feedback, alpha, visibility and a plain alert dialog.
 */
package com.belratix.base.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.base.RootAppBase;
import com.belratix.base.RootAppConfig;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.promotion.view.PromotionMenuView;
import com.belratix.base.view.ConnectionErrorDialogView;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MandatoryDialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.ProcessingView;
import com.belratix.dolphin.AppBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ViewUtil {

    /**
     * Window overlays in the order they were shown; the last element is the one on top.
     */
    private static List<View> showingOverlays                   = new LinkedList<View>();
    /**
     * Overlays shown through OnTopService; they are never in showingOverlays, so back and confirm
     * handling ignore them.
     */
    private static List<View> showingOverlaysAlwaysOnTop        = new LinkedList<View>();

    public static int dontShowDialogsUntil;

    /**
     * Null until bindService connects, and set back to null when the service disconnects; show and
     * hide wait on a bind while it is null.
     */
    private static OnTopService onTopService = null;

    public static void addTouchFeedback(View view) {
        if (view != null) {
            view.setOnTouchListener( new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // On press the view plays the tap sound and drops to alpha 128 of 255. A timer
                    // restores 255 after 2000 ms in case no up or cancel event arrives.
                    if(event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        RootAppBase.instance().playTapSound();
                        setAlphaFeedback(v, 128);

                        // The timer runs its task on a background thread, so the alpha reset is
                        // posted to the UI thread below.
                        Timer timer = new Timer (false);
                        timer.schedule(new TimerTask() { // Use a timer task to restore alpha after a 2 seconds
                            View view;

                            // setView returns the task itself so the view can be bound in the same
                            // expression that schedules it.
                            public TimerTask setView(View view) {
                                this.view = view;

                                return this;
                            }

                            @Override
                            public void run() {
                                RootAppBase.runOnUiThread(new Runnable() {
                                    View view;

                                    public Runnable setView(View view) {
                                        this.view = view;

                                        return this;
                                    }

                                    @Override
                                    public void run() {
                                        setAlphaFeedback(view, 255);
                                    }
                                }.setView(view));
                            }
                        }.setView(v), 2000);

                    } else if(event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                        setAlphaFeedback(v, 255);
                    }

                    // Returning false leaves the event unconsumed, so the view's own click
                    // handling still runs.
                    return false;
                }
            });
        }
    }

    //
    // Overlays
    //
    private static Activity currentActivity;
    public synchronized static void changeOverlaysOwnerIfNeeded(Activity activity) {
        // Recorded even when this activity does not grab dialogs, because showOverlay(View,
        // boolean) reads it to choose a window.
        currentActivity = activity;

        if (shouldGrabDialog(activity)) {
            // The list is copied because hideOverlay removes from showingOverlays while it is
            // being walked.
            List<View> temp = new ArrayList<View>(showingOverlays);
            if (temp.size() > 0) {
                for (View view : temp) {
                    hideOverlay(view);
                }
                // All overlays are hidden first and then re-added in their old order, so the top
                // overlay stays on top in the new activity's window.
                for (View view : temp) {
                    showOverlay(view, activity);
                }
            }
        }
    }

    public static List<View> getShowingOverlays() {
        return showingOverlays;
    }

    /**
     * Returns true whenever any overlay is open, so back is consumed even when the top is a
     * ProcessingView and nothing happens.
     */
    public static boolean handleBackPressed() {
        if (showingOverlays.size() > 0) {
            int index  = showingOverlays.size() - 1;
            View view = showingOverlays.get(index);
            if (view instanceof ProcessingView) {

            } else if (view instanceof MandatoryDialogView) {
                MandatoryDialogView mandatoryView = (MandatoryDialogView)view;
                if (mandatoryView.isDismissable()) {
                    mandatoryView.dismiss();
                } else {
                    // A mandatory dialog that cannot be dismissed leaves the game on back instead
                    // of closing.
                    CallCenter.getGameActivity().exit();
                }
            } else if (view instanceof ConnectionErrorDialogView) {
                CallCenter.getGameActivity().exit();
            } else if (view instanceof DialogView) {
                ((DialogView)view).dismiss();
            } else if (view instanceof PromotionMenuView) {
                ((PromotionMenuView)view).closeButtonPressed();
            } else {
                hideOverlay(view);
            }
            return true;
        }
        return false;
    }

    /**
     * Acts only on the top overlay; for types not listed below the press is still consumed with no
     * action.
     */
    public static boolean handleConfirmPressed() {
        if (showingOverlays.size() > 0) {
            int index  = showingOverlays.size() - 1;
            View view = showingOverlays.get(index);
            if (view instanceof MessageDialogView) {
                MessageDialogView messageView = (MessageDialogView) view;
                messageView.mainButtonClicked();
            } else if (view instanceof MandatoryDialogView) {
                MandatoryDialogView mandatoryView = (MandatoryDialogView)view;
                if (mandatoryView.isDismissable()) {
                    mandatoryView.dismiss();
                } else {
                    CallCenter.getGameActivity().exit();
                }
            } else if (view instanceof ConnectionErrorDialogView) {
                ConnectionErrorDialogView connectionView = (ConnectionErrorDialogView) view;
                connectionView.tryAgain();
            }
            return true;
        }
        return false;
    }

    public synchronized static void hideAllOverlays() {
        // Iterate over copies, since hideOverlay removes from these lists
        for (View overlay : new ArrayList<View>(showingOverlays)) {
            hideOverlay(overlay);
        }
        for (View overlay : new ArrayList<View>(showingOverlaysAlwaysOnTop)) {
            hideOverlay(overlay);
        }
    }

    public synchronized static void hideOverlay(final View overlay) {
        // Always-on-top overlays are checked first and are hidden through the service without
        // touching showingOverlays or any window parent.
        if (showingOverlaysAlwaysOnTop.contains(overlay)) {
            showingOverlaysAlwaysOnTop.remove(overlay);
            // If the service is not bound yet, the hide runs on the UI thread once the connection
            // arrives.
            if (onTopService == null) {
                initOnTopService(new Runnable() {
                    @Override
                    public void run() {
                        onTopService.hide(overlay);
                    }
                });
            } else {
                onTopService.hide(overlay);
            }

            return;
        }
        ViewParent parent = overlay.getParent();
        if (parent != null) {
            try {
                // removeView is found by reflection on the parent's own class, so any parent with
                // a public removeView(View) works. A failure is only logged, and the view is still
                // dropped from the list below.
                java.lang.reflect.Method removeViewMethod = parent.getClass().getMethod("removeView", View.class);
                removeViewMethod.invoke(parent, overlay);

            }catch(Exception e) {
                Log.d("Storm8", "can't remove view \"" + overlay.toString() + "\" from its parent", e);
            }

        }
        showingOverlays.remove(overlay);
    }

    private static Context context() {
        return CallCenter.getGameActivity().getApplicationContext();
    }

    /**
     * Binds only when no service is connected; the callback runs after onServiceConnected, not
     * before this method returns.
     */
    private static void initOnTopService(final Runnable callback) {
        if (onTopService == null) {
            Context context = context();
            Intent intent = new Intent(context, OnTopService.class);
            context.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // The binder is cast to OnTopService.LocalBinder to reach the service object
                    // directly.
                    onTopService = ((OnTopService.LocalBinder) service).getService();

                    if (callback != null) {
                        RootAppBase.runOnUiThread(callback);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    onTopService = null;
                }
            }, Context.BIND_AUTO_CREATE);
        }
    }

    public static boolean isConnectionErrorShowing() {
        return showingOverlays.size() > 0 && showingOverlays.get(showingOverlays.size() - 1) instanceof ConnectionErrorDialogView;
    }

    public static boolean isProcessingShowing() {
        return showingOverlays.size() > 0 && showingOverlays.get(showingOverlays.size() - 1) instanceof ProcessingView;
    }

    /**
     * Drops entries from the list without detaching their views, and keeps non-dismissable
     * mandatory dialogs and views whose context is the game activity.
     */
    public synchronized static void popAllOverlays() {
        Iterator<View> iterator = showingOverlays.iterator();
        while (iterator.hasNext()) {
            View view = iterator.next();
            if ((view instanceof MandatoryDialogView && !((MandatoryDialogView) view).isDismissable()) ||
                    view.getContext() == CallCenter.getGameActivity()) {
                continue;
            }
            iterator.remove();
        }
    }

    /**
     * Walks the view tree. An ImageView gets its image and background set, and a ViewGroup passes
     * the value to each child while its own background is left unchanged. Any other view gets its
     * background set, and a TextView also gets the alpha of its text color.
     */
    public static void setAlpha(View view, int alpha) {
        if (view instanceof ImageView) {
            ((ImageView)view).setAlpha(alpha);
            if (view.getBackground() != null)
                view.getBackground().setAlpha(alpha);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)view;
            int count = group.getChildCount();
            for (int i = 0; i < count; ++i) {
                setAlpha(group.getChildAt(i), alpha);
            }
        } else {
            if (view.getBackground() != null)
                view.getBackground().setAlpha(alpha);
            if (view instanceof TextView) {
                TextView textView = (TextView)view;
                // Keeps the RGB bits and puts alpha in the top byte, e.g. color 0xFF336699 with
                // alpha 128 becomes 0x80336699.
                textView.setTextColor(( textView.getCurrentTextColor() & 0x00FFFFFF) | (alpha << 24));
            }
        }
    }

    private static void setAlphaFeedback(View v, int alpha) {
        if (v instanceof ImageView) {
            Drawable d = v.getBackground();
            if (d != null) {
                d.setAlpha(alpha);
            }
        }

        setAlpha(v, alpha);
    }

    public static void setHidden(View view, boolean hidden)
    {
        // INVISIBLE keeps the view's layout space, so hiding does not move its neighbours.
        if (view != null)
            view.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    public static void setOnClickListener(View view, View.OnClickListener listener) {
        if (view != null)
            view.setOnClickListener(listener);
    }

    public static void setProcessing(boolean enabled) {
        if (enabled) {
            RootAppBase.showProcessing();
        } else {
            RootAppBase.hideProcessing();
        }
    }

    private static boolean shouldGrabDialog(Activity newActivity) {
        // Compares only the simple class name, e.g. "com.example.GameActivity" gives
        // "GameActivity".
        String[] parts = newActivity.getClass().getName().split("\\.");
        String activityName = parts[parts.length-1];
        return RootAppConfig.activitiesThatGrabDialogs.contains(activityName);
    }

    public static void showAlert(StormHashMap info) {

        AlertDialog.Builder builder = new AlertDialog.Builder(AppBase.instance().currentActivity());
        // An empty title falls back to "Alert"; an empty message stays empty.
        builder.setTitle(info.getString("title").length() > 0 ? info.getString("title") : "Alert");
        builder.setMessage(info.getString("message").length() > 0 ? info.getString("message") : "");
        // Not cancelable, so back or a tap outside does not close it; only OK does.
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    public synchronized static void showOverlay(View overlay) {
        showOverlay(overlay, false);
    }

    public static boolean showingOverlay() {
        return !showingOverlays.isEmpty();
    }

    /**
     * Matches the class and its subclasses, and searches only the window overlays, not the
     * always-on-top ones.
     */
    public static boolean showingOverlay(Class<? extends Object> aClass) {
        for (Object o: showingOverlays) {
            if (aClass.isInstance(o))
                return true;
        }
        return false;
    }

    public synchronized static void showOverlay(final View overlay, boolean alwaysOnTop) {
        if (alwaysOnTop) {
            // Recorded at once, even when the service still has to bind before the view appears.
            showingOverlaysAlwaysOnTop.add(overlay);

            if (onTopService == null) {
                initOnTopService(new Runnable() {
                    @Override
                    public void run() {
                        onTopService.show(overlay);
                    }
                });
            } else {
                onTopService.show(overlay);
            }

            return;
        }
        // Uses the last activity passed to changeOverlaysOwnerIfNeeded when it grabs dialogs,
        // otherwise the overlay's own context. So the overlay must be built with an Activity
        // context, and currentActivity must already be set.
        Activity currentActivity = shouldGrabDialog(ViewUtil.currentActivity) ? ViewUtil.currentActivity : (Activity)overlay.getContext();
        showOverlay(overlay, currentActivity);
    }

    public synchronized static void showOverlay(View overlay, Activity context) {
        // Added over the existing content at full width and height, so the newest overlay draws
        // above earlier ones.
        context.getWindow().addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showingOverlays.add(overlay);
    }
}
