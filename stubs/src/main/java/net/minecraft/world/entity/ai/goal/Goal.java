// Stand-in for the game: a mob's goal, run each tick.
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
    public void tick() {
    }
}
