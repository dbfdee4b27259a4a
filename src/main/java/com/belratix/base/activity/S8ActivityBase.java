/*
 * Base activity that keeps its public, saveable fields alive across instances: it copies them into
 * CallCenter's per-class map on pause and on release, and copies them back on create and whenever
 * instance() hands out an object. instance() returns the registered GameActivity, the current
 * activity when it matches the requested class, or a cached instance built with the constructor
 * whose thisActivity points at the current activity. Static flags shared by every subclass guard
 * against overlapping activity starts: a start is dropped while another began under a second ago,
 * and onResume or the monitoring timer clears the flags and turns the UI back on. Lifecycle
 * overrides push and pop the activity on the app base's stack, stop or start the game's GL view,
 * and unbind drawables. The class also shows and hides an animated info-message banner that can
 * hide itself after a delay.
 */
package com.belratix.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.activity.AppActivity;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.base.ConfigManager;
import com.belratix.base.Deallocable;
import com.belratix.base.RootAppBase;
import com.belratix.base.RootAppConfig;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.controllers.RootGameController;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.activity.GameActivityBase;
import com.belratix.dolphin.drive.DriveEngine;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fields that are public, non-final, non-static and non-transient in a subclass are copied
 * automatically by saveStates and restoreStates.
 */
public class S8ActivityBase extends AppActivity implements Refreshable, Deallocable {

    // Activity this instance acts for; a temporary instance points at the current activity
    protected S8ActivityBase thisActivity;

    protected View infoMessageView;
    protected TextView infoMessageLabel;
    /**
     * Element 0 is a method name, and each later element is a Pair of parameter type and argument.
     * Because the field is public, a value set on a cached instance is saved on release and
     * restored into the next real activity, which runs the callback in onCreate.
     */
    public List<Object> onCreateCallback;
    protected String onClosePageName;
    /**
     * True when onCreate received no saved Bundle.
     */
    protected boolean isUserCreation;

    /**
     * Set after the push in onCreate and cleared at the first pop, so finish and onDestroy
     * together pop the activity only once.
     */
    private boolean activityPushedIntoAppBase;
    /**
     * Cleared after the first unbind, so onDestroy does not unbind again after finish has already
     * done it.
     */
    private boolean hasViewsToUnbind = true;

    /**
     * One instance per class, built by instance() and reused for later calls; entries are never
     * removed.
     */
    private static HashMap<Class<?>, S8ActivityBase> temporaryInstances = new HashMap<Class<?>, S8ActivityBase>();
    /**
     * The transition fields are written inside the class lock in the start methods, and without it
     * in onResume.
     */
    private static long activityTransitionStartTime = 0;
    private static boolean isInActivityTransition = false;
    private static boolean internalActivityTransition = false;
    private static final long maxActivityTransitionDelayMillisec = 1000;
    private static GameLoopTimerSelector uiEnabledUpdateSelector;

    static long maxmem;

    public static long getAvailableMemory()
    {
        if (maxmem == 0)
            maxmem =  Runtime.getRuntime().maxMemory();

        // Maximum heap size minus the heap currently reserved, which is how much more the heap may
        // grow. Free space already inside the heap is not counted. For example, a 256 MB limit
        // with 100 MB reserved gives 156 MB.
        return maxmem - 0 - Runtime.getRuntime().totalMemory();
    }

    public static <T> T instance(Class<T> clazz){
        S8ActivityBase tempInstance;
        // GameActivity comes from CallCenter's registration rather than from the current-activity
        // check.
        if(clazz == GameActivity.class){
            return (T)CallCenter.getGameActivity();
        }
        final RootAppBase appBase = (RootAppBase)ConfigManager.instance().getValue("AppBase");

        if(clazz.isInstance(appBase.currentActivity())){
            return (T)appBase.currentActivity();
        }
        tempInstance = temporaryInstances.get(clazz);
        if(tempInstance == null){
            try {
                // Needs a public no-argument constructor; otherwise the failure is logged and null
                // is returned. An object made this way never runs onCreate, so thisActivity is set
                // below instead.
                tempInstance = (S8ActivityBase)clazz.getConstructor().newInstance();
                temporaryInstances.put(clazz, tempInstance);
            } catch (Exception e) {
                Log.e("Storm8", "CallCenter.VC: Cannot find constructor of class " + clazz, e);
                return null;
            }
        }
        // Restores on every call, so a cached instance picks up any values saved since its last
        // use.
        tempInstance.restoreStates();
        tempInstance.thisActivity = appBase.currentActivity();
        return (T)tempInstance;
    }

    public String apiContext(){
        return this.getClass().getName();
    }

    public static boolean isInternalActivityTransition() {
      return internalActivityTransition;
    }

    public static void releaseInstance(S8ActivityBase object){
        // States are saved for any object passed in, but dealloc runs only for the cached
        // instance, which stays in the map with thisActivity cleared.
        object.saveStates();
        if(temporaryInstances.get(object.getClass()) == object)
            object.dealloc();
    }
    
    /**
     * getMethod matches the exact parameter types from the Pairs and sees only public methods. Any
     * lookup or invocation error is silently ignored.
     */
    private void runOnCreateCallback()
    {
        if (onCreateCallback != null && onCreateCallback.size() > 0) {
            String methodName = (String)onCreateCallback.get(0);         
            Class<?> clazz = this.getClass();
            
            ArrayList<Class<?>> paramTypes = new ArrayList<Class<?>>();
            ArrayList<Object> params = new ArrayList<Object>();
                        
            Method method;
            try{
                for (int i = 1; i < onCreateCallback.size(); i++) {
                    Pair<Class<?>,Object> pair = (Pair<Class<?>,Object>)onCreateCallback.get(i);
                    paramTypes.add(pair.first);
                    params.add(pair.second);
                }
                
                method = clazz.getMethod(methodName, paramTypes.toArray(new Class<?>[0]));
                if (method != null)
                    method.invoke(this, params.toArray());
            }
            catch(Exception e){            
            }
        }
     
        onCreateCallback = null;
        // Stores null over the saved copy. Because restoreStates skips null values, this keeps the
        // next restore from bringing back a callback that has already run.
        CallCenter.set(this.getClass().getSimpleName(), "onCreateCallback", null);
    }

    public boolean isTablet() {
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // Each side is converted to fractional inches before the diagonal is taken.
        // Example: 1080x1920 at 480 dpi gives 2.25 and 4, so the diagonal is about 4.59.
        double widthInches = (double) metrics.widthPixels / metrics.densityDpi;
        double heightInches = (double) metrics.heightPixels / metrics.densityDpi;

        double diagonalInches = Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));

         // Tablet size starts from 6 in diagonal
        return (diagonalInches >= 6.0);
    }
    
    /**
     * Copies every non-null saved value into the public field of the same name, so a saved null
     * never overwrites a field. A failing set, such as a type mismatch, is logged and the loop
     * goes on.
     */
    protected void restoreStates() {
        StormHashMap states = CallCenter.getActivityStates(this.getClass());
        if(states == null) return;
        Field[] fields = this.getClass().getFields();
        for(int i = 0; i < fields.length; i++) {
            Object obj = states.get(fields[i].getName());
            if(obj == null) continue;
            try {
                fields[i].set(this, obj);
            } catch (Exception e){
                Log.e("Storm8", "restore activity state error at field:" + fields[i].getName());
            }
        }
    }
    
    /**
     * Unlike restoreStates, this also stores null field values, filtered only by canFieldBeSaved.
     */
    protected void saveStates() {
        StormHashMap states = CallCenter.getActivityStates(this.getClass());
        if(states == null) return;
        Field[] fields = this.getClass().getFields();
        for(int i = 0; i < fields.length; i++) {
            if(CallCenter.canFieldBeSaved(fields[i])) {
                try {
                    states.put(fields[i].getName(), fields[i].get(this));
                } catch (Exception e){
                    Log.e("Storm8",
                            "save activity state error at field:"
                                    + fields[i].getName() + " in class "
                                    + toString(), e);
                }
            }
        }
    }

    /**
     * A fadeOutTime of 0 leaves the message up until it is hidden explicitly.
     */
    public void showInfoMessage(String message, int flag) {
        showInfoMessage(message, flag, 0);
    }

    public void showInfoMessage(int resourceId, int flag, int fadeOutTime) {
        showInfoMessage(((RootAppBase)ConfigManager.instance().getValue("AppBase")).getBaseContext().getResources().getString(resourceId), flag, fadeOutTime);
    }

    /**
     * Does nothing unless a subclass has set both views.
     */
    public void showInfoMessage(final String message, int flag, final int fadeOutTime) {
        if(infoMessageLabel == null || infoMessageView == null) {
            return;
        }
        // Removes any pending auto-hide timer first, so a timer left by an earlier message cannot
        // hide this one early.
        GameController.instance().removeGameLoopTimerSelector("S8Activity.fadeInfoMessage");
        infoMessageLabel.setText(message);
        Animation animation = AnimationUtils.loadAnimation(this, ResourceHelper.getAnim("show_info_message"));
        animation.setZAdjustment(Animation.ZORDER_TOP);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation){
                infoMessageView.setVisibility(View.VISIBLE);
            }
            public void onAnimationRepeat(Animation animation){

            }
            public void onAnimationEnd(Animation animation){
                if(fadeOutTime > 0) {
                    final RootGameContext gameContext = (RootGameContext)ConfigManager.instance().getValue("GameContext");
                    // The delay is fadeOutTime scaled by the game context's multiplier. For
                    // example, 3 with a multiplier of 1.5 gives 4.5.
                    float autoHideInterval = fadeOutTime*gameContext.getNewbieHelpTextDelayMultiplierInSeconds();

                    // Registered under the same name that showInfoMessage removes, so at most one
                    // auto-hide timer is pending.
                    GameLoopTimerSelector gameLoopTimerSelector = GameLoopTimerSelector.timerSelector(
                            "S8Activity.fadeInfoMessage",
                            new Runnable() {
                                @Override
                                public void run() {
                                    hideInfoMessage();
                                }
                            },
                            autoHideInterval,
                            0,
                            true);
                    RootGameController gameController = (RootGameController)ConfigManager.instance().getValue("GameController");
                    gameController.addGameLoopTimerSelector(gameLoopTimerSelector);
                }
            }
        });
        infoMessageView.startAnimation(animation);
        // Made visible right away as well as in onAnimationStart.
        infoMessageView.setVisibility(View.VISIBLE);
    }

    public void hideInfoMessage() {
        if(infoMessageLabel == null || infoMessageView == null) {
            return;
        }
        // A banner that is already hidden is left alone. Otherwise it becomes GONE only when the
        // hide animation ends.
        if(infoMessageView.getVisibility() != View.VISIBLE) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(this, ResourceHelper.getAnim("hide_info_message"));
        animation.setZAdjustment(Animation.ZORDER_BOTTOM);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation){
            }
            public void onAnimationRepeat(Animation animation){
            }
            public void onAnimationEnd(Animation animation){
                infoMessageView.setVisibility(View.GONE);
            }
        });
        infoMessageView.startAnimation(animation);
    }

    public void hideInfoMessageInstantly() {
        if(infoMessageLabel == null || infoMessageView == null) {
            return;
        }
        infoMessageView.setVisibility(View.GONE);
    }

    public void refreshPage(){
        this.refresh();
    }

    public boolean isTemporaryInstance() {
        // Identity check against the cache, so a real activity of the same class gives false.
        return temporaryInstances.get(this.getClass()) == this;
    }

    @Override
    public void dealloc() {
        thisActivity = null;
    }

    @Override
    public void finish() {
        // Pops from the app base only if onCreate pushed and nothing has popped yet, then releases
        // images and unbinds views.
        super.finish();
        if(activityPushedIntoAppBase){
            RootAppBase app = (RootAppBase)ConfigManager.instance().getValue("AppBase");
            app.popActivity(this);
            activityPushedIntoAppBase = false;
        }
        ImageUtil.instance().releaseImages();
        unbindDrawablesIfNeeded();
        System.gc();
        showMemUsage("finish()");
    }

    public void finish(int transitionAnimation, int transitionSound){
        finish();
        // Passes 0 as the enter animation and the given resource as the exit animation.
        this.overridePendingTransition(0, transitionAnimation);
        if(transitionSound != 0) {
            ((RootAppBase)ConfigManager.instance().getValue("AppBase")).playSound(transitionSound);
        }
    }
    
    @Override
    public void refresh(){
    }

    /**
     * The timer is created once. On each tick, if a transition has run for 1000 ms or more, it
     * clears both flags and re-enables the current activity's UI. For example, a start at 5000 ms
     * is forced clear on the first tick at or after 6000 ms.
     */
    public static void startUIEnabledMonitoring() {
        // periodic timer that re-enables the UI when an activity transition takes too long
        if(uiEnabledUpdateSelector == null) {
            uiEnabledUpdateSelector = GameLoopTimerSelector.timerSelector(
                    "S8Activity.uiEnabledUpdateSelector",
                    new Runnable() {
                        @Override
                        public void run() {
                            if(isInActivityTransition && System.currentTimeMillis() - activityTransitionStartTime >= maxActivityTransitionDelayMillisec) {
                                synchronized (S8ActivityBase.class) {
                                    internalActivityTransition = false;
                                    isInActivityTransition = false;
                                    ((RootAppBase)ConfigManager.instance().getValue("AppBase")).currentActivity().setUIEnabled(true);
                                }
                            }
                        }
                    },
                    0,
                    1,
                    true
            );

            RootGameController gameController = (RootGameController)ConfigManager.instance().getValue("GameController");
            gameController.addGameLoopTimerSelector(uiEnabledUpdateSelector);
        }
    }

    public void jumpToSection(String section) {
    }

    /**
     * Walks the tree depth-first, detaching drawable callbacks and dropping backgrounds and images
     * before removing children. Some ViewGroups, such as AdapterView, throw
     * UnsupportedOperationException from removeAllViews, and that is swallowed.
     */
    public static void unbindDrawables(View view)
    {
        if(view == null)
        {
            return;
        }
        if (view.getBackground() != null)
        {
            view.getBackground().setCallback(null);
            view.setBackgroundDrawable(null);
        }
        if (view instanceof ImageView)
        {
            ImageView imageView = (ImageView)view;
            if (imageView.getDrawable()!=null)
            {
                imageView.getDrawable().setCallback(null);
                imageView.setImageDrawable(null);
            }
        }
        if (view instanceof ViewGroup)
        {
            for(int i=0;i<((ViewGroup)view).getChildCount();i++)
            {
                unbindDrawables(((ViewGroup)view).getChildAt(i));
            }
            try
            {
                ((ViewGroup)view).removeAllViews();
            }
            catch(UnsupportedOperationException e)
            {
            }
        }
    }

    private void unbindDrawablesIfNeeded()
    {
        String className = this.getClass().getSimpleName();
        RootAppConfig.activitiesThatClearDrawables.contains(className);
        unbindDrawables(getWindow().getDecorView().findViewById(android.R.id.content));
        hasViewsToUnbind = false;
    }

    /**
     * Does nothing here. The transition methods call it with false, and onResume and the
     * monitoring timer call it with true.
     */
    public void setUIEnabled(boolean enabled) {
	}
    
    /**
     * For a cached instance this is the current activity, not the instance itself.
     */
    public S8ActivityBase getContext() {
        return thisActivity;
    }
    
    /**
     * Starts an internal activity
     */
    public void startActivity(Intent intent, int iRequestCode, int soundId)
    {              
        synchronized (S8ActivityBase.class) {
            // Drops the request when another transition began under 1000 ms ago, or when the
            // target is already the current activity's class. The intent needs an explicit
            // component here.
            if(isInActivityTransition && System.currentTimeMillis() - activityTransitionStartTime < maxActivityTransitionDelayMillisec) {
                return;
            }

            S8ActivityBase currentActivity = ((RootAppBase)ConfigManager.instance().getValue("AppBase")).currentActivity();
            if(intent.getComponent().getClassName().equals(currentActivity.getClass().getName())) {
                return;
            }

            internalActivityTransition = true;
            isInActivityTransition = true;
            activityTransitionStartTime = System.currentTimeMillis();
            setUIEnabled(false);
        }
                   
        super.startActivity(intent);
        
        overridePendingTransition(android.R.anim.slide_in_left, soundId);
        if(soundId != 0) {
            ((RootAppBase)ConfigManager.instance().getValue("AppBase")).playSound(soundId);
        }
    }

    @Override
    public void startActivity(Intent intent)
    {
        synchronized (S8ActivityBase.class) {
            if(isInActivityTransition && System.currentTimeMillis() - activityTransitionStartTime < maxActivityTransitionDelayMillisec) {
                return;
            }

            // Marking the transition internal makes onPause leave the GL view running.
            internalActivityTransition = true;
            isInActivityTransition = true;
            activityTransitionStartTime = System.currentTimeMillis();
            setUIEnabled(false);
        }

        super.startActivity(intent);
    }

    /**
     * Starts an external activity
     */
    public void startExternalActivity(Intent intent) {
        synchronized (S8ActivityBase.class) {
            if(isInActivityTransition && System.currentTimeMillis() - activityTransitionStartTime < maxActivityTransitionDelayMillisec) {
                return;
            }

            // An external start is not internal, so onPause will stop the GL view.
            internalActivityTransition = false;
            isInActivityTransition = true;
            activityTransitionStartTime = System.currentTimeMillis();
            setUIEnabled(false);
        }

        super.startActivity(intent);
    }

    public void transitToActivity(Intent intent, int enterAnimation, int exitAnimation, int transitionSound)
    {
        synchronized (S8ActivityBase.class) {
            if(isInActivityTransition && System.currentTimeMillis() - activityTransitionStartTime < maxActivityTransitionDelayMillisec) {
                return;
            }
            // The nested call takes the same lock again, which Java allows. If the check above
            // returns early, this activity is not finished.
            startActivity(intent);
        }

        finish();
        overridePendingTransition(0, 0);
        if(transitionSound != 0) {
            ((RootAppBase)ConfigManager.instance().getValue("AppBase")).playSound(transitionSound);
        }
    }
    
    @Override
    public void setContentView(int layoutResId)
    {
        // Layouts given as an id are inflated through S8LayoutInflater.
        setContentView(S8LayoutInflater.getInflater(this).inflate(layoutResId, null, false));
    }
          
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
      // Only the release of the D-pad center key goes to the confirm handler and is consumed; the
      // press-down still reaches super.
      if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_UP) {
          ViewUtil.handleConfirmPressed();
          return true;
      } else {
          return super.dispatchKeyEvent(event);
      }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.gc();
        ((RootAppBase)ConfigManager.instance().getValue("AppBase")).pushActivity(this);
        activityPushedIntoAppBase = true;
        isUserCreation = (savedInstanceState == null);
        restoreStates();
        onCreate();
        runOnCreateCallback();
    }
    
    protected void onCreate() {
        // If a subclass override skips super, thisActivity keeps whatever restoreStates or an
        // earlier instance left.
        thisActivity = this;
        hasViewsToUnbind = true;
        showMemUsage("onCreate()");
    }
      
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onPause() {
        // do not shutdown GLSurfaceView if transition between S8 activities
        // internal transitions are handled by Storm8 app itself
        saveStates();

        if(!internalActivityTransition) {
            GameActivityBase gameActivity = CallCenter.getGameActivity();
            if(gameActivity != null) {
                gameActivity.stopGlView();
            }
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ViewUtil.changeOverlaysOwnerIfNeeded(this);
        
        // Any resume ends the transition: both flags are cleared, the UI is re-enabled, and the GL
        // view restarts.
        internalActivityTransition = false;
        isInActivityTransition = false;
        setUIEnabled(true);
        
        GameActivityBase gameActivity = CallCenter.getGameActivity();
        if(gameActivity != null) {
            gameActivity.startGlView();
        }
        
        // If the game has loaded, tell the controller it resumed
        if(RootAppBase.hasLoaded){
            GameController.instance().gameResumed();
        }
    }
    
    @Override
    protected void onRestart() {
        super.onStart();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each step here is skipped if finish has already done it, using the same two flags.
        if(activityPushedIntoAppBase){
            ((RootAppBase)ConfigManager.instance().getValue("AppBase")).popActivity(this);
            activityPushedIntoAppBase = false;
        }
        thisActivity = null;
        if (hasViewsToUnbind)
        {
            unbindDrawables(getWindow().getDecorView().findViewById(android.R.id.content));
            hasViewsToUnbind = false;
        }
    }
              
    public void onLowMemory(){
        // The scene's low-memory handler runs on the GL thread, not on the UI thread that called
        // this method.
        RootAppBase.runOnGLThread(new Runnable() {
            public void run() {
                DriveEngine.currentScene.onLowMemory();
            }
        });
        super.onLowMemory();
        System.gc();
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    private void showMemUsage(String whereFrom) {
    }
}
