// Stand-in for the game: the local difficulty at a spot.
package net.minecraft.world;

public record DifficultyInstance(float getEffectiveDifficulty) {
}
