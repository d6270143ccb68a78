// Stand-in for the host's API (Minecraft/NeoForge): EntityType.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.registries.RegisterEvent;

import java.util.Locale;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

/** A kind of entity: how to make one, its mob category and its size. */
public class EntityType<T extends Entity> {
    /** Types the host itself makes (players log in, hooks are cast with a player, items drop). */
    public static final EntityType<Player> PLAYER = vanilla("player", (type, level) -> null, MobCategory.MISC, 0.6F, 1.8F, 1.62F);
    public static final EntityType<FishingHook> FISHING_BOBBER = vanilla("fishing_bobber", (type, level) -> null, MobCategory.MISC, 0.25F, 0.25F, 0.2125F);
    public static final EntityType<ItemEntity> ITEM = vanilla("item",
            (type, level) -> new ItemEntity(level, 0, 0, 0, ItemStack.EMPTY), MobCategory.MISC, 0.25F, 0.25F, 0.2125F);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    /**
     * canSerialize, clientTrackingRange and updateInterval are stored, but nothing in this stub
     * reads them, unlike the game's type, which returns them from canSerialize(),
     * clientTrackingRange() and updateInterval().
     */
    private final boolean canSerialize;
    private final int clientTrackingRange;
    private final int updateInterval;
    private final Holder.Reference<EntityType<?>> holder;
    private final String descriptionId;

    private EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean canSerialize,
            int clientTrackingRange, int updateInterval, ResourceKey<EntityType<?>> key) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.canSerialize = canSerialize;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
        this.holder = new Holder.Reference<>(key, this);
        this.descriptionId = "entity." + key.identifier().getNamespace() + "." + key.identifier().getPath().replace('/', '.');
    }

    static <T extends Entity> EntityType<T> vanilla(String name, EntityFactory<T> factory, MobCategory category,
            float width, float height, float eyeHeight) {
        Builder<T> builder = Builder.of(factory, category).sized(width, height);
        builder.dimensions = builder.dimensions.withEyeHeight(eyeHeight);
        return builder.build(ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(name)));
    }

    /** A registered type by id ({@code hxhmod:foxbear}), or one of the game's own ({@code minecraft:pig}). */
    public static Optional<EntityType<?>> byString(String id) {
        // A malformed id makes Identifier.parse throw here, whereas the game's byString uses
        // tryParse and returns an empty Optional.
        Identifier key = Identifier.parse(id);
        Object type = RegisterEvent.lookup(Registries.ENTITY_TYPE, key);
        // For the minecraft namespace, only the fields of EntityTypes are found by name, so ids
        // such as minecraft:player, whose type is a field of this class, give empty unless
        // registered, unlike the game's registry, which holds every vanilla type.
        if (type == null && key.getNamespace().equals("minecraft")) {
            try {
                type = EntityTypes.class.getField(key.getPath().toUpperCase(Locale.ROOT)).get(null);
            } catch (ReflectiveOperationException e) {
                type = null;
            }
        }
        return Optional.ofNullable((EntityType<?>) type);
    }

    /** A new entity of this type in {@code level}, not yet added to it. */
    public @Nullable T create(Level level, EntitySpawnReason reason) {
        T entity = factory.create(this, level);
        if (entity instanceof Mob mob) mob.setSpawnType(reason);
        return entity;
    }

    public MobCategory getCategory() {
        return category;
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public Holder.Reference<EntityType<?>> builtInRegistryHolder() {
        return holder;
    }

    public Component getDescription() {
        return Component.translatable(descriptionId);
    }

    @Override
    public String toString() {
        return holder.key().identifier().toString();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        @Nullable T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private boolean serialize = true;
        private int clientTrackingRange = 5;
        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> noSave() {
            this.serialize = false;
            return this;
        }

        public Builder<T> clientTrackingRange(int chunks) {
            this.clientTrackingRange = chunks;
            return this;
        }

        public Builder<T> updateInterval(int ticks) {
            this.updateInterval = ticks;
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            return new EntityType<>(factory, category, dimensions, serialize, clientTrackingRange, updateInterval, key);
        }
    }
}
