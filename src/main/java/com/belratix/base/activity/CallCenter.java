/*
 * Keeps one process-wide registry that links an activity's simple class name (the last
 * dot-separated part of its full name) to its Class and to a StormHashMap of saved field values.
 * registerActivityClass fills both maps under the same key. set stores a value only after
 * reflection confirms the key names a public field that canFieldBeSaved accepts, and get reads it
 * back. Both log failures instead of throwing. The class also builds Intents for registered
 * activities and for launching another package, or its store page when that package has no
 * launcher activity, and it holds the current GameActivity for other code to reach.
 */
package com.belratix.base.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.AppConstantsBase;
import com.belratix.base.StormHashMap;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;

public class CallCenter {

    /**
     * Types that canFieldBeSaved refuses. A field declared as one of these types or as any subtype
     * or implementor of them is never stored.
     */
    private static final Class<?>[] unsavableClasses = {View.class, Context.class};
    protected GameActivity gameActivity = null;
    /**
     * Saved values for each activity, under the same simple-name key as activityClasses. Each map
     * is replaced with an empty one whenever its class is registered.
     */
    protected HashMap<String, StormHashMap> activityStates = new HashMap<String, StormHashMap>();
    protected HashMap<String, Class<?>> activityClasses = new HashMap<String, Class<?>>();
    /**
     * Created on first use by instance() and then reused by every static method.
     */
    private static CallCenter callCenter = null;

    private CallCenter() {}

    //Only public, non-static, non-final, non-transient fields whose type is not a View or Context can be saved.
    public static boolean canFieldBeSaved(Field field) {
        int fieldModifier = field.getModifiers();
        // If any one of the static, final or transient bits is set, the masked value is nonzero
        // and the field is refused.
        boolean notFinalOrStatic = ((fieldModifier&(Modifier.STATIC|Modifier.FINAL|Modifier.TRANSIENT)) == 0);
        boolean isPublic = ((fieldModifier&(Modifier.PUBLIC)) != 0);
        if(!notFinalOrStatic || !isPublic) return false;  //Only non final and non static values are saveable. Also, only publics

        Class<?> clazz = field.getType();
        for(int i = 0; i < unsavableClasses.length; i++) {
            try {
                // asSubclass succeeds when clazz is the listed type or assignable to it. For
                // example, a TextView field matches View and returns false, while a String field
                // throws for both entries and falls through to true.
                clazz.asSubclass(unsavableClasses[i]);
                return false;
            } catch(ClassCastException e){
                //Thrown when the type is not a subclass of the unsavable class. This is what we want.
            }
        }
        return true;
    }

    public static Object get(String activityClassName, String key) {
        try {
            // The class lookup only checks that the name is registered, and the value comes from
            // activityStates. Every exception, including an unknown name, is logged and gives
            // null, so callers cannot tell a failure from a missing key or a stored null.
            Class<?> cls = instance().activityClasses.get(activityClassName);
            if(cls == null) throw new ClassNotFoundException("activity class \"" + activityClassName + "\" not found");
            StormHashMap vs = instance().activityStates.get(activityClassName);
            return vs.get(key);
        } catch (Exception e){
            Log.e("Storm8", "getting " + activityClassName + "." + key + " error.");
        }
        return null;
    }
    public static Intent getActivityIntent(Context context, String activityName)
            throws ActivityNotFoundException {
        Class<?> cls = instance().activityClasses.get(activityName);
        // An unregistered name throws here instead of returning null, unlike get and
        // getActivityStates.
        if(cls == null) throw new ActivityNotFoundException();
        Intent intent = new Intent();
        intent.setClass(context, cls);
        // Below API 20, a GameActivity intent clears the activities above an existing GameActivity
        // in the task, and any other class is marked for clearing when the task is reset. From API
        // 20 on, no flags are added.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH){
            if(cls.equals(GameActivity.class)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            }
        }
        return intent;
    }

    public static StormHashMap getActivityStates(Class<?> clazz) {
        // Builds the same key that registerActivityClass uses. A nested class keeps its '$' form,
        // e.g. "Outer$Inner".
        String[] classParts = clazz.getName().split("\\.");
        return getActivityStates(classParts[classParts.length - 1]);
    }

    public static GameActivity getGameActivity() {
        return instance().gameActivity;
    }

    public static Intent getGameAppIntent(Context context,String packageName)
            throws ActivityNotFoundException {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);

        PackageManager manager = context.getPackageManager();
        // Looks for launcher activities in the given package. If none is found, the code builds a
        // view intent for the package's store page, and it throws only when nothing can handle
        // that intent either.
        List<ResolveInfo> apps = manager.queryIntentActivities(intent, 0);
        if (apps == null || apps.size() <= 0) {
            intent = new Intent(Intent.ACTION_VIEW);
            AppConstantsBase appConstants = GameContext.instance().appConstants;
            String url;

            if (appConstants.androidMarketUrl != null) {
                url = appConstants.androidMarketUrl + packageName;
                if (appConstants.androidMarketUrlSuffix != null) {
                    url += appConstants.androidMarketUrlSuffix;
                }
            } else {
                url = "market://details?id=" + packageName;
            }

            intent.setData(Uri.parse(url));
            List<ResolveInfo> list = manager.queryIntentActivities(intent, 0);
            if (list == null || list.size() == 0) {
                throw new ActivityNotFoundException();
            }
        } else {
            // Takes the first match in the order the package manager returns them, and starts it
            // in a new task.
            ResolveInfo info = apps.get(0);
            ActivityInfo activityInfo = info.activityInfo;
            intent.setClassName(activityInfo.packageName,activityInfo.name);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static CallCenter instance() {
        if(callCenter == null) {
            callCenter = new CallCenter();
        }
        return callCenter;
    }

    /**
     * Registering again under the same simple name replaces the class and resets its saved state
     * to an empty map. Two classes with the same simple name in different packages share one
     * entry, and the later registration wins.
     */
    public static void registerActivityClass(Class<?> clazz) {
        String[] classParts = clazz.getName().split("\\.");
        Log.d("Storm8", "register activity " + classParts[classParts.length-1]);
        instance().activityStates.put(classParts[classParts.length-1], new StormHashMap());
        instance().activityClasses.put(classParts[classParts.length-1], clazz);
    }

    public static void registerGameActivity(GameActivity ga){
        instance().gameActivity = ga;
    }

    public static void set(String activityClassName, String key, Object obj) {
        try {
            Class<?> cls = instance().activityClasses.get(activityClassName);
            if(cls == null) throw new ClassNotFoundException("activity class \"" + activityClassName + "\" not found");
            // getField finds only public fields, inherited ones included. A missing field throws
            // NoSuchFieldException, which the catch below logs. The value's type is not checked
            // against the field's type here.
            if(!canFieldBeSaved(cls.getField(key))){
                throw new IllegalArgumentException("\"" + obj.getClass().toString() + "\" cannot be saved for field \"" + key + "\" in activity \"" + activityClassName + "\"");
            }
            StormHashMap vs = instance().activityStates.get(activityClassName);
            vs.put(key, obj);
        } catch (Exception e){
            // Every failure ends here, and nothing is thrown to the caller.
            Log.e("Storm8", "setting " + activityClassName + "." + key + "=" + ((obj==null)?"null":obj.toString()) + " error.", e);
        }
    }

    /**
     * The primitive overloads box the value and go through the same field check as the Object
     * version.
     */
    public static void set(String activityClassName, String key, int iValue) {
        set(activityClassName, key, new Integer(iValue));
    }

    public static void set(String activityClassName, String key, float fValue) {
        set(activityClassName, key, new Float(fValue));
    }

    public static void set(String activityClassName, String key, boolean bValue) {
        set(activityClassName, key, new Boolean(bValue));
    }

    /**
     * Returns null for an unregistered name, and restoreStates and saveStates then do nothing.
     */
    public static StormHashMap getActivityStates(String activityClassName) {
        StormHashMap vs = instance().activityStates.get(activityClassName);
        return vs;
    }

    public static void unregisterGameActivity(){
        instance().gameActivity = null;
    }

}
