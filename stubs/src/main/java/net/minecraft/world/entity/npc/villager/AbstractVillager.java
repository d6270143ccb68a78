// Stand-in for the host's API (Minecraft/NeoForge): AbstractVillager.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** A trader: offers built on first use by {@link #updateTrades}, and the player trading with it. */
public abstract class AbstractVillager extends AgeableMob {
    protected @Nullable MerchantOffers offers;
    private @Nullable Player tradingPlayer;

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    public MerchantOffers getOffers() {
        if (offers == null) {
            offers = new MerchantOffers();
            if (level() instanceof ServerLevel server) updateTrades(server);
        }
        return offers;
    }

    protected abstract void updateTrades(ServerLevel level);

    protected abstract void rewardTradeXp(MerchantOffer offer);

    public boolean showProgressBar() {
        return true;
    }

    public abstract SoundEvent getNotifyTradeSound();

    protected abstract SoundEvent getTradeUpdatedSound(boolean validTrade);

    public void setTradingPlayer(@Nullable Player player) {
        this.tradingPlayer = player;
    }

    public @Nullable Player getTradingPlayer() {
        return tradingPlayer;
    }

    public boolean isTrading() {
        return tradingPlayer != null;
    }

    /**
     * Opens trading for {@code player}: makes sure the offers exist, records the trading player and opens a trading menu
     * on a server player (its offers shown to it, its screen on that player's client).
     */
    public void openTradingScreen(Player player, Component name, int level) {
        getOffers();
        setTradingPlayer(player);
        if (player instanceof ServerPlayer sp) sp.openMenu(new MerchantMenu(sp, this), name);
    }

    /** A trade was made: the offer's use is counted, the merchant's trade sound plays and its trade XP is rewarded. */
    public void notifyTrade(MerchantOffer offer) {
        offer.increaseUses();
        playSound(getNotifyTradeSound(), 1.0F, 1.0F);
        rewardTradeXp(offer);
    }
}
