// Stand-in for the game: the wolf, which can hold a grudge against a player.
package net.minecraft.world.entity.animal;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

/**
 * Unlike the game's wolf, the anger target and timer are not saved, so they reset on reload.
 */
public class Wolf extends TamableAnimal {
    @Nullable
    private UUID angerTarget;
    private int angerTime;

    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    public void setPersistentAngerTarget(@Nullable UUID target) {
        angerTarget = target;
    }

    @Nullable
    public UUID getPersistentAngerTarget() {
        return angerTarget;
    }

    public void startPersistentAngerTimer() {
        angerTime = 400 + random.nextInt(400);
    }

    @Override
    public void tick() {
        super.tick();
        if (angerTime > 0 && --angerTime == 0) angerTarget = null;
    }
}
