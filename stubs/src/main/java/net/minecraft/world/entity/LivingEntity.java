// Stand-in for the host's API (Minecraft/NeoForge): LivingEntity.
package net.minecraft.world.entity;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;

import org.jspecify.annotations.Nullable;

/**
 * Health (synced), attributes from the type's supplier, effects, equipment, item use, jumping, and the
 * damage path: {@link #hurtServer} (LivingIncomingDamageEvent, shield and LivingShieldBlockEvent,
 * i-frames, knockback, attacker bookkeeping) -> {@link #actuallyHurt} (armour and absorption through
 * the hit's DamageContainer, health) -> {@link #die} (LivingDeathEvent, drops) when health reaches 0.
 */
public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID =
            SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);

    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float absorptionAmount;
    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemTicks;
    /** The hits being applied (innermost last): the container of each hit in progress. */
    private final Deque<DamageContainer> damageContainers = new ArrayDeque<>();

    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public float xxa, yya, zza;
    public int hurtTime, hurtDuration, deathTime;
    protected float lastHurt;
    protected boolean dead;
    public boolean swinging;
    public int swingTime;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    public float attackAnim, oAttackAnim;

    private @Nullable LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private @Nullable LivingEntity lastHurtMob;
    protected @Nullable Player lastHurtByPlayer;
    protected int lastHurtByPlayerMemoryTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.setHealth(this.getMaxHealth());
        this.refreshDimensions();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HEALTH_ID, 1.0F);
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.STEP_HEIGHT)
                .add(Attributes.SCALE)
                .add(Attributes.JUMP_STRENGTH);
    }

    // ---- health -----------------------------------------------------------------------------

    public float getHealth() {
        return entityData.get(DATA_HEALTH_ID);
    }

    public void setHealth(float health) {
        entityData.set(DATA_HEALTH_ID, Math.clamp(health, 0.0F, getMaxHealth()));
    }

    public final float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    /** Posts LivingHealEvent (cancelling stops the heal, the amount may change), then heals. */
    public void heal(float amount) {
        LivingHealEvent event = NeoForge.EVENT_BUS.post(new LivingHealEvent(this, amount));
        if (event.isCanceled()) return;
        float health = getHealth();
        if (health > 0.0F) setHealth(health + event.getAmount());
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        this.absorptionAmount = Math.max(0.0F, amount);
    }

    // ---- attributes -------------------------------------------------------------------------

    public AttributeMap getAttributes() {
        return attributes;
    }

    public @Nullable AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public int getArmorValue() {
        return attributes.hasAttribute(Attributes.ARMOR) ? (int) Math.floor(getAttributeValue(Attributes.ARMOR)) : 0;
    }

    public float getScale() {
        // Called from the Entity constructor (box size) before the attributes exist.
        return attributes != null && attributes.hasAttribute(Attributes.SCALE) ? (float) getAttributeValue(Attributes.SCALE) : 1.0F;
    }

    @Override
    public float maxUpStep() {
        return attributes.hasAttribute(Attributes.STEP_HEIGHT) ? (float) getAttributeValue(Attributes.STEP_HEIGHT) : 0.0F;
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return getDefaultDimensions(pose).scale(getScale());
    }

    protected EntityDimensions getDefaultDimensions(Pose pose) {
        return getType().getDimensions();
    }

    // ---- effects ----------------------------------------------------------------------------

    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    /** Adds the effect, or merges it into the running one (stronger replaces, same level extends). */
    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        if (old == null) {
            activeEffects.put(effect.getEffect(), effect);
            onEffectAdded(effect);
            return true;
        }
        int oldAmplifier = old.getAmplifier();
        boolean changed = old.update(effect);
        if (changed && old.getAmplifier() != oldAmplifier) {
            onEffectRemoved(new MobEffectInstance(old.getEffect(), 0, oldAmplifier));
            onEffectAdded(old);
        }
        return changed;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public @Nullable MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return List.copyOf(activeEffects.values());
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed != null) onEffectRemoved(removed);
        return removed != null;
    }

    private void onEffectAdded(MobEffectInstance effect) {
        if (effect.getEffect() == MobEffects.ABSORPTION) {
            setAbsorptionAmount(Math.max(getAbsorptionAmount(), 4 * (effect.getAmplifier() + 1)));
        } else if (effect.getEffect() == MobEffects.INVISIBILITY) {
            setInvisible(true);
        } else if (effect.getEffect() == MobEffects.GLOWING) {
            setGlowingTag(true);
        } else {
            speedEffect(effect, true);
        }
    }

    private void onEffectRemoved(MobEffectInstance effect) {
        if (effect.getEffect() == MobEffects.ABSORPTION) {
            setAbsorptionAmount(getAbsorptionAmount() - 4 * (effect.getAmplifier() + 1));
        } else if (effect.getEffect() == MobEffects.INVISIBILITY) {
            setInvisible(false);
        } else if (effect.getEffect() == MobEffects.GLOWING) {
            setGlowingTag(false);
        } else {
            speedEffect(effect, false);
        }
    }

    /** Speed and Slowness change the movement speed by +20% / -15% of the total per level while they last. */
    private void speedEffect(MobEffectInstance effect, boolean on) {
        boolean fast = effect.getEffect() == MobEffects.SPEED;
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null || !fast && effect.getEffect() != MobEffects.SLOWNESS) return;
        Identifier id = Identifier.withDefaultNamespace(fast ? "effect.speed" : "effect.slowness");
        if (on) speed.addOrUpdateTransientModifier(new AttributeModifier(id, (fast ? 0.2 : -0.15) * (effect.getAmplifier() + 1),
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        else speed.removeModifier(id);
    }

    /** Regeneration heals, poison (not below 1) and wither hurt, at the level-dependent interval. */
    protected void tickEffects() {
        for (MobEffectInstance effect : List.copyOf(activeEffects.values())) {
            Holder<MobEffect> type = effect.getEffect();
            int interval = type == MobEffects.REGENERATION ? 50 : type == MobEffects.POISON ? 25 : type == MobEffects.WITHER ? 40 : 0;
            if (interval > 0 && level() instanceof ServerLevel server
                    && effect.getDuration() % Math.max(1, interval >> effect.getAmplifier()) == 0) {
                if (type == MobEffects.REGENERATION) {
                    if (getHealth() < getMaxHealth()) heal(1.0F);
                } else if (type == MobEffects.WITHER || getHealth() > 1.0F) {
                    hurtServer(server, damageSources().magic(), 1.0F);
                }
            }
            if (!effect.tick()) removeEffect(type);
        }
    }

    // ---- equipment --------------------------------------------------------------------------

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        useItemTicks = 0;
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
    }

    /** Using an item that blocks attacks (a shield) for at least its block delay. */
    public boolean isBlocking() {
        BlocksAttacks blocks = isUsingItem() ? useItem.get(DataComponents.BLOCKS_ATTACKS) : null;
        return blocks != null && useItemTicks >= blocks.blockDelaySeconds() * 20.0F;
    }

    /** Counts the ticks the item is used; an item with a use duration (food) finishes when it runs out. */
    private void updateUsingItem() {
        if (!isUsingItem()) return;
        if (useItem.isEmpty() || getItemInHand(InteractionHand.MAIN_HAND) != useItem && getItemInHand(InteractionHand.OFF_HAND) != useItem) {
            stopUsingItem();
            return;
        }
        useItemTicks++;
        int duration = useItem.getItem().getUseDuration(useItem, this);
        if (duration > 0 && useItemTicks >= duration && !level().isClientSide()) {
            ItemStack stack = useItem;
            stopUsingItem();
            stack.getItem().finishUsingItem(stack, level(), this);
        }
    }

    /** Jumps: upward motion from the jump-strength attribute, a forward push when sprinting; posts LivingJumpEvent. */
    public void jumpFromGround() {
        double power = attributes.hasAttribute(Attributes.JUMP_STRENGTH) ? getAttributeValue(Attributes.JUMP_STRENGTH) : 0.42;
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x, Math.max(power, motion.y), motion.z);
        if (isSprinting()) {
            double yaw = Math.toRadians(getYRot());
            push(-Math.sin(yaw) * 0.2, 0.0, Math.cos(yaw) * 0.2);
        }
        NeoForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
    }

    /** How visible this entity is to {@code looker} when it picks a target (1 = fully): LivingVisibilityEvent's modifier. */
    public double getVisibilityPercent(@Nullable Entity looker) {
        return NeoForge.EVENT_BUS.post(new LivingEvent.LivingVisibilityEvent(this, looker, 1.0)).getVisibilityModifier();
    }

    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    public void swing(InteractionHand hand) {
        swinging = true;
        swingTime = 0;
        swingingArm = hand;
    }

    /** Progress of the current arm swing, 0..1 (a swing lasts 6 ticks). */
    public float getAttackAnim(float partialTick) {
        float delta = attackAnim - oAttackAnim;
        if (delta < 0.0F) delta++;
        return oAttackAnim + delta * partialTick;
    }

    // ---- ticking ------------------------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        updateUsingItem();
        aiStep();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (isDeadOrDying()) tickDeath();
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (hurtTime > 0) hurtTime--;
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) lastHurtByMob = null;
        if (lastHurtByPlayerMemoryTime > 0 && --lastHurtByPlayerMemoryTime == 0) lastHurtByPlayer = null;
        oAttackAnim = attackAnim;
        if (swinging && ++swingTime >= 6) {
            swingTime = 0;
            swinging = false;
        }
        attackAnim = swinging ? swingTime / 6.0F : 0.0F;
        if (!level().isClientSide() && isAlive()) tickEffects();
    }

    /** Server AI (mobs), then movement from the input and the current motion. */
    public void aiStep() {
        if (!level().isClientSide() && !isDeadOrDying()) serverAiStep();
        if (!isPassenger()) travel(new Vec3(xxa, yya, zza));
    }

    protected void serverAiStep() {
    }

    /**
     * Plain motion: the input (x sideways to the left, z forward, along the facing) speeds it up, on the ground by
     * 0.98 x the movement speed (x 1.3 sprinting; a walk settles at 2.16 x the speed a tick), in the air by 0.02;
     * then it moves, then gravity and drag (horizontal 0.546 on ground, 0.91 in air; vertical 0.98).
     */
    public void travel(Vec3 input) {
        double length = input.horizontalDistance();
        if (length > 1.0E-7) {
            double speed = onGround() ? getAttributeValue(Attributes.MOVEMENT_SPEED) * (isSprinting() ? 1.3 : 1.0) * 0.98 : 0.02;
            Vec3 push = input.scale(speed / Math.max(1.0, length));
            double yaw = Math.toRadians(getYRot()), sin = Math.sin(yaw), cos = Math.cos(yaw);
            setDeltaMovement(getDeltaMovement().add(push.x * cos - push.z * sin, 0, push.z * cos + push.x * sin));
        }
        move(MoverType.SELF, getDeltaMovement());
        Vec3 after = getDeltaMovement();
        double drag = onGround() ? 0.546 : 0.91;
        double gravity = isNoGravity() ? 0 : isInWater() ? 0.02 : 0.08;
        setDeltaMovement(after.x * drag, (after.y - gravity) * 0.98, after.z * drag);
    }

    /** Lies dead for 20 ticks, then is removed (players stay until they respawn). */
    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide() && !isRemoved() && !(this instanceof Player)) {
            remove(RemovalReason.KILLED);
        }
    }

    // ---- damage -------------------------------------------------------------------------------

    /** True when no block with a collision shape lies on the line between the eyes (up to 128 blocks). */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition();
        Vec3 to = other.getEyePosition();
        double length = from.distanceTo(to);
        if (length > 128.0) return false;
        int steps = (int) Math.ceil(length * 4.0);
        for (int i = 1; i < steps; i++) {
            Vec3 p = from.lerp(to, (double) i / steps);
            BlockPos pos = BlockPos.containing(p.x, p.y, p.z);
            if (!level().getBlockState(pos).getCollisionShape(level(), pos).isEmpty()) return false;
        }
        return true;
    }

    /** Experience dropped on death; mobs give their xpReward. */
    public int getExperienceReward(ServerLevel level, @Nullable Entity killer) {
        return 0;
    }

    public boolean canBreatheUnderwater() {
        return false;
    }

    /**
     * Damage entry point: refuses when immune or dead; posts LivingIncomingDamageEvent (cancelling
     * refuses the hit, the amount may change); a raised shield facing the attacker blocks what its
     * component says (LivingShieldBlockEvent may let the hit through); then the hurt-immunity window
     * for a weaker hit, the attacker bookkeeping, knockback from a direct attacker, the damage via
     * {@link #actuallyHurt} and {@link #die} when health reaches 0.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isDeadOrDying() || amount < 0.0F) return false;
        DamageContainer container = new DamageContainer(source, amount);
        damageContainers.push(container);
        try {
            if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, container)).isCanceled()) return false;
            amount = container.getNewDamage();
            float blocked = blockWithShield(level, container, amount);
            amount -= blocked;
            if (blocked > 0.0F && amount <= 0.0F) return false;
            boolean full = true;
            if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
                if (amount <= lastHurt) return false;
                actuallyHurt(level, source, amount - lastHurt);
                lastHurt = amount;
                full = false;
            } else {
                lastHurt = amount;
                invulnerableTime = 20;
                actuallyHurt(level, source, amount);
                hurtDuration = 10;
                hurtTime = hurtDuration;
            }
            Entity attacker = source.getEntity();
            if (attacker instanceof LivingEntity living) {
                setLastHurtByMob(living);
                living.setLastHurtMob(this);
            }
            if (attacker instanceof Player player) {
                lastHurtByPlayer = player;
                lastHurtByPlayerMemoryTime = 100;
            }
            Entity direct = source.getDirectEntity();
            if (full && direct != null) {
                double dx = direct.getX() - getX();
                double dz = direct.getZ() - getZ();
                if (dx * dx + dz * dz > 1.0E-8) knockback(0.4, dx, dz);
            }
            if (isDeadOrDying()) die(source);
            return true;
        } finally {
            damageContainers.pop();
        }
    }

    /**
     * The amount a raised shield takes off the hit: the blocking component's reductions whose damage
     * types match, when the source's position lies within their angle of the view and the type does
     * not bypass the shield. Posts LivingShieldBlockEvent; a blocked hit wears the shield.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private float blockWithShield(ServerLevel level, DamageContainer container, float amount) {
        if (amount <= 0.0F || !isBlocking()) return 0.0F;
        DamageSource source = container.getSource();
        BlocksAttacks blocks = useItem.get(DataComponents.BLOCKS_ATTACKS);
        if (blocks.bypassedBy().map(source::is).orElse(false)) return 0.0F;
        Entity from = source.getDirectEntity();
        double angle = 0.0;
        if (from != null) {
            Vec3 look = getViewVector(1.0F).multiply(1.0, 0.0, 1.0).normalize();
            Vec3 to = from.position().subtract(position()).multiply(1.0, 0.0, 1.0).normalize();
            angle = Math.toDegrees(Math.acos(Math.clamp(look.dot(to), -1.0, 1.0)));
        }
        float blocked = 0.0F;
        for (BlocksAttacks.DamageReduction r : blocks.damageReductions()) {
            boolean typed = r.type().map(set -> ((HolderSet) set).contains(source.typeHolder())).orElse(true);
            if (!typed || (from != null && angle > r.horizontalBlockingAngle())) continue;
            blocked += Math.clamp(r.base() + r.factor() * amount, 0.0F, amount);
        }
        blocked = Math.min(blocked, amount);
        if (blocked <= 0.0F) return 0.0F;
        LivingShieldBlockEvent event = NeoForge.EVENT_BUS.post(new LivingShieldBlockEvent(this, container, blocked, true));
        if (event.isCanceled() || !event.getBlocked()) return 0.0F;
        blocked = event.getBlockedDamage();
        BlocksAttacks.ItemDamageFunction wear = blocks.itemDamage();
        if (blocked >= wear.threshold()) useItem.hurtAndBreak((int) Math.floor(wear.base() + wear.factor() * blocked), this);
        if (from instanceof LivingEntity attacker && from == source.getEntity()) {
            attacker.knockback(0.5, attacker.getX() - getX(), attacker.getZ() - getZ());
        }
        return blocked;
    }

    /**
     * The one place damage is applied: armour (unless bypassed), then absorption, then health; each
     * step's reduction goes through the hit's DamageContainer, whose modifiers (from
     * LivingIncomingDamageEvent) may change it. Returns the health actually lost.
     */
    protected float actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        if (amount <= 0.0F) return 0.0F;
        DamageContainer container = damageContainers.isEmpty() ? new DamageContainer(source, amount) : damageContainers.peek();
        container.setNewDamage(amount);
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            amount = reduce(container, DamageContainer.Reduction.ARMOR, amount - damageAfterArmor(amount));
        }
        amount = reduce(container, DamageContainer.Reduction.ABSORPTION, Math.min(getAbsorptionAmount(), amount));
        if (amount <= 0.0F) return 0.0F;
        float before = getHealth();
        setHealth(before - amount);
        return before - getHealth();
    }

    /** Runs the container's modifiers over one reduction and takes it off; absorption is spent by what it took. */
    private float reduce(DamageContainer container, DamageContainer.Reduction type, float reduction) {
        float damage = container.getNewDamage();
        reduction = Math.clamp(container.modifyReduction(type, reduction), 0.0F, damage);
        if (type == DamageContainer.Reduction.ABSORPTION) setAbsorptionAmount(getAbsorptionAmount() - reduction);
        container.setNewDamage(damage - reduction);
        return damage - reduction;
    }

    /** Armour and toughness reduce damage by up to 80%. */
    protected float damageAfterArmor(float amount) {
        float armor = getArmorValue();
        float toughness = attributes.hasAttribute(Attributes.ARMOR_TOUGHNESS) ? (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS) : 0.0F;
        float effective = Math.clamp(armor - amount / (2.0F + toughness / 4.0F), armor * 0.2F, 20.0F);
        return amount * (1.0F - effective / 25.0F);
    }

    /** Health reached 0: posts LivingDeathEvent (cancelling keeps it alive), marks the entity dead and drops its loot. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        setPose(Pose.DYING);
        if (level() instanceof ServerLevel server) dropAllDeathLoot(server, source);
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        if (shouldDropLoot(level)) dropCustomDeathLoot(level, source, lastHurtByPlayer != null);
    }

    protected boolean shouldDropLoot(ServerLevel level) {
        return true;
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean killedByPlayer) {
    }

    /** Pushes away from (x, z), weakened by knockback resistance. */
    public void knockback(double strength, double x, double z) {
        if (attributes.hasAttribute(Attributes.KNOCKBACK_RESISTANCE)) {
            strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        }
        if (strength <= 0.0) return;
        hurtMarked = true;
        Vec3 motion = getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y,
                motion.z / 2.0 - push.z);
    }

    public void knockback(double strength, double x, double z, @Nullable DamageSource source, float unused) {
        knockback(strength, x, z);
    }

    public @Nullable LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }

    public @Nullable LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public void setLastHurtMob(Entity entity) {
        if (entity instanceof LivingEntity living) {
            this.lastHurtMob = living;
        }
    }

    /** Sounds are not played in the stand-in; the hooks exist for subclasses to name theirs. */
    protected @Nullable SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    protected @Nullable SoundEvent getDeathSound() {
        return null;
    }

    protected float getSoundVolume() {
        return 1.0F;
    }

    public float getVoicePitch() {
        return 1.0F;
    }

    public boolean isFallFlying() {
        return false;
    }

    /** A living entity can be aimed at (the crosshair picks it) until it is removed. */
    @Override
    public boolean isPickable() {
        return !isRemoved();
    }
}
