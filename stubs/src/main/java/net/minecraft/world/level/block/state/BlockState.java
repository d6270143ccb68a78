// Stand-in for the host's API (Minecraft/NeoForge): BlockState (a block with its property values; one shared instance per combination).
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Object> values;

    public BlockState(Block block, Map<Property<?>, Object> values) {
        this.block = block;
        this.values = new LinkedHashMap<>(values);
    }

    public Block getBlock() { return block; }
    public boolean is(Block other) { return block == other; }
    public boolean is(TagKey<Block> tag) { return tag.contains(block) || tag.contains(BuiltInRegistries.BLOCK.getKey(block)); }

    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Property<T> property) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return (T) values.get(property);
    }

    public <T, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        if (!property.getPossibleValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        Map<Property<?>, Object> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return block.state(next);
    }

    public boolean isAir() { return block.has('a'); }
    public boolean canBeReplaced() { return block.has('r'); }
    public boolean blocksMotion() { return !block.shape().isEmpty(); }
    /**
     * Only water's default state or empty here, where the game reads each block's own fluid state.
     */
    public FluidState getFluidState() { return (block.has('w') ? Fluids.WATER : Fluids.EMPTY).defaultFluidState(); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return block.shape(); }

    /** Only full cubes offer a sturdy face in the stand-in. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) { return block.shape() == VoxelShape.BLOCK; }

    /**
     * Only three speeds here (-1 for 'u', 0 for 'i', 1.5 otherwise), where the game reads each
     * block's own hardness.
     */
    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return block.has('u') ? -1.0F : block.has('i') ? 0.0F : 1.5F; }
    public MapColor getMapColor(BlockGetter level, BlockPos pos) { return block.mapColor(); }

    @Override public String toString() { return block + (values.isEmpty() ? "" : values.toString()); }
}
