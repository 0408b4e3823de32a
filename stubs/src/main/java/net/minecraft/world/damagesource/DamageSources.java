// Stand-in for the game: the common damage sources.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /**
     * This stub makes a new source on each call, while the game reuses one shared source.
     */
    public DamageSource generic() {
        return new DamageSource("generic", null, null);
    }

    public DamageSource inFire() {
        return new DamageSource("in_fire", null, null);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource("player", player, player);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource("mob", mob, mob);
    }
}
