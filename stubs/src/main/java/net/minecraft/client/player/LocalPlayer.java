// Stand-in for the host's API (Minecraft/NeoForge): LocalPlayer, the client's own player. It mirrors its server player:
// position, rotation, motion, pose and tick count are copied by sync() (each client tick); health, attributes, effects,
// inventory, food, abilities and the sneak/sprint flags are read from (and the flags written to) the server player;
// attachments hold what the server synced to this client.
package net.minecraft.client.player;

import java.util.Collection;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.attachment.AttachmentType;
import org.jspecify.annotations.Nullable;

public class LocalPlayer extends AbstractClientPlayer {
    /** Null only while the super constructors run. */
    private final ServerPlayer server;

    public LocalPlayer(ClientLevel level, ServerPlayer server) {
        super(level, server.getName().getString());
        this.server = server;
        this.uuid = server.getUUID();
        setId(server.getId());
        sync();
    }

    /** The server player this client plays. */
    public ServerPlayer serverPlayer() { return server; }

    /** Copies what the server tells its client about the player's movement. */
    public void sync() {
        setPose(server.getPose());
        setPos(server.position());
        xo = server.xo;
        yo = server.yo;
        zo = server.zo;
        setYRot(server.getYRot());
        setXRot(server.getXRot());
        yRotO = server.yRotO;
        xRotO = server.xRotO;
        yBodyRot = server.yBodyRot;
        yBodyRotO = server.yBodyRotO;
        yHeadRot = server.yHeadRot;
        yHeadRotO = server.yHeadRotO;
        setDeltaMovement(server.getDeltaMovement());
        setInvisible(server.isInvisible());
        tickCount = server.tickCount;
    }

    /** A synced attachment value arrived from the server. */
    @SuppressWarnings("unchecked")
    public <T> void receive(AttachmentType<T> type, Object value) {
        setData(type, (T) value);
    }

    @Override public float getHealth() { return server == null ? super.getHealth() : server.getHealth(); }

    @Override public float getAbsorptionAmount() { return server == null ? super.getAbsorptionAmount() : server.getAbsorptionAmount(); }

    @Override public AttributeMap getAttributes() { return server == null ? super.getAttributes() : server.getAttributes(); }

    @Override public @Nullable AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return server == null ? super.getAttribute(attribute) : server.getAttribute(attribute);
    }

    @Override public double getAttributeValue(Holder<Attribute> attribute) {
        return server == null ? super.getAttributeValue(attribute) : server.getAttributeValue(attribute);
    }

    @Override public boolean hasEffect(Holder<MobEffect> effect) { return server == null ? super.hasEffect(effect) : server.hasEffect(effect); }

    @Override public @Nullable MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return server == null ? super.getEffect(effect) : server.getEffect(effect);
    }

    @Override public Collection<MobEffectInstance> getActiveEffects() {
        return server == null ? super.getActiveEffects() : server.getActiveEffects();
    }

    @Override public ItemStack getItemBySlot(EquipmentSlot slot) { return server == null ? super.getItemBySlot(slot) : server.getItemBySlot(slot); }

    @Override public Inventory getInventory() { return server == null ? super.getInventory() : server.getInventory(); }

    @Override public FoodData getFoodData() { return server == null ? super.getFoodData() : server.getFoodData(); }

    @Override public Abilities getAbilities() { return server == null ? super.getAbilities() : server.getAbilities(); }

    @Override public ItemCooldowns getCooldowns() { return server == null ? super.getCooldowns() : server.getCooldowns(); }

    @Override public boolean isCreative() { return server == null ? super.isCreative() : server.isCreative(); }

    @Override public boolean isSpectator() { return server == null ? super.isSpectator() : server.isSpectator(); }

    @Override public boolean isFullyFrozen() { return server == null ? super.isFullyFrozen() : server.isFullyFrozen(); }

    @Override public boolean hasLineOfSight(Entity other) {
        return server == null ? super.hasLineOfSight(other) : server.hasLineOfSight(other == this ? server : other);
    }

    @Override public boolean isShiftKeyDown() { return server == null ? super.isShiftKeyDown() : server.isShiftKeyDown(); }

    /** The client's sneak input, sent to the server. */
    @Override public void setShiftKeyDown(boolean down) {
        super.setShiftKeyDown(down);
        if (server != null) server.setShiftKeyDown(down);
    }

    @Override public boolean isSprinting() { return server == null ? super.isSprinting() : server.isSprinting(); }

    /** The client's sprint, sent to the server. */
    @Override public void setSprinting(boolean sprinting) {
        super.setSprinting(sprinting);
        if (server != null) server.setSprinting(sprinting);
    }

    /** Messages shown on this client go where the host prints its player's messages. */
    @Override public void sendSystemMessage(Component message) { server.sendSystemMessage(message); }

    @Override public void sendOverlayMessage(Component message) { server.sendOverlayMessage(message); }

    @Override public void displayClientMessage(Component message, boolean overlay) { server.displayClientMessage(message, overlay); }
}
