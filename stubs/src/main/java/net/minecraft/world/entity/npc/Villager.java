// Stand-in for the game: the villager, with its gossip and mood.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.gossip.GossipContainer;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    private final GossipContainer gossips = new GossipContainer();
    private int unhappyCounter;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public GossipContainer getGossips() {
        return gossips;
    }

    public void setUnhappyCounter(int counter) {
        unhappyCounter = counter;
    }
}
