package com.dortevan.afterlife.soul;

import net.minecraft.network.chat.Component;

/** Categories of the dead, each with the aggression weight a kill adds. */
public enum Category {
    /**
     * Weights are added to the killer's aggression per kill, and doubled when the killer owns the
     * victim.
     */
    CITIZEN(5.0),   // villagers, golems, allays and named mobs
    PET(8.0),       // tamed / owned creatures
    BEAST(1.0),     // ordinary mobs, animals          — the beast pool
    MONSTER(0.5),   // hostile by nature               — the army pool
    BOSS(15.0),     // bosses
    PLAYER(10.0);   // players, recorded as echoes

    public final double weight;

    Category(double weight) {
        this.weight = weight;
    }

    public Component label() {
        // The key is built from the lowercased constant name, for example
        // afterlifeciv.category.boss.
        return Component.translatable("afterlifeciv.category." + name().toLowerCase());
    }
}
