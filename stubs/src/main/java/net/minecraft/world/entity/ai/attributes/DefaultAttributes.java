// Stand-in for the host's API (Minecraft/NeoForge): DefaultAttributes.
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;

/**
 * Attribute suppliers per entity type, filled when EntityAttributeCreationEvent is fired. A type
 * without one gets every attribute at its default value.
 */
public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new ConcurrentHashMap<>();
    private static final AttributeSupplier FALLBACK;

    static {
        AttributeSupplier.Builder b = AttributeSupplier.builder();
        for (Holder<Attribute> a : Attributes.all()) b.add(a);
        FALLBACK = b.build();
    }

    private DefaultAttributes() {}

    public static void put(EntityType<?> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    public static AttributeSupplier getSupplier(EntityType<?> type) {
        return SUPPLIERS.getOrDefault(type, FALLBACK);
    }
}
