package com.belrezo.hxhmod.client.nen;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.Entity;

/**
 * Toggles the glowing bit in an entity's synced shared flags. Extends
 * {@link Entity} only to reach the protected shared-flags accessor; never
 * instantiated.
 */
abstract class GlowFlags extends Entity {
    /**
     * The protected inherited static is reachable here only because this class extends Entity.
     */
    static final EntityDataAccessor<Byte> FLAGS = GlowFlags.DATA_SHARED_FLAGS_ID;
    static final int GLOW_BIT = 0x40;

    /**
     * This constructor never runs, since the class is abstract and has no subclass here.
     */
    private GlowFlags() {
        super(null, null);
    }

    static void set(Entity e, boolean on) {
        byte b = e.getEntityData().get(FLAGS);
        // Only the glow bit changes; all other shared flags are preserved.
        byte nb = (byte) (on ? b | GLOW_BIT : b & ~GLOW_BIT);
        // Only write when the bit actually changes.
        if (nb != b) {
            e.getEntityData().set(FLAGS, nb);
        }
    }
}
