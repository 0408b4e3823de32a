// Stand-in for the game: a goal that strikes the target once it is within reach.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MeleeAttackGoal extends Goal {
    private final PathfinderMob mob;
    private int cooldown;

    /**
     * Speed and followTarget are ignored, so the mob never paths toward its target, and reach is a
     * fixed squared distance of 4 rather than depending on size.
     */
    public MeleeAttackGoal(PathfinderMob mob, double speed, boolean followTarget) {
        this.mob = mob;
    }

    @Override
    public void tick() {
        LivingEntity target = mob.getTarget();
        if (cooldown > 0) cooldown--;
        if (target == null || !target.isAlive() || cooldown > 0 || mob.distanceToSqr(target) > 4.0) return;
        target.hurt(mob.level().damageSources().mobAttack(mob), (float) mob.getAttributeValue(Attributes.ATTACK_DAMAGE));
        cooldown = 20;
    }
}
