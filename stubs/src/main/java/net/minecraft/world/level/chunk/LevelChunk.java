// Stand-in for the game: a loaded chunk of a level; its blocks stay in the level.
package net.minecraft.world.level.chunk;

public class LevelChunk {
}
