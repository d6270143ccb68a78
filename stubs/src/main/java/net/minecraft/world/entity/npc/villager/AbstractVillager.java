// Stand-in for the host's API (Minecraft/NeoForge): AbstractVillager.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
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

    /** Opens trading for {@code player}: makes sure the offers exist and records the trading player. */
    public void openTradingScreen(Player player, Component name, int level) {
        getOffers();
        setTradingPlayer(player);
    }
}
