// Stand-in for the game: a kind of block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class Block {
    public static final int UPDATE_CLIENTS = 2;

    final boolean air;
    final boolean solid;
    final FluidState fluid;
    private final BlockState defaultState;

    /**
     * The stub takes fixed air, solid and fluid flags, while the game's Block takes a properties
     * object.
     */
    public Block(boolean air, boolean solid, FluidState fluid) {
        this.air = air;
        this.solid = solid;
        this.fluid = fluid;
        this.defaultState = new BlockState(this, java.util.Map.of());
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public boolean isAir() {
        return air;
    }

    public boolean isSolid() {
        return solid;
    }

    public FluidState getFluid() {
        return fluid;
    }
}
