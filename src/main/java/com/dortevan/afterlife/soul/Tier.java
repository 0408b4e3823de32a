/*
 * Maps an aggression total to a tier from 0 to MAX, and gives the next threshold and a colored
 * name for a tier.
 */
package com.dortevan.afterlife.soul;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Aggression tiers. */
public final class Tier {

    // Aggression needed to reach tiers 1 to 5.
    private static final double[] THRESHOLDS = {25, 75, 200, 500, 1200};
    private static final ChatFormatting[] COLORS = {
            ChatFormatting.AQUA, ChatFormatting.GREEN, ChatFormatting.YELLOW,
            ChatFormatting.GOLD, ChatFormatting.RED, ChatFormatting.DARK_RED,
    };

    public static final int MAX = THRESHOLDS.length;

    private Tier() {
    }

    public static int of(double aggression) {
        int tier = 0;
        // Counts the thresholds met. For 80, it passes 25 and 75 but not 200, giving tier 2; below
        // 25 gives 0, and 1200 or more gives 5.
        while (tier < THRESHOLDS.length && aggression >= THRESHOLDS[tier]) {
            tier++;
        }
        return tier;
    }

    /** -1 when this is already the highest tier. */
    public static double nextThreshold(int tier) {
        return tier < THRESHOLDS.length ? THRESHOLDS[tier] : -1;
    }

    public static MutableComponent name(int tier) {
        // COLORS has one entry for each tier from 0 to 5, so tier must be in that range.
        return Component.translatable("afterlifeciv.tier." + tier).withStyle(COLORS[tier]);
    }
}
