// Stand-in for the host's API (Minecraft/NeoForge): Player: inventory, abilities, food, cooldowns, the cast
// fishing hook and the chat/overlay messages sent to it (kept in a list the host prints).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.UUID;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.jspecify.annotations.Nullable;

public abstract class Player extends LivingEntity {
    /** A message shown to this player: in chat, or (overlay) above the hotbar. */
    public record Message(Component text, boolean overlay) {
    }

    static {
        // Every attribute, with a player's own base attack damage and walking speed.
        AttributeSupplier.Builder b = AttributeSupplier.builder();
        for (Holder<Attribute> a : Attributes.all()) b.add(a);
        DefaultAttributes.put(EntityType.PLAYER, b.add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1).build());
    }

    private final String name;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    public @Nullable FishingHook fishing;
    public final List<Message> messages = new ArrayList<>();
    /** Ticks since the last attack; the host resets it when the player attacks. */
    protected int attackStrengthTicker;
    private final Map<EquipmentSlot, ItemAttributeModifiers> appliedModifiers = new EnumMap<>(EquipmentSlot.class);

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        // An offline player's id comes from the name, so the same name finds its saved data again.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    @Override
    public Component getName() { return Component.literal(name); }

    public Inventory getInventory() { return inventory; }

    public Abilities getAbilities() { return abilities; }

    public FoodData getFoodData() { return foodData; }

    public ItemCooldowns getCooldowns() { return cooldowns; }

    /** Sprinting, jumping, attacking and being hurt tire a player (not in creative) and so use up its food. */
    public void causeFoodExhaustion(float exhaustion) {
        if (!isCreative() && !level().isClientSide()) foodData.addExhaustion(exhaustion);
    }

    public boolean isCreative() { return abilities.instabuild; }

    public boolean mayBuild() { return abilities.mayBuild; }

    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }

    public void sendSystemMessage(Component message) { messages.add(new Message(message, false)); }

    public void sendOverlayMessage(Component message) { messages.add(new Message(message, true)); }

    public void displayClientMessage(Component message, boolean overlay) { messages.add(new Message(message, overlay)); }

    /** Throws the stack out in front of the player as an item entity, to be picked up after 40 ticks. */
    public @Nullable ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        item.setDeltaMovement(getLookAngle().scale(0.3));
        level().addFreshEntity(item);
        return item;
    }

    public double entityInteractionRange() { return getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE); }

    /** 0 just after an attack, 1 once the held item's attack delay (20 / attack speed ticks) has passed. */
    public float getAttackStrengthScale(float partialTick) {
        double delay = 20.0 / getAttributeValue(Attributes.ATTACK_SPEED);
        return (float) Math.clamp((attackStrengthTicker + partialTick) / delay, 0.0, 1.0);
    }

    public void resetAttackStrengthTicker() { attackStrengthTicker = 0; }

    /**
     * The player hits {@code target} (the host's "attack"): posts AttackEntityEvent (cancelling stops
     * the attack), then hurts the target through a player damage source for the attack-damage
     * attribute, scaled by the attack strength (0.2 just after an attack, 1 when recharged); a hit
     * wears the held weapon by one.
     */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
        updateItemModifiers();
        swing(InteractionHand.MAIN_HAND);
        float strength = getAttackStrengthScale(0.5F);
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * (0.2F + strength * strength * 0.8F);
        resetAttackStrengthTicker();
        if (!(level() instanceof ServerLevel server)) return;
        if (target.hurtServer(server, damageSources().playerAttack(this), damage)) {
            setLastHurtMob(target);
            causeFoodExhaustion(0.1F);
            ItemStack weapon = getMainHandItem();
            if (target instanceof LivingEntity && weapon.isDamageableItem()) weapon.hurtAndBreak(1, this);
        }
    }

    /** Right click on an entity (the host's "interact"): the entity's interact, which for a mob is its mobInteract. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        if (isSpectator()) return InteractionResult.PASS;
        return entity.interact(this, hand, entity.getBoundingBox().getCenter().subtract(entity.position()));
    }

    /** A dead player's inventory falls to the ground. */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean killedByPlayer) {
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.isEmpty()) continue;
            inventory.setItem(i, ItemStack.EMPTY);
            ItemEntity item = new ItemEntity(level, getX(), getEyeY() - 0.3, getZ(), stack);
            item.setDefaultPickUpDelay();
            level.addFreshEntity(item);
        }
    }

    /** Applies the attribute modifiers of the items in hand and armor slots, removing those of items gone. */
    private void updateItemModifiers() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            ItemAttributeModifiers now = stack.isEmpty() ? ItemAttributeModifiers.EMPTY
                    : stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
            ItemAttributeModifiers before = appliedModifiers.getOrDefault(slot, ItemAttributeModifiers.EMPTY);
            if (now.equals(before)) continue;
            for (ItemAttributeModifiers.Entry e : before.modifiers()) {
                AttributeInstance inst = getAttribute(e.attribute());
                if (inst != null && appliesTo(e.slot(), slot)) inst.removeModifier(e.modifier().id());
            }
            for (ItemAttributeModifiers.Entry e : now.modifiers()) {
                AttributeInstance inst = getAttribute(e.attribute());
                if (inst != null && appliesTo(e.slot(), slot)) inst.addOrUpdateTransientModifier(e.modifier());
            }
            appliedModifiers.put(slot, now);
            if (slot == EquipmentSlot.MAINHAND) attackStrengthTicker = 0;
        }
    }

    private static boolean appliesTo(EquipmentSlotGroup group, EquipmentSlot slot) {
        return switch (group) {
            case ANY -> true;
            case HAND -> slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND;
            case ARMOR -> slot == EquipmentSlot.FEET || slot == EquipmentSlot.LEGS || slot == EquipmentSlot.CHEST
                    || slot == EquipmentSlot.HEAD;
            default -> group.name().equals(slot.name());
        };
    }

    /** A jump tires by 0.05, a sprinting jump by 0.2. */
    @Override
    public void jumpFromGround() {
        super.jumpFromGround();
        causeFoodExhaustion(isSprinting() ? 0.2F : 0.05F);
    }

    /** Damage taken tires by 0.1. */
    @Override
    protected float actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        if (amount > 0.0F) causeFoodExhaustion(0.1F);
        return super.actuallyHurt(level, source, amount);
    }

    /** Hands and armor live in the inventory: the selected hotbar slot, the offhand slot and 36-39. */
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) { return inventory.getItem(slotIndex(slot)); }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        int i = slotIndex(slot);
        if (i >= 0) inventory.setItem(i, stack);
        updateItemModifiers();
    }

    private int slotIndex(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelectedSlot();
            case OFFHAND -> Inventory.SLOT_OFFHAND;
            case FEET -> 36;
            case LEGS -> 37;
            case CHEST -> 38;
            case HEAD -> 39;
            case BODY -> -1;
        };
    }

    /** The movement step; then a living player touches the dropped stacks within a block around it (half a block up and down). */
    @Override
    public void aiStep() {
        super.aiStep();
        if (!isAlive() || isSpectator()) return;
        for (ItemEntity item : level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(1.0, 0.5, 1.0))) item.playerTouch(this);
    }

    @Override
    /** One tick of the player between PlayerTickEvent.Pre and Post. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        updateItemModifiers();
        super.tick();
        attackStrengthTicker++;
        // A sprint on the ground tires by the distance a sprint covers each tick (2.8 x the movement
        // speed, 5.6 blocks a second at 0.1), held keys or not, at 0.1 exhaustion a block.
        if (isSprinting() && onGround()) causeFoodExhaustion(0.1F * 2.8F * (float) getAttributeValue(Attributes.MOVEMENT_SPEED));
        if (!level().isClientSide()) foodData.tick(this);
        cooldowns.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }
}
