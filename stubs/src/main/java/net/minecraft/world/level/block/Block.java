// Stand-in for the host's API (Minecraft/NeoForge): Block (a block type: its state table, collision and map colour).
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jspecify.annotations.Nullable;

public class Block implements ItemLike {
    public static final int UPDATE_CLIENTS = 2;
    private final String name;
    private final String traits;
    private final MapColor mapColor;
    private final VoxelShape shape;
    private final Map<Map<Property<?>, Object>, BlockState> states = new HashMap<>();
    private final BlockState defaultState;
    private @Nullable Item item;

    /**
     * height: top of the collision box (0 none, 1 a full cube); traits, one letter each: a air, r replaceable,
     * w holds water, p not a full cube, i breaks instantly, u unbreakable.
     */
    public Block(String name, float height, int color, String traits, Property<?>... properties) {
        this.name = name;
        this.traits = traits;
        this.mapColor = new MapColor(color);
        this.shape = height <= 0 ? VoxelShape.EMPTY : height == 1 && !has('p') ? VoxelShape.BLOCK
                : new VoxelShape(new AABB(0, 0, 0, 1, height, 1));
        Map<Property<?>, Object> values = new LinkedHashMap<>();
        for (Property<?> p : properties) values.put(p, p.defaultValue());
        this.defaultState = state(values);
        Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), this);
    }

    public final BlockState defaultBlockState() { return defaultState; }

    /** The one state of this block with these property values (states are shared, so == compares them). */
    public final BlockState state(Map<Property<?>, Object> values) {
        return states.computeIfAbsent(Map.copyOf(values), v -> new BlockState(this, values));
    }

    public final boolean has(char trait) { return traits.indexOf(trait) >= 0; }
    public final VoxelShape shape() { return shape; }
    public final MapColor mapColor() { return mapColor; }

    /** The block entity this block keeps at its position, or null for none. */
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return null; }

    /** The item of the same name in Items, or Items.AIR when there is none. */
    @Override public Item asItem() {
        if (item == null) {
            try {
                item = (Item) Items.class.getField(name.toUpperCase(Locale.ROOT)).get(null);
            } catch (ReflectiveOperationException e) {
                item = Items.AIR;
            }
        }
        return item;
    }

    public String getDescriptionId() { return "block.minecraft." + name; }
    public Component getName() { return Component.translatable(getDescriptionId()); }

    @Override public String toString() { return "Block{minecraft:" + name + "}"; }
}
