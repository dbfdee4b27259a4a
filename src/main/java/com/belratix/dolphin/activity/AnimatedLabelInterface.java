package com.belratix.dolphin.activity;

import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.List;

/**
 * An activity that can float reward amounts up from a point in the world.
 */
public interface AnimatedLabelInterface {
    void showAnimatedLabel(List<Long> quantities, Vertex point);

    /**
     * The shorter overloads leave the later amounts out, e.g. water and energy here.
     */
    void showAnimatedLabel(long coins, long gems, long experiences, long karmaLevels, Vertex point);

    void showAnimatedLabel(long coins, long gems, long experiences, long karmaLevels, long water, Vertex point);

    void showAnimatedLabel(long coins, long gems, long experiences, long karmaLevels, long water, int energy, Vertex point);
}
