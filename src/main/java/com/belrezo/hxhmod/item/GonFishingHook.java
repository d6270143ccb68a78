package com.belrezo.hxhmod.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.level.Level;

/** Gon's fishing hook: a vanilla hook whose line reaches {@link #LINE_LENGTH} blocks. */
public class GonFishingHook extends FishingHook {

    /** How far the line goes, rod to lure. */
    public static final double LINE_LENGTH = 64.0;

    /**
     * Luck and lure speed pass straight through to the vanilla hook.
     */
    public GonFishingHook(Player player, Level level, int luck, int lureSpeed) {
        super(player, level, luck, lureSpeed);
    }

    /** The owner's squared distance is scaled by 32² / 64², so vanilla's 32-block line
     *  limit stretches to 64 blocks. Other entities see the real distance. */
    @Override
    public double distanceToSqr(Entity entity) {
        double distance = super.distanceToSqr(entity);
        // 1024 / 4096 = 32² / 64² = 1/4. An owner 64 blocks away (4096) reads as 32 blocks (1024).
        if (entity == getOwner()) distance = distance * 1024.0 / 4096.0;
        return distance;
    }
}
