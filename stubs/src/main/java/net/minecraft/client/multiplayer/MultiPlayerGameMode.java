// Stand-in for the host's API (Minecraft/NeoForge): MultiPlayerGameMode, the client's attack and item use, passed on to
// the server through the host's hook.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

public class MultiPlayerGameMode {
    /** What the server does with the client's attack and item use (the host sets it); by default nothing. */
    public interface ServerActions {
        void attack(ServerPlayer player, Entity target);

        void useItem(ServerPlayer player, InteractionHand hand);
    }

    public static ServerActions serverActions = new ServerActions() {
        @Override public void attack(ServerPlayer player, Entity target) {}

        @Override public void useItem(ServerPlayer player, InteractionHand hand) {}
    };

    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Survival and adventure: the player can take damage (not creative, not spectator). */
    public boolean canHurtPlayer() {
        Player p = minecraft.player;
        return p != null && !p.isCreative() && !p.isSpectator();
    }

    /** AttackEntityEvent on the client first; cancelled, nothing reaches the server. */
    public void attack(Player player, Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(player, target)).isCanceled()) return;
        ServerPlayer sp = minecraft.serverPlayer();
        if (sp != null) serverActions.attack(sp, target);
    }

    public void useItem(Player player, InteractionHand hand) {
        ServerPlayer sp = minecraft.serverPlayer();
        if (sp != null) serverActions.useItem(sp, hand);
    }
}
