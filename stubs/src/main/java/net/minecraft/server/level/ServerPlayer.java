// Stand-in for the host's API (Minecraft/NeoForge): ServerPlayer, the server's player in a ServerLevel.
package net.minecraft.server.level;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.jspecify.annotations.Nullable;

public class ServerPlayer extends Player {
    private Input lastClientInput = Input.EMPTY;
    /** The trading menu open for this player, or null. */
    public @Nullable MerchantMenu containerMenu;

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
    }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    public Input getLastClientInput() { return lastClientInput; }

    /** The host stores the movement keys the client sent. */
    public void setLastClientInput(Input input) { this.lastClientInput = input; }

    /** Opens the menu: its offers are shown to the player, and its screen opens on the player's client when it is here. */
    public void openMenu(MerchantMenu menu, Component title) {
        closeContainer();
        containerMenu = menu;
        sendSystemMessage(Component.literal("Trading with ").append(title));
        for (String line : menu.lines()) sendSystemMessage(Component.literal(line));
        if (NetworkRegistry.clientPlayer.apply(this) != null) Minecraft.getInstance().gui.setScreen(new MerchantScreen(menu, title));
    }

    /** Closes the open menu (its screen closed, or it is no longer valid): the trade ends. */
    public void closeContainer() {
        MerchantMenu menu = containerMenu;
        containerMenu = null;
        if (menu != null) menu.removed();
    }

    /** A tick; an open menu that is no longer valid (the player walked away) is closed. */
    @Override
    public void tick() {
        super.tick();
        if (containerMenu != null && !containerMenu.stillValid()) closeContainer();
    }

    /**
     * "Use the held item" (a right click in the air): nothing while the item cools down, else the
     * stack's use; a stack the result names replaces the held one.
     */
    public InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
        InteractionResult result = stack.use(level(), this, hand);
        if (result.heldItem() != null && result.heldItem() != stack) setItemInHand(hand, result.heldItem());
        return result;
    }

    /**
     * A right click on a block: posts PlayerInteractEvent.RightClickBlock (cancelling stops it), then
     * the held item's useOn; when that passes, the item's use as in {@link #useItem}.
     */
    public InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) {
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(this, hand, hit.getBlockPos(), hit)).isCanceled()) {
            return InteractionResult.FAIL;
        }
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
        InteractionResult result = stack.useOn(new UseOnContext(this, hand, hit));
        return result.consumesAction() ? result : useItem(hand);
    }

    /**
     * After death: a new player with this name, UUID and id at the level's spawn, the attachments
     * kept on death copied, the game mode kept, unread messages moved over; posts PlayerEvent.Clone
     * and removes this one. The host then adds the new player to the level ({@code addNewPlayer})
     * and to the player list in place of this one, and calls {@link #respawned()} on it.
     */
    public ServerPlayer respawn() {
        ServerPlayer p = new ServerPlayer(level(), getName().getString());
        p.uuid = uuid;
        p.setId(getId());
        var spawn = level().getLevelData().getRespawnData();
        p.snapTo(spawn.pos().getX() + 0.5, spawn.pos().getY(), spawn.pos().getZ() + 0.5, spawn.yaw(), spawn.pitch());
        p.getAbilities().instabuild = getAbilities().instabuild;
        p.messages.addAll(messages);
        messages.clear();
        p.copyAttachmentsFrom(this, true);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(p, this, true));
        remove(RemovalReason.DISCARDED);
        return p;
    }

    /** The new player is in the level and the player list: sends it its synced attachments, posts PlayerRespawnEvent. */
    public void respawned() {
        syncAllTo(this);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(this, false));
    }

    /**
     * A rider whose client holds sneak gets off its vehicle; a living player walks by the held movement keys (as its
     * input to {@link #travel}) and jumps from the ground while jump is held; then the player's movement step.
     */
    @Override
    public void aiStep() {
        Input in = lastClientInput;
        if (isPassenger() && in.shift()) stopRiding();
        boolean alive = isAlive();
        xxa = alive ? (in.left() ? 1 : 0) - (in.right() ? 1 : 0) : 0;
        zza = alive ? (in.forward() ? 1 : 0) - (in.backward() ? 1 : 0) : 0;
        if (alive && in.jump() && onGround() && !isPassenger()) jumpFromGround();
        super.aiStep();
    }
}
