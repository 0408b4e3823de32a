// Stand-in for the game: an experience orb, taken by a player who touches it.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    private int value;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    /**
     * The game splits the amount into several orbs of set sizes and may merge them with nearby
     * orbs; here one orb carries it all.
     */
    public static void award(ServerLevel level, Vec3 pos, int amount) {
        ExperienceOrb orb = new ExperienceOrb(EntityType.EXPERIENCE_ORB, level);
        orb.setPos(pos.x, pos.y, pos.z);
        orb.value = amount;
        level.addFreshEntity(orb);
    }

    public int getValue() {
        return value;
    }

    @Override
    public void playerTouch(Player player) {
        player.giveExperiencePoints(value);
        discard();
    }
}
