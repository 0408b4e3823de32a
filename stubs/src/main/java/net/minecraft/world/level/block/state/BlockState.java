// Stand-in for the game: a block with its property values.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

public record BlockState(Block getBlock, Map<Property<?>, Object> values) {
    public boolean isAir() {
        return getBlock.isAir();
    }

    public FluidState getFluidState() {
        return getBlock.getFluid();
    }

    public boolean canBeReplaced() {
        return isAir() || !getFluidState().isEmpty() || !getBlock.isSolid();
    }

    public boolean blocksMotion() {
        return getBlock.isSolid();
    }

    public boolean is(Block block) {
        return getBlock == block;
    }

    public <T> BlockState setValue(Property<T> property, T value) {
        Map<Property<?>, Object> v = new HashMap<>(values);
        v.put(property, value);
        return new BlockState(getBlock, v);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Property<T> property) {
        // An unset property gives null here; the game's block state throws for a property it
        // lacks.
        return (T) values.get(property);
    }
}
