// Stand-in for the game: the fluid in a block, if any.
package net.minecraft.world.level.material;

public record FluidState(String fluid) {
    public static final FluidState EMPTY = new FluidState("empty");

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
