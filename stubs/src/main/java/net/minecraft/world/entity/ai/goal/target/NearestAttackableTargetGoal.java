// Stand-in for the game: a goal that targets the nearest entity of a class that passes a test.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    private final Mob mob;
    private final Class<T> targetType;
    private final int randomInterval;
    @Nullable
    private final Predicate<LivingEntity> predicate;

    /**
     * mustSee and mustReach are ignored, so unlike the game's goal no line-of-sight or path check
     * limits which entity becomes the target.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee,
            boolean mustReach, @Nullable Predicate<LivingEntity> predicate) {
        this.mob = mob;
        this.targetType = targetType;
        this.randomInterval = randomInterval;
        this.predicate = predicate;
    }

    @Override
    public void tick() {
        LivingEntity current = mob.getTarget();
        if (current != null && current.isAlive()) return;
        if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0) return;
        double range = mob.getAttributeValue(Attributes.FOLLOW_RANGE);
        mob.level().getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(range, 4.0, range),
                        e -> e != mob && e.isAlive() && !(e instanceof Player p && (p.isCreative() || p.isSpectator()))
                                && (predicate == null || predicate.test(e)))
                .stream().min(Comparator.comparingDouble(mob::distanceToSqr)).ifPresent(mob::setTarget);
    }
}
