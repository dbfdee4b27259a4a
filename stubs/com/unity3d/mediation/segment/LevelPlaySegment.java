// Stand-in for the Unity LevelPlay SDK (com.unity3d.ads-mediation:mediation-sdk), which is not rebuilt here.
package com.unity3d.mediation.segment;

import android.util.Pair;

import java.util.ArrayList;

public class LevelPlaySegment {
    /** The real SDK keeps at most this many custom values. */
    private static final int MAX_CUSTOMS = 5;

    private String segmentName;
    private Integer level;
    private Boolean paying;
    private Double iapTotal;
    private final ArrayList<Pair<String, String>> customs = new ArrayList<>();

    public void setSegmentName(String segmentName) {
        this.segmentName = segmentName;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    public void setIapTotal(double iapTotal) {
        this.iapTotal = iapTotal;
    }

    public void setCustom(String key, String value) {
        if (customs.size() < MAX_CUSTOMS) {
            customs.add(new Pair<>("custom_" + key, value));
        }
    }

    /** Every value set, as (name, value) pairs. */
    public ArrayList<Pair<String, String>> getSegmentData() {
        ArrayList<Pair<String, String>> data = new ArrayList<>();
        if (segmentName != null) data.add(new Pair<>("segName", segmentName));
        if (level != null) data.add(new Pair<>("lvl", String.valueOf(level)));
        if (paying != null) data.add(new Pair<>("pay", String.valueOf(paying)));
        if (iapTotal != null) data.add(new Pair<>("iapt", String.valueOf(iapTotal)));
        data.addAll(customs);
        return data;
    }
}
