/*
 * Defines an invulnerable, non-pickable entity with no block collision that follows one player.
 * Its synced data carries the owner's entity id, a rank tier, the last strike's kind, arm and
 * tick, and a beam target with an aim point. Each tick it copies the owning player's position and
 * rotation on both sides. On the server it then discards itself unless the player found by the
 * stored UUID is alive, is in the same level and has NeteroAbilities active. setup must run before
 * the first server tick, or the null owner causes an immediate discard.
 */
package com.belrezo.hxhmod.entity;

import com.belrezo.hxhmod.hatsu.NeteroAbilities;

import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Kannon figure bound to its owner: it follows the owner's position and rotation every tick and is
 * discarded on the server once the owner is gone, dead, in another level, or no longer has the ability active.
 * Its size depends on the synced rank tier.
 */
public class KannonEntity extends Entity {
	/**
	 * Network entity id of the owner, which both sides use to find the entity to follow; the
	 * separate UUID field drives the server-side validity check.
	 */
	private static final EntityDataAccessor<Integer> OWNER_ID = SynchedEntityData.defineId(KannonEntity.class, EntityDataSerializers.INT);
	/**
	 * The owner's rank tier (1-3), synced so every client sizes the entity identically.
	 */
	private static final EntityDataAccessor<Integer> RANK = SynchedEntityData.defineId(KannonEntity.class, EntityDataSerializers.INT);
	/**
	 * Arm index set by the last strike call; it defaults to PALM (0).
	 */
	private static final EntityDataAccessor<Integer> STRIKE_ARM = SynchedEntityData.defineId(KannonEntity.class, EntityDataSerializers.INT);
	/**
	 * {@link Entity#tickCount} at the moment of the last strike.
	 */
	private static final EntityDataAccessor<Integer> STRIKE_TICK = SynchedEntityData.defineId(KannonEntity.class, EntityDataSerializers.INT);
	/**
	 * Which strike kind constant the last strike used; the one-argument strike stores PALM.
	 */
	private static final EntityDataAccessor<Integer> STRIKE_KIND = SynchedEntityData.defineId(KannonEntity.class, EntityDataSerializers.INT);
	/**
	 * Entity id of the beam target; -1 = none.
	 */
	private static final EntityDataAccessor<Integer> BEAM_TARGET = SynchedEntityData.defineId(KannonEntity.class, EntityDataSerializers.INT);
	/**
	 * Beam aim point; a Y of -10000 is the no-point sentinel.
	 */
	private static final EntityDataAccessor<Float> BEAM_X = SynchedEntityData.defineId(KannonEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Float> BEAM_Y = SynchedEntityData.defineId(KannonEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Float> BEAM_Z = SynchedEntityData.defineId(KannonEntity.class, EntityDataSerializers.FLOAT);
	/**
	 * Strike kinds stored in STRIKE_KIND; PALM also serves as the default arm value.
	 */
	public static final int PALM = 0;
	public static final int FIRST = 1;
	public static final int THIRD = 2;
	public static final int NINETY_NINE = 3;
	public static final int ZERO = 4;
	/** Height, eye height and width per rank tier. */
	private static final float[] HEIGHT = {2.6f, 4.2f, 10.7f};
	/**
	 * All three tables are indexed by rank minus one, so rank 2 gives a box 2.2 wide and 4.2 tall
	 * with the eye at 3.75.
	 */
	private static final float[] EYE = {2.25f, 3.75f, 7.9f};
	private static final float[] WIDTH = {1.2f, 2.2f, 4.5f};
	/**
	 * Owner identity that is neither synced nor saved, so it is null on clients and after a
	 * reload, and tick then discards the entity.
	 */
	private @Nullable UUID owner;

	public KannonEntity(EntityType<? extends KannonEntity> type, Level level) {
		super(type, level);
		this.noPhysics = true;
	}

	/**
	 * Binds the entity to its owner and sizes it by the clamped rank.
	 */
	public void setup(Player player, int rank) {
		this.owner = player.getUUID();
		this.entityData.set(OWNER_ID, player.getId());
		// The clamp keeps the rank inside the three-entry size tables, so 0 becomes 1 and 5
		// becomes 3.
		this.entityData.set(RANK, Math.max(1, Math.min(3, rank)));
		// Rebuilds the bounding box on the server now; clients do the same in onSyncedDataUpdated
		// when RANK arrives.
		this.refreshDimensions();
	}

	public @Nullable UUID ownerUuid() {
		return this.owner;
	}

	public int ownerId() {
		return this.entityData.get(OWNER_ID);
	}

	public int rank() {
		return this.entityData.get(RANK);
	}

	public int strikeArm() {
		return this.entityData.get(STRIKE_ARM);
	}

	/** {@link Entity#tickCount} of the most recent strike — see {@link #STRIKE_TICK}. */
	public int strikeTick() {
		return this.entityData.get(STRIKE_TICK);
	}

	/** The beam's target entity id, -1 = none. */
	public int beamTarget() {
		return this.entityData.get(BEAM_TARGET);
	}

	public void setBeamTarget(final int entityId) {
		this.entityData.set(BEAM_TARGET, entityId);
	}

	/**
	 * Writes the target id and the aim point together, narrowing the point to floats; any Y above
	 * -9000 makes hasBeamPos true.
	 */
	public void setBeam(final int entityId, final Vec3 point) {
		this.entityData.set(BEAM_TARGET, entityId);
		this.entityData.set(BEAM_X, (float) point.x);
		this.entityData.set(BEAM_Y, (float) point.y);
		this.entityData.set(BEAM_Z, (float) point.z);
	}

	public void clearBeam() {
		// Resets only the target and Y; X and Z keep stale values, which are ignored while Y holds
		// the sentinel.
		this.entityData.set(BEAM_TARGET, -1);
		this.entityData.set(BEAM_Y, -10_000f);
	}

	public boolean hasBeamPos() {
		// Any Y at or below -9000 counts as no point, which covers the -10000 sentinel without an
		// exact float comparison.
		return this.entityData.get(BEAM_Y) > -9_000f;
	}

	public float beamX() {
		return this.entityData.get(BEAM_X);
	}

	public float beamY() {
		return this.entityData.get(BEAM_Y);
	}

	public float beamZ() {
		return this.entityData.get(BEAM_Z);
	}

	public int strikeKind() {
		return this.entityData.get(STRIKE_KIND);
	}

	/**
	 * Starts a strike with the given arm and stamps the current tick.
	 */
	public void strike(final int arm) {
		strike(PALM, arm);
	}

	public void strike(final int kind, final int arm) {
		this.entityData.set(STRIKE_KIND, kind);
		this.entityData.set(STRIKE_ARM, arm);
		// Readers can take the strike's age as the current tickCount minus this value; the -100
		// default keeps a never-struck entity at least 100 ticks old.
		this.entityData.set(STRIKE_TICK, this.tickCount);
	}

	/** Eye height for the given rank, clamped to 1-3. */
	public static float eyeHeight(final int rank) {
		// Takes a rank instead of reading RANK, so it works without an instance; rank 7 clamps to
		// 3 and returns 7.9.
		return EYE[Math.max(1, Math.min(3, rank)) - 1];
	}

	@Override
	public EntityDimensions getDimensions(final Pose pose) {
		// Clamps the synced value again before indexing, so an out-of-range rank picks the nearest
		// tier instead of throwing.
		final int stage = Math.max(1, Math.min(3, rank())) - 1;
		return EntityDimensions.fixed(WIDTH[stage], HEIGHT[stage]).withEyeHeight(EYE[stage]);
	}

	@Override
	public void onSyncedDataUpdated(final EntityDataAccessor<?> key) {
		super.onSyncedDataUpdated(key);
		// Only a rank change alters the size, so other keys skip the bounding-box rebuild.
		if (RANK.equals(key)) {
			this.refreshDimensions();
		}
	}

	@Override
	public void tick() {
		super.tick();
		// Looks up the owner by the synced entity id, which clients also have; if the owner is not
		// loaded or is not a player, the entity keeps its last pose.
		final Entity owning = this.level().getEntity(this.ownerId());
		if (owning instanceof Player player) {
			this.setPos(player.getX(), player.getY(), player.getZ());
			this.setYRot(player.getYRot());
			this.setXRot(player.getXRot());
		}
		if (this.level().isClientSide()) {
			return;
		}
		// A null owner UUID, as after a reload, yields null and leads straight to a discard.
		final ServerPlayer serverOwner = this.owner == null ? null : (ServerPlayer) this.level().getPlayerByUUID(this.owner);
		if (serverOwner == null
				|| !serverOwner.isAlive()
				|| serverOwner.level() != this.level()
				|| !NeteroAbilities.active(serverOwner)) {
			this.discard();
		}
	}

	@Override
	public float getViewYRot(final float partialTick) {
		final Entity owning = this.level().getEntity(this.ownerId());
		// Takes the interpolated view rotation from the owner so the figure turns with them
		// between ticks; with no loaded owner it falls back to its own copied rotation.
		return owning != null ? owning.getViewYRot(partialTick) : super.getViewYRot(partialTick);
	}

	@Override
	public float getViewXRot(final float partialTick) {
		final Entity owning = this.level().getEntity(this.ownerId());
		return owning != null ? owning.getViewXRot(partialTick) : super.getViewXRot(partialTick);
	}

	@Override
	protected void defineSynchedData(final SynchedEntityData.Builder builder) {
		// These defaults mean no owner (-1), the smallest tier, a palm strike long past, and no
		// beam target or point.
		builder.define(OWNER_ID, -1);
		builder.define(RANK, 1);
		builder.define(STRIKE_ARM, PALM);
		builder.define(STRIKE_TICK, -100);
		builder.define(STRIKE_KIND, PALM);
		builder.define(BEAM_TARGET, -1);
		builder.define(BEAM_X, 0f);
		builder.define(BEAM_Y, -10_000f);
		builder.define(BEAM_Z, 0f);
	}

	@Override
	public boolean hurtServer(final ServerLevel level, final DamageSource source, final float amount) {
		// Rejects every hit on the server, so damage never removes the figure.
		return false;
	}

	@Override
	public boolean isPickable() {
		return false;
	}

	@Override
	public boolean shouldRenderAtSqrDistance(final double distanceSquared) {
		// 16384 is 128 squared, so the figure renders within 128 blocks whatever its size.
		return distanceSquared < 16384.0;
	}

	/**
	 * Nothing is persisted, which is why the owner UUID is lost across a reload.
	 */
	@Override
	protected void readAdditionalSaveData(final ValueInput input) {
	}

	@Override
	protected void addAdditionalSaveData(final ValueOutput output) {
	}
}
