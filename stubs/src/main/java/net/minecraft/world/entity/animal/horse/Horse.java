// Stand-in for the game: the horse.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;

import net.minecraft.world.level.Level;

public class Horse extends AbstractHorse {
    public Horse(EntityType<? extends Horse> type, Level level) {
        super(type, level);
    }
}
