// Stand-in for the host's API (Minecraft/NeoForge): FishingHook: thrown from the player's eye, falls, floats in
// water where a fish bites after a while; reeling in during a bite catches a cod (ItemFishedEvent).
package net.minecraft.world.entity.projectile;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;

import org.jspecify.annotations.Nullable;

public class FishingHook extends Projectile {
    /**
     * Never read here; Minecraft's fishing loot roll uses luck.
     */
    private final int luck;
    private final int lureSpeed;
    private int timeUntilLured;
    private int nibble;

    public FishingHook(Player player, Level level, int luck, int lureSpeed) {
        super(EntityType.FISHING_BOBBER, level);
        this.luck = luck;
        this.lureSpeed = lureSpeed;
        setOwner(player);
        player.fishing = this;
        Vec3 eye = player.getEyePosition();
        snapTo(eye.x, eye.y - 0.1, eye.z, player.getYRot(), player.getXRot());
        // Thrown straight along the look at 0.9, without Minecraft's random spread.
        setDeltaMovement(player.getLookAngle().scale(0.9));
    }

    public @Nullable Player getPlayerOwner() { return getOwner() instanceof Player p ? p : null; }

    private boolean shouldStop(Player p) {
        boolean rod = p.getMainHandItem().getItem() instanceof FishingRodItem
                || p.getOffhandItem().getItem() instanceof FishingRodItem;
        return p.isRemoved() || !p.isAlive() || !rod || distanceToSqr(p) > 1024.0;
    }

    @Override
    public void tick() {
        super.tick();
        Player p = getPlayerOwner();
        if (level().isClientSide()) return;
        if (p == null || shouldStop(p)) {
            discard();
            return;
        }
        Vec3 m = getDeltaMovement();
        boolean water = isInWater();
        if (water) {
            // Rises while more than 0.15 under the surface, then floats just below it.
            boolean deep = level().getFluidState(BlockPos.containing(getX(), getY() + 0.15, getZ())).is(FluidTags.WATER);
            setDeltaMovement(m.x * 0.9, m.y * 0.5 + (deep ? 0.04 : 0.0), m.z * 0.9);
        } else {
            setDeltaMovement(m.x * 0.92, m.y - 0.03, m.z * 0.92);
        }
        move(MoverType.SELF, getDeltaMovement());
        if (!water) {
            nibble = 0;
            return;
        }
        // No fish-approach phase or bubbles: the bite starts as soon as the lure wait ends, unlike
        // Minecraft.
        if (nibble > 0) {
            nibble--;
        } else if (timeUntilLured > 0) {
            if (--timeUntilLured == 0) nibble = 20 + random.nextInt(20);
        } else {
            timeUntilLured = Math.max(20, 100 + random.nextInt(500) - lureSpeed * 100);
        }
    }

    /**
     * Reels in: a biting fish is caught and thrown to the player, to arrive at its middle in 20 ticks of an item's
     * flight (gravity 0.04, then drag 0.98 a tick), where the player picks it up. Returns the rod damage.
     */
    public int retrieve(ItemStack rod) {
        Player p = getPlayerOwner();
        int damage = 0;
        // No hooked entity is pulled in, unlike Minecraft, where that costs more rod damage.
        if (p != null && !level().isClientSide() && !shouldStop(p)) {
            if (nibble > 0) {
                // Always one cod, not a fishing loot table roll, and no experience orb is given,
                // unlike Minecraft.
                ItemStack fish = new ItemStack(Items.COD);
                ItemFishedEvent event = new ItemFishedEvent(List.of(fish), 1, this);
                NeoForge.EVENT_BUS.post(event);
                if (event.isCanceled()) {
                    discard();
                    return 0;
                }
                for (ItemStack drop : event.getDrops()) {
                    ItemEntity item = new ItemEntity(level(), getX(), getY(), getZ(), drop);
                    double ticks = (1 - Math.pow(0.98, 20)) / 0.02, fall = 0.04 / 0.02 * (20 - 0.98 * ticks);
                    Vec3 to = p.position().add(0, 1, 0).subtract(position());
                    item.setDeltaMovement(to.x / ticks, (to.y + fall) / ticks, to.z / ticks);
                    level().addFreshEntity(item);
                }
                damage = 1;
            } else if (onGround()) {
                damage = 2;
            }
        }
        discard();
        return damage;
    }

    @Override
    public void remove(RemovalReason reason) {
        if (getPlayerOwner() instanceof Player p && p.fishing == this) p.fishing = null;
        super.remove(reason);
    }
}
