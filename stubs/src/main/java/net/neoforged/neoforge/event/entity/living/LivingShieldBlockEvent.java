// Stand-in for the host's API (Minecraft/NeoForge): a living entity's shield meets incoming damage.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

/**
 * Keeps the container with no getter and has no shield-damage methods, unlike NeoForge's event;
 * only the blocked flag changes.
 */
public class LivingShieldBlockEvent extends LivingEvent implements ICancellableEvent {
    private final DamageContainer container;
    private boolean blocked;
    private final float blockedDamage;

    public LivingShieldBlockEvent(LivingEntity blocker, DamageContainer container, float blockedDamage, boolean originalBlocked) {
        super(blocker);
        this.container = container;
        this.blocked = originalBlocked;
        this.blockedDamage = blockedDamage;
    }

    public float getBlockedDamage() { return blockedDamage; }

    public boolean getBlocked() { return blocked; }

    public void setBlocked(boolean blocked) { this.blocked = blocked; }
}
