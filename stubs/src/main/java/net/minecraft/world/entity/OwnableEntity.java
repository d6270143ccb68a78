// Stand-in for the host's API (Minecraft/NeoForge): OwnableEntity.
package net.minecraft.world.entity;

import java.util.UUID;

import org.jspecify.annotations.Nullable;

public interface OwnableEntity {
    /** The owner's UUID, or null when nobody owns the entity. */
    @Nullable UUID getOwnerReference();
}
