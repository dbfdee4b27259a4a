/*
 * Routes posted notifications to observer methods that are found by reflection when the observer
 * registers. Two registries are kept. The first maps a name to its observers for any sender. The
 * second maps a sender to its own name map. In both, each observer maps to one resolved method, so
 * an observer has at most one method per name and sender. Registration and removal lock the
 * registries, while posting reads the concurrent maps without a lock. A post visits the any-sender
 * registry first and then the sender's own registry. In each, observers registered for every name
 * ("") run before those registered for the exact name.
 */
package com.belratix.base.util;

import com.belratix.base.StormHashMap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

public class NSNotificationCenter {
    /**
     * Shared instance handed out by defaultCenter, created on its first call.
     */
    private static NSNotificationCenter instance;

    /**
     * Name to (observer to method), for registrations that gave no sender; the "" key holds
     * observers for every name.
     */
    private ConcurrentHashMap<String, ConcurrentHashMap<Object, MethodInfo>> observersForAnySender
            = new ConcurrentHashMap<String, ConcurrentHashMap<Object, MethodInfo>>();
    /**
     * Sender to its own name map, built the same way as observersForAnySender, for registrations
     * that named a sender; senders are matched by equals and hashCode.
     */
    private ConcurrentHashMap<Object, ConcurrentHashMap<String, ConcurrentHashMap<Object, MethodInfo>>> observersForSpecificSender
            = new ConcurrentHashMap<Object, ConcurrentHashMap<String, ConcurrentHashMap<Object, MethodInfo>>>();

    protected NSNotificationCenter() {}

    /**
     * Creates the shared center on the first call and returns that same object on later calls.
     */
    public static NSNotificationCenter defaultCenter() {
        if (instance == null) {
            instance = new NSNotificationCenter();
        }
        return instance;
    }
    
    /**
     * Each failure is logged and the loop goes on, so one bad observer does not stop the others.
     * Iterating a ConcurrentHashMap lets observers register or unregister during the loop without
     * a ConcurrentModificationException.
     */
    private void dispatchNotification(NSNotification notification, Map<Object, MethodInfo> observerMethods) {
        for (Entry<Object, MethodInfo> pair : observerMethods.entrySet()) {
            Object obj = pair.getKey();
            MethodInfo info = pair.getValue();
            try {
                // numArgs comes from lookupMethod: 1 for a "name:" registration, which receives
                // the notification, and 0 for a no-argument method.
                if (info.numArgs > 0) {
                    info.method.invoke(obj, notification);
                } else {
                    info.method.invoke(obj);
                }
            } catch (IllegalAccessException e) {
                LogPal.e("Can't call method - " + obj.getClass() + "." + info.method.toString()
                        + ":" + LogPal.getStackTraceString(e));
            } catch (IllegalArgumentException e) {
                LogPal.e("Can't call method - " + obj.getClass() + "." + info.method.toString()
                        + ":" + LogPal.getStackTraceString(e));
            } catch (InvocationTargetException e) {
                e.getCause();
                
                // InvocationTargetException wraps whatever the observer method itself threw.
                LogPal.e("Unable to call method for notification: %s.%s %s - %s", obj.getClass(), info.method.toString(), e.toString(), LogPal.getStackTraceString(e));
            }
        }
    }
    
    private void dispatchNotificationForName(ConcurrentHashMap<String, ConcurrentHashMap<Object, MethodInfo>> observers, String name,
            NSNotification notification) {
        // A null name is treated as "", so it reaches only the all-names observers.
        if (name == null) name = "";

        // Send notifications to observers registered for all names
        ConcurrentHashMap<Object, MethodInfo> observerMethods = observers.get("");
        if (observerMethods != null) {
            dispatchNotification(notification, observerMethods);
        }

        // Send notifications to observers registered for this name
        if (name.length() > 0) {
            // Only reached for a non-empty name, so the "" observers, already run above, are not
            // called a second time. Example: posting "Loaded" runs the "" observers and then the
            // "Loaded" observers, but posting "" runs the "" observers once.
            observerMethods = observers.get(name);
            if (observerMethods != null) {
                dispatchNotification(notification, observerMethods);
            }
        }
    }

    // Registers for notifications from any sender
    public final void addObserver(Object observer, String notifyMethod, String notificationName) {
        // Same registration as addObserverSelectorName; both pass a null sender.
        addObserverSelectorNameObject(observer, notifyMethod, notificationName, null);
    }

    // Registers for notifications from any sender; a method name ending in ':' is called
    // with the posted notification as its single argument
    public final void addObserverSelectorName(Object observer, String notifyMethod, String notificationName) {
        addObserverSelectorNameObject(observer, notifyMethod, notificationName, null);
    }

    // The general form lets you specify the object that is to be observed. The caller is also
    // allowed to pass null for both the object and notification name, to indicate that it wishes
    // to receive all notifications.
    public final void addObserverSelectorNameObject(Object observer, String notifyMethod, String notificationName, Object sender) {
        // A null observer, or a null or empty method name, is ignored and nothing is registered.
        if ((observer == null) || (notifyMethod == null) || (notifyMethod.length() <= 0)) {
            return;
        }
        // "" is the all-names key, the same one dispatchNotificationForName reads.
        if (notificationName == null) {
            notificationName = "";
        }

        // removeObserverNameObject takes these two locks in the same order.
        synchronized (observersForAnySender) {  // Update the registries as one transaction
            synchronized (observersForSpecificSender) {
                // Generic or sender-specific?
                ConcurrentHashMap<String, ConcurrentHashMap<Object, MethodInfo>> observersForAlltap;
                if (sender == null) {
                    // Generic, so observersForAlltap points to the same HashMap as observersForAnySender
                    observersForAlltap = observersForAnySender;
                } else {
                    // Sender-specific registry, created on demand
                        observersForAlltap = observersForSpecificSender.get(sender);
                        // The first registration for this sender creates its name map.
                        if (observersForAlltap == null) {
                            observersForAlltap = new ConcurrentHashMap<String, ConcurrentHashMap<Object, MethodInfo>>();
                            observersForSpecificSender.put(sender, observersForAlltap);
                        }
                }

                // Add the cbMethod to the right hashmap
                ConcurrentHashMap<Object, MethodInfo> observerMethods = observersForAlltap.get(notificationName);
                // The first registration for this name creates its observer map, before the method
                // is looked up.
                if (observerMethods == null) {
                    observerMethods = new ConcurrentHashMap<Object, MethodInfo>();
                    observersForAlltap.put(notificationName, observerMethods);
                }

                // If the lookup fails (null), nothing is stored, but the maps created above stay
                // in place. Registering the same observer again under the same name and sender
                // replaces its earlier method.
                MethodInfo methodInfo = MethodInfo.lookupMethod(observer, notifyMethod);
                if (methodInfo != null) {
                    observerMethods.put(observer, methodInfo);
                }
            }
        }
    }

    /**
     * Takes no lock. An observer registered both for any sender and for this sender is called
     * twice, and likewise if it is registered under both "" and the exact name.
     */
    public final void postNotification(NSNotification notification) {
        Object sender = notification.object();
        String name = notification.name();

        // Generic handlers
        ConcurrentHashMap<String, ConcurrentHashMap<Object, MethodInfo>> observersForAll = observersForAnySender;
        if (observersForAll != null) {
            dispatchNotificationForName(observersForAll, name, notification);
        }

        // Handlers for this specific sender
        if (sender != null) {
            // The sender registry is only consulted when the notification carries a non-null
            // object().
            observersForAll = observersForSpecificSender.get(sender);
            if (observersForAll != null) {
                dispatchNotificationForName(observersForAll, name, notification);
            }
        }
    }

    public final void postNotificationNameObject(String notificationName, Object notificationSender) {

        // Builds the notification through the NSNotification factory and posts it right away on
        // the calling thread.
        postNotification(NSNotification.notificationWithNameObject(notificationName, notificationSender));
    }

    public final void postNotificationNameObjectUserInfo(String notificationName, Object notificationSender, StormHashMap userInfo) {

        // Same as postNotificationNameObject, with userInfo carried inside the notification.
        postNotification(NSNotification.notificationWithNameObjectUserInfo(notificationName,
                notificationSender, userInfo));
    }

    // Removes all registration records for the observer
    public final void removeObserver(Object observer) {
        // Each registry is locked on its own here. Name and sender maps that become empty are left
        // in place, unlike in removeObserverNameObject.
        synchronized (observersForAnySender) {
            for (Entry<String, ConcurrentHashMap<Object, MethodInfo>> observersForName : observersForAnySender.entrySet()) {
                ConcurrentHashMap<Object, MethodInfo> methods = observersForName.getValue();
                if (methods.containsKey(observer)) {
                    methods.remove(observer);
                }
            }
        }

        synchronized (observersForSpecificSender) {
            for (ConcurrentHashMap<String, ConcurrentHashMap<Object, MethodInfo>> observersForSender
                    : observersForSpecificSender.values()) {
                for (Entry<String, ConcurrentHashMap<Object, MethodInfo>> observersForName : observersForSender.entrySet()) {
                    ConcurrentHashMap<Object, MethodInfo> methods = observersForName.getValue();
                    if (methods.containsKey(observer)) {
                        methods.remove(observer);
                    }
                }
            }
        }
    }

    // Removes the observer's registration for the given name and sender; empty
    // registries are dropped afterwards
    public final void removeObserverNameObject(Object observer, String notificationName, Object notificationSender) {
        // Removes only the exact registration. A null name means the all-names entry and a null
        // sender means the any-sender registry, so a registration made under a specific sender is
        // left alone when null is passed.
        synchronized (observersForAnySender) {
            synchronized (observersForSpecificSender) {
                // Registry for the given sender, or the generic one
                ConcurrentHashMap<String, ConcurrentHashMap<Object, MethodInfo>> methods;
                if (notificationSender != null) {
                    methods = observersForSpecificSender.get(notificationSender);
                } else {
                    methods = observersForAnySender;
                }

                if (methods == null) {
                    return;
                }
                if (notificationName == null) {
                    notificationName = "";
                }

                ConcurrentHashMap<Object, MethodInfo> observerMethods = methods.get(notificationName);
                if ((observerMethods != null) && (observerMethods.containsKey(observer))) {
                    observerMethods.remove(observer);
                    // Prunes empty maps. Example: removing the last "Loaded" observer for sender S
                    // drops "Loaded" from S's map, and if that was S's only name, S is dropped
                    // too. The any-sender registry itself is never removed.
                    if (observerMethods.isEmpty()) {
                        methods.remove(notificationName);
                        if (methods.isEmpty() && notificationSender != null) {
                            observersForSpecificSender.remove(notificationSender);
                        }
                    }
                }
            }
        }
    }

    public final void postNotification(String notificationName) {
        // Posts with no sender, so only any-sender registrations can match.
        postNotificationNameObject(notificationName, null);
    }

    /**
     * A resolved observer method plus its argument count (0 or 1).
     */
    static class MethodInfo {
        public Method method;
        public int numArgs;

        public MethodInfo(Method method, int numArgs) {
            this.method = method;
            this.numArgs = numArgs;
        }

        /**
         * A trailing ':' selects a public method with a single NSNotification parameter, named
         * without the colon; otherwise a public no-argument method is used. getMethod also finds
         * inherited public methods. Example: "onLoaded:" resolves to onLoaded(NSNotification). The
         * name must be non-empty, which addObserverSelectorNameObject checks first. A missing
         * method is logged and gives null.
         */
        public static MethodInfo lookupMethod(Object obj, String methodName) {
            Class<? extends Object> cls = obj.getClass();
            Method method = null;
            
            try {
                if (methodName.charAt(methodName.length() - 1) == ':') {
                    // getMethod needs the declared parameter type to be exactly NSNotification.
                    method = cls.getMethod(methodName.substring(0, methodName.length() - 1), NSNotification.class);
                    if (method == null) {
                        throw new NoSuchMethodException("Class " + cls.getSimpleName() + " does not contain the given method, '"
                                + methodName + "'");
                    }
                    return new MethodInfo(method, 1);
                }
                else {
                    method = cls.getMethod(methodName);
                    if (method == null) {
                        throw new NoSuchMethodException("Class " + cls.getSimpleName() + " does not contain the given method, '"
                                + methodName + "'");
                    }
                    return new MethodInfo(method, 0);
                }
            
            } catch (NoSuchMethodException e) {
                LogPal.e("Can't find method - " + cls + "." + methodName + ":"
                        + LogPal.getStackTraceString(e));
                return null;
            }        	
        }
    }
}
