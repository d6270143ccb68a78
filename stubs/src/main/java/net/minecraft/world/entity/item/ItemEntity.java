// Stand-in for the host's API (Minecraft/NeoForge): ItemEntity.
package net.minecraft.world.entity.item;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A dropped stack: falls, counts down its pick-up delay, is picked up by a player it touches, despawns after 6000 ticks. */
public class ItemEntity extends Entity {
    private ItemStack item;
    private int pickupDelay;
    private int age;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(EntityType.ITEM, level);
        this.item = item;
        setPos(x, y, z);
        setOldPosAndRot();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public ItemStack getItem() {
        return item;
    }

    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    public void setDefaultPickUpDelay() {
        setPickUpDelay(10);
    }

    /** Named after its stack, as the game names a dropped item. */
    @Override
    public Component getName() {
        return item.getHoverName();
    }

    /** A player touches the stack (on the server): once the pick-up delay is over, what fits goes into its inventory. */
    public void playerTouch(Player player) {
        if (level().isClientSide() || pickupDelay > 0) return;
        player.getInventory().add(item);
        if (item.isEmpty()) discard();
    }

    @Override
    public void tick() {
        super.tick();
        if (item.isEmpty()) {
            discard();
            return;
        }
        if (pickupDelay > 0) pickupDelay--;
        Vec3 motion = getDeltaMovement();
        if (!isNoGravity()) motion = motion.add(0, -0.04, 0);
        setDeltaMovement(motion);
        move(MoverType.SELF, getDeltaMovement());
        double drag = onGround() ? 0.588 : 0.98;
        setDeltaMovement(getDeltaMovement().multiply(drag, 0.98, drag));
        if (!level().isClientSide() && ++age >= 6000) discard();
    }
}
