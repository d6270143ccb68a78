// Stand-in for the host's API (Minecraft/NeoForge): mod-bus event collecting natural spawn rules per entity type.
package net.neoforged.neoforge.event.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.Event;

/**
 * Offers only the five-argument register; NeoForge also has a register that merges a predicate
 * while keeping the type's existing placement settings.
 */
public class RegisterSpawnPlacementsEvent extends Event {
    public enum Operation { AND, OR, REPLACE }

    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity> {
        boolean test(EntityType<T> type, LevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random);
    }

    public record Placement<T extends Entity>(SpawnPlacementType placementType, Heightmap.Types heightmap,
            SpawnPredicate<T> predicate) {}

    private final Map<EntityType<?>, Placement<?>> placements = new LinkedHashMap<>();

    public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacementType placementType,
            Heightmap.Types heightmap, SpawnPredicate<T> predicate, Operation operation) {
        @SuppressWarnings("unchecked")
        Placement<T> old = (Placement<T>) placements.get(entityType);
        SpawnPredicate<T> combined = predicate;
        if (old != null && operation == Operation.AND) {
            combined = (t, l, r, p, rnd) -> old.predicate().test(t, l, r, p, rnd) && predicate.test(t, l, r, p, rnd);
        } else if (old != null && operation == Operation.OR) {
            combined = (t, l, r, p, rnd) -> old.predicate().test(t, l, r, p, rnd) || predicate.test(t, l, r, p, rnd);
        }
        placements.put(entityType, new Placement<>(placementType, heightmap, combined));
    }

    public Map<EntityType<?>, Placement<?>> getPlacements() { return placements; }
}
