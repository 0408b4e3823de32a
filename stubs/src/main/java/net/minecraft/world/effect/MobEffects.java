// Stand-in for the game: the status effects that the mod gives.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/**
 * These holders are direct and unregistered, unlike the game's, which are references into the
 * effect registry.
 */
public final class MobEffects {
    public static final Holder<MobEffect> DARKNESS = Holder.direct(new MobEffect("darkness"));
    public static final Holder<MobEffect> GLOWING = Holder.direct(new MobEffect("glowing"));
    public static final Holder<MobEffect> DAMAGE_BOOST = Holder.direct(new MobEffect("strength"));
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = Holder.direct(new MobEffect("resistance"));
    public static final Holder<MobEffect> REGENERATION = Holder.direct(new MobEffect("regeneration"));
    public static final Holder<MobEffect> LUCK = Holder.direct(new MobEffect("luck"));
    public static final Holder<MobEffect> HEALTH_BOOST = Holder.direct(new MobEffect("health_boost"));

    private MobEffects() {
    }
}
