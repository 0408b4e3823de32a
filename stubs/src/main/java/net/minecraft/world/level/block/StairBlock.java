// Stand-in for the game: a stair block, which faces a direction.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

public class StairBlock extends Block {
    public static final Property<Direction> FACING = new Property<>("facing");

    public StairBlock() {
        super(false, true, FluidState.EMPTY);
    }
}
