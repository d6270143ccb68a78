// Stand-in for the host's API (Minecraft/NeoForge): Entity.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.resources.ResourceKey;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.jspecify.annotations.Nullable;

/**
 * Plain entity: position (and the position of the previous tick), motion, rotation, box from the
 * type's size, id/UUID, tags, tick count, removal, riding and synced data.
 */
public abstract class Entity extends AttachmentHolder implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;

    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private AABB bb;
    private EntityDimensions dimensions;
    private Pose pose = Pose.STANDING;
    public double xo, yo, zo;
    public float yRotO, xRotO;

    public int tickCount;
    public boolean noPhysics;
    public boolean hurtMarked;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public int invulnerableTime;
    protected boolean blocksBuilding;
    public double fallDistance;
    private boolean onGround;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean invisible;
    private boolean glowing;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private @Nullable Component customName;
    private final Set<String> tags = new LinkedHashSet<>();
    private @Nullable RemovalReason removalReason;

    private final List<Entity> passengers = new ArrayList<>();
    private @Nullable Entity vehicle;

    /** Shared flag bits; bit 0x40 is the glow outline. */
    protected static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID =
            SynchedEntityData.defineId(Entity.class, net.minecraft.network.syncher.EntityDataSerializers.BYTE);

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        // Only the shared flags byte is defined here; the game's Entity also defines entries for
        // air supply, custom name, silent, no-gravity, pose and frozen ticks.
        builder.define(DATA_SHARED_FLAGS_ID, (byte) 0);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
        this.dimensions = type.getDimensions();
        this.dimensions = this.getDimensions(this.pose);
        this.setPos(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected void readAdditionalSaveData(ValueInput input) {
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    // ---- identity --------------------------------------------------------------------------

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public RandomSource getRandom() {
        return random;
    }

    public Set<String> entityTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    // ---- names -------------------------------------------------------------------------------

    public @Nullable Component getCustomName() {
        return customName;
    }

    public void setCustomName(@Nullable Component name) {
        this.customName = name;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public Component getName() {
        return customName != null ? customName : type.getDescription();
    }

    /**
     * Returns the bare name in this stub; the game's display name also carries team formatting and
     * a hover that shows the entity.
     */
    public Component getDisplayName() {
        return getName();
    }

    // ---- position, motion, rotation -------------------------------------------------------

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public BlockPos blockPosition() {
        return blockPosition;
    }

    public int getBlockX() {
        return blockPosition.getX();
    }

    public int getBlockZ() {
        return blockPosition.getZ();
    }

    public double getEyeY() {
        return position.y + getEyeHeight();
    }

    public float getEyeHeight() {
        return dimensions.eyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    /** Position between the previous tick's and the current one. */
    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (getX() - xo) * partialTick, yo + (getY() - yo) * partialTick, zo + (getZ() - zo) * partialTick);
    }

    public Vec3 getEyePosition(float partialTick) {
        double x = xo + (getX() - xo) * partialTick;
        double y = yo + (getY() - yo) * partialTick + getEyeHeight();
        double z = zo + (getZ() - zo) * partialTick;
        return new Vec3(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.blockPosition = BlockPos.containing(x, y, z);
        this.bb = dimensions.makeBoundingBox(x, y, z);
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    /** Places the entity and sets rotation, also as the previous tick's values (no interpolation). */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void snapTo(BlockPos pos, float yRot, float xRot) {
        snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot);
    }

    public void teleportTo(double x, double y, double z) {
        snapTo(x, y, z, getYRot(), getXRot());
    }

    /**
     * Teleports, into another level if {@code level} differs (EntityTravelToDimensionEvent, then the entity moves over, players
     * through the level's player join, then PlayerChangedDimensionEvent); coordinates and angles named in {@code relatives} are
     * added to the current ones.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot,
            float xRot, boolean setCamera) {
        double nx = relatives.contains(Relative.X) ? getX() + x : x;
        double ny = relatives.contains(Relative.Y) ? getY() + y : y;
        double nz = relatives.contains(Relative.Z) ? getZ() + z : z;
        float nyRot = relatives.contains(Relative.Y_ROT) ? getYRot() + yRot : yRot;
        float nxRot = relatives.contains(Relative.X_ROT) ? getXRot() + xRot : xRot;
        // The travel event's cancellation is ignored here, and this same object moves to the new
        // level; the game gives up on a cancelled move and, for a non-player, creates a copy in
        // the new level and removes the original.
        if (level != this.level) {
            NeoForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this));
            stopRiding();
            ejectPassengers();
            this.level.removeEntity(this);
            ResourceKey<Level> from = this.level.dimension();
            setLevel(level);
            snapTo(nx, ny, nz, nyRot, nxRot);
            if (this instanceof ServerPlayer player) {
                level.addNewPlayer(player);
                NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, from, level.dimension()));
            } else {
                level.addFreshEntity(this);
            }
        } else {
            snapTo(nx, ny, nz, nyRot, nxRot);
        }
        if (this instanceof LivingEntity living) living.yHeadRot = living.yBodyRot = nyRot;
        return true;
    }

    public void setOldPosAndRot() {
        this.xo = getX();
        this.yo = getY();
        this.zo = getZ();
        this.yRotO = yRot;
        this.xRotO = xRot;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) this.xRot = Math.clamp(xRot % 360.0F, -90.0F, 90.0F);
    }

    public float getViewYRot(float partialTick) {
        return partialTick == 1.0F ? yRot : yRotO + (yRot - yRotO) * partialTick;
    }

    public float getViewXRot(float partialTick) {
        return partialTick == 1.0F ? xRot : xRotO + (xRot - xRotO) * partialTick;
    }

    /** Unit vector the entity looks along; yaw 0 faces +Z, positive pitch looks down. */
    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cosYaw = Math.cos(yaw), sinYaw = Math.sin(yaw);
        double cosPitch = Math.cos(pitch), sinPitch = Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public Vec3 getViewVector(float partialTick) {
        return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick));
    }

    public Vec3 getLookAngle() {
        return calculateViewVector(xRot, yRot);
    }

    /** The first block hit along the view, up to {@code range} blocks from the eyes (fluids are not hit). */
    public HitResult pick(double range, float partialTick, boolean includeFluids) {
        Vec3 from = getEyePosition(partialTick);
        Vec3 to = from.add(getViewVector(partialTick).scale(range));
        // includeFluids is ignored here, so fluids are never hit; the game clips against any fluid
        // when it is true.
        return level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.getX(), other.getY(), other.getZ());
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- size and box ---------------------------------------------------------------------

    public AABB getBoundingBox() {
        return bb;
    }

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public void refreshDimensions() {
        this.dimensions = getDimensions(pose);
        this.bb = dimensions.makeBoundingBox(getX(), getY(), getZ());
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
        refreshDimensions();
    }

    public float getBbWidth() {
        return dimensions.width();
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    public float maxUpStep() {
        return 0.0F;
    }

    // ---- ticking and movement ---------------------------------------------------------------

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        // Only tick counters and rider placement happen here; the game's baseTick also updates
        // water and fire state, portals, freezing and damage below the world.
        setOldPosAndRot();
        tickCount++;
        if (invulnerableTime > 0) invulnerableTime--;
        for (Entity passenger : List.copyOf(passengers)) {
            if (passenger.isRemoved()) removePassenger(passenger);
            else positionRider(passenger, Entity::setPos);
        }
    }

    /**
     * Moves by {@code motion}: vertical first, then x, then z, each stopped where the box touches a
     * block's collision box; on the ground and stopped sideways, it steps up to {@link #maxUpStep()}
     * (up, across, down onto what is there) when that takes it farther. Sets the collision and ground
     * flags and zeroes the stopped motion.
     */
    public void move(MoverType type, Vec3 motion) {
        if (noPhysics) {
            setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
            horizontalCollision = verticalCollision = false;
            return;
        }
        // Only block collision boxes stop movement in this stub; the game's move also collides
        // with collidable entities and the world border, and slows the entity in cobwebs and
        // similar blocks.
        AABB box = getBoundingBox();
        Vec3 d = collide(box, motion);
        if ((d.x != motion.x || d.z != motion.z) && maxUpStep() > 0 && (onGround || d.y != motion.y && motion.y < 0)) {
            Vec3 up = collide(box, new Vec3(motion.x, maxUpStep(), motion.z));
            up = up.add(0, collide(box.move(up.x, up.y, up.z), 1, -up.y), 0);
            if (up.horizontalDistanceSqr() > d.horizontalDistanceSqr()) d = up;
        }
        double dx = d.x, dy = d.y, dz = d.z;
        horizontalCollision = dx != motion.x || dz != motion.z;
        verticalCollision = dy != motion.y;
        onGround = verticalCollision && motion.y < 0;
        setPos(getX() + dx, getY() + dy, getZ() + dz);
        // Landing only clears fallDistance here and never calls causeFallDamage, which the game
        // does on hitting the ground.
        if (onGround) resetFallDistance();
        else if (dy < 0) fallDistance -= dy;
        if (horizontalCollision || verticalCollision) {
            setDeltaMovement(dx != motion.x ? 0 : deltaMovement.x, dy != motion.y ? 0 : deltaMovement.y,
                    dz != motion.z ? 0 : deltaMovement.z);
        }
    }

    /** How far the box can go by {@code motion}: vertical first, then x, then z. */
    private Vec3 collide(AABB box, Vec3 motion) {
        double dy = collide(box, 1, motion.y);
        double dx = collide(box.move(0, dy, 0), 0, motion.x);
        return new Vec3(dx, dy, collide(box.move(dx, dy, 0), 2, motion.z));
    }

    /** How far the box can go along {@code axis} (0 x, 1 y, 2 z) before it meets a block's collision box. */
    private double collide(AABB box, int axis, double d) {
        if (d == 0) return 0;
        AABB swept = box.expandTowards(axis == 0 ? d : 0, axis == 1 ? d : 0, axis == 2 ? d : 0);
        double[] lo = {box.minX, box.minY, box.minZ}, hi = {box.maxX, box.maxY, box.maxZ};
        for (int x = (int) Math.floor(swept.minX); x <= (int) Math.floor(swept.maxX - 1.0E-7); x++) {
            for (int y = (int) Math.floor(swept.minY); y <= (int) Math.floor(swept.maxY - 1.0E-7); y++) {
                for (int z = (int) Math.floor(swept.minZ); z <= (int) Math.floor(swept.maxZ - 1.0E-7); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = level.getBlockState(pos).getCollisionShape(level, pos);
                    if (shape.isEmpty()) continue;
                    AABB b = shape.bounds().move(x, y, z);
                    double[] blo = {b.minX, b.minY, b.minZ}, bhi = {b.maxX, b.maxY, b.maxZ};
                    boolean overlaps = true;
                    for (int i = 0; i < 3; i++) {
                        if (i != axis && (bhi[i] <= lo[i] + 1.0E-7 || blo[i] >= hi[i] - 1.0E-7)) overlaps = false;
                    }
                    if (!overlaps) continue;
                    if (d > 0 && blo[axis] >= hi[axis] - 1.0E-7) d = Math.min(d, Math.max(0, blo[axis] - hi[axis]));
                    else if (d < 0 && bhi[axis] <= lo[axis] + 1.0E-7) d = Math.max(d, Math.min(0, bhi[axis] - lo[axis]));
                }
            }
        }
        return d;
    }

    public boolean onGround() {
        return onGround;
    }

    public void resetFallDistance() {
        this.fallDistance = 0;
    }

    public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) {
        return false;
    }

    public boolean isInWater() {
        // Checks the fluid at the block position only; the game sets this each tick from any water
        // touching the whole box.
        return level.getFluidState(blockPosition).is(FluidTags.WATER);
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isPushedByFluid() {
        return true;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean canBeCollidedWith(@Nullable Entity other) {
        return false;
    }

    public boolean shouldRenderAtSqrDistance(double distance) {
        double size = (getBbWidth() * 2.0 + getBbHeight()) / 3.0 * 64.0;
        return distance < size * size;
    }

    // ---- flags ------------------------------------------------------------------------------

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        // Invisibility, like no-gravity, sneaking, sprinting and the custom name, is a plain field
        // here, so clients never see a change; the game keeps these in synced entity data.
        this.invisible = invisible;
    }

    public void setGlowingTag(boolean glowing) {
        this.glowing = glowing;
        byte flags = entityData.get(DATA_SHARED_FLAGS_ID);
        entityData.set(DATA_SHARED_FLAGS_ID, (byte) (glowing ? flags | 0x40 : flags & ~0x40));
    }

    /** The synced glow bit, all that a client knows of another entity's glow. */
    public boolean isCurrentlyGlowing() {
        return (entityData.get(DATA_SHARED_FLAGS_ID) & 0x40) != 0;
    }

    public boolean isSpectator() {
        return false;
    }

    /** No scoreboard teams in the stand-in: nobody is allied. */
    public boolean isAlliedTo(Entity other) {
        return false;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    /** Freezing is not modelled. */
    public boolean isFullyFrozen() {
        return false;
    }

    /** Fire is not modelled; nothing burns. */
    public void clearFire() {
    }

    // ---- damage -----------------------------------------------------------------------------

    public DamageSources damageSources() {
        return level.damageSources();
    }

    /** Invulnerable entities take only damage that bypasses invulnerability. */
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // The game also lets a creative player's damage through invulnerability and spares
        // fire-immune entities from fire damage; this stub checks neither.
        return isRemoved() || invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    /** Plain entities take no damage; living entities override this. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    /** Drops the stack as an item entity at the entity's position; null for an empty stack. */
    public @Nullable ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY(), getZ(), stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    // ---- removal ----------------------------------------------------------------------------

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        // Riding always ends here; in the game, this entity leaves its vehicle only for destroying
        // reasons such as KILLED or DISCARDED, and the level is notified of the removal, which
        // this stub does not do.
        if (removalReason == null) removalReason = reason;
        ejectPassengers();
        stopRiding();
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    /**
     * Has no destroy or save flags here, unlike the game's enum.
     */
    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION;

    }

    // ---- riding -----------------------------------------------------------------------------

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    public @Nullable Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public boolean hasPassenger(Entity entity) {
        return passengers.contains(entity);
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public @Nullable Entity getVehicle() {
        return vehicle;
    }

    public Entity getRootVehicle() {
        Entity e = this;
        while (e.vehicle != null) e = e.vehicle;
        return e;
    }

    public boolean isPassengerOfSameVehicle(Entity other) {
        return getRootVehicle() == other.getRootVehicle();
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    public boolean startRiding(Entity vehicle) {
        if (vehicle == this || vehicle.getRootVehicle() == this || !vehicle.canAddPassenger(this)) return false;
        stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.positionRider(this, Entity::setPos);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.removePassenger(this);
        }
    }

    protected void removePassenger(Entity passenger) {
        passengers.remove(passenger);
        if (passenger.vehicle == this) passenger.vehicle = null;
    }

    public void ejectPassengers() {
        for (Entity p : List.copyOf(passengers)) p.stopRiding();
    }

    public boolean shouldRiderSit() {
        return true;
    }

    protected void positionRider(Entity passenger, MoveFunction move) {
        move.accept(passenger, getX(), getY() + getBbHeight(), getZ());
    }

    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        return InteractionResult.PASS;
    }

    public boolean isClientAuthoritative() {
        return false;
    }

    protected boolean isLocalClientAuthoritative() {
        return false;
    }

    public @Nullable InterpolationHandler getInterpolation() {
        return null;
    }

    /** Commands run as this entity, at its position; players' feedback goes to their chat. */
    public CommandSourceStack createCommandSourceStack() {
        ServerLevel server = (ServerLevel) level;
        return new CommandSourceStack(server.getServer(), server, position(), this, getPermissionLevel(),
                message -> {
                    if (this instanceof Player p) p.sendSystemMessage(message);
                });
    }

    /** Permission level for commands run as this entity (0 = none; operators have more). */
    public int getPermissionLevel() {
        return 0;
    }

    // ---- seen by players, sounds ----------------------------------------------------------

    public void startSeenByPlayer(ServerPlayer player) {
    }

    public void stopSeenByPlayer(ServerPlayer player) {
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    /** Sounds do nothing in the stand-in. */
    public void playSound(SoundEvent sound, float volume, float pitch) {
    }
}
