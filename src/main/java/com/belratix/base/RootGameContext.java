/*
 * Holds shared game state, reached through ConfigManager's "GameContext" value. mergeChanges
 * copies server change events onto public fields by reflection, matching keys to field names, and
 * stamps each update time in _timestamps; isKeyValid then checks those stamps against a freshness
 * window. Login and ads times are stored in milliseconds and reported in whole seconds, and reset
 * clears session-related values. Several methods return fixed defaults that subclasses can
 * override.
 */
package com.belratix.base;

import android.util.Log;

import com.belratix.app.model.AppConstants;
import com.belratix.dolphin.particleSys.ParticleScheme;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RootGameContext {
    public static RootGameContext instance() {
        return (RootGameContext)ConfigManager.instance().getValue("GameContext");
    }

    public StormHashMap                   ads;
    public StormHashMap                   news;
    public volatile AppConstants          appConstants;
    public StormHashMap                   session;
    public String                         cdnVersion;
    public String                         contentCdnVersion;
    public Map<String, String>            serverLocalizedStrings;
    public ArrayList<Object>              mandatoryNotices;
    public StormHashMap                   filesToDownload;
    public StormHashMap                   contentPackages;
    public StormHashMap                   multiDeviceStrings;
    public StormHashMap                   rewardedVideoAdsConfig;
    public int                            isHighEndDevice;
    protected StormHashMap                _timestamps;
    protected long                        _lastGetAdsTime;
    protected long                        _lastLoginTime;
    public HashMap<String, ArrayList<ParticleScheme> > particleSystemSchemes;

    public void cacheUserInfo() {
    }

    public String getGameGuide() {
        return null;
    }

    public int getGuideImagePath() {
        return 0;
    }

    public boolean hasChangeEvents() {
        return false;
    }

    public int isHighEndDevice() {
        return isHighEndDevice;
    }

    /**
     * True only when key has a stamp younger than seconds, e.g. stamped 30 s ago gives true for
     * seconds=60 and false for 20; no map or no key gives false.
     */
    public boolean isKeyValid(String key, int seconds) {
        if (_timestamps == null)
            return false;

        Object t = _timestamps.get(key);
        
        if (t == null)
            return false;

        // Stamps are stored as Long by updateTimestampForKey.
        long last = (Long)t;
            if (last > 0 && System.currentTimeMillis() - last < seconds * 1000)
                return true;
            else
                return false;
    }

    /**
     * Only public fields, inherited ones included, can be set, because getField finds only those.
     */
    public void mergeChanges(StormHashMap changeEvents) {
        Field field = null;

        Class<?> klass = getClass();

        for (String key : changeEvents.keySet()) {
            Object value = changeEvents.get(key);
            field = null;

            try {
                field = klass.getField(key);
                Class<?> fieldClass = field.getType();

                // The "[empty]" marker clears the field and drops its stamp, so isKeyValid turns
                // false; JSONObject.NULL clears the field but still stamps it.
                if ("[empty]".equals(value)) {
                    field.set(this, null);
                    removeTimestampForKey(key);
                    continue;
                }
                else if (value == JSONObject.NULL) {
                    field.set(this, null);
                }
                else if (fieldClass == String.class) {
                    // String fields take toString of any value, e.g. the number 5 becomes "5".
                    field.set(this, value.toString());
                }
                else {
                    // Other types are assigned as is; a type mismatch throws
                    // IllegalArgumentException, which is logged and leaves the field unchanged
                    // with no stamp.
                    field.set(this, value);
                }

                updateTimestampForKey(key);
            }
            catch (SecurityException e) {
                Log.e("Storm8", "", e);
            }
            catch (NoSuchFieldException e) {
                // object in value doesn't map to field, ignore
                Log.d("Storm8", "need to add " + key + " into GameContext : " + e.getMessage());
            }
            catch (IllegalArgumentException e) {
                Log.e("Storm8", "wrong value type for " + key + "[" + field.getType().toString() + "]: " + value.getClass());
            }
            catch (IllegalAccessException e) {
                Log.e("Storm8", "", e);
            }
        }
    }

    /**
     * Current time in whole seconds. Game contexts that know the server time override this.
     */
    public int now() {
        // Millisecond wall time divided by 1000 and cast to int, so fractions of a second are
        // dropped.
        return (int)(System.currentTimeMillis() / 1000);
    }

    public void removeTimestampForKey(String key) {
        if (_timestamps == null) {
            return;
        }

        _timestamps.remove(key);
    }

    /**
     * Leaves _lastGetAdsTime, appConstants and the other fields untouched.
     */
    public void reset() {
        cdnVersion = null;
        contentCdnVersion = null;
        _timestamps = null;
        session = null;
        news = null;
        _lastLoginTime = 0;
    }

    public int secondsSinceLastGetAds() {
        // The first call starts the clock and returns 0.
        if (_lastGetAdsTime <= 0) {
            _lastGetAdsTime = System.currentTimeMillis();
        }
        return (int)((System.currentTimeMillis() - _lastGetAdsTime) / 1000);
    }

    public int secondsSinceLastLogin() {
        // The first call starts the clock via updateLoginTime, which also restarts the ads clock.
        if (_lastLoginTime <= 0) {
            updateLoginTime();
        }
        return (int)((System.currentTimeMillis() - _lastLoginTime) / 1000);
    }

    public String serverLocalizedString(String key) {
        // A null map gives "", but a missing key in an existing map gives null.
        return serverLocalizedStrings != null ? serverLocalizedStrings.get(key) : "";
    }

    public void updateAdsTime() {
        _lastGetAdsTime = System.currentTimeMillis();
    }

    public void updateLoginTime() {
        // A login also counts as fetching ads, so both clocks restart together.
        _lastGetAdsTime = _lastLoginTime = System.currentTimeMillis();
    }

    public void updateTimestampForKey(String key) {
        if (_timestamps == null) {
            _timestamps = new StormHashMap();
        }

        _timestamps.put(key, Long.valueOf(System.currentTimeMillis()));
    }

    public float getNewbieHelpTextDelayMultiplierInSeconds() {
        return 1.0f;
    }

    public float getZoomMinRatio(){
    	return 0.0f;
    }
        
}
