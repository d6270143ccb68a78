/*
 * A rideable board whose server-side movement and click handling are delegated to
 * SkateboardManager, while clients only replay server positions through a three-step interpolation
 * handler. Both authority checks return false, so even a riding player's client never drives the
 * board's position. It carries one player at a time, placed 0.25 above its origin without the
 * sitting pose, and drops the skateboard item when broken.
 */
package com.belrezo.hxhmod.entity;

import com.belrezo.hxhmod.item.SkateboardManager;
import com.belrezo.hxhmod.registry.ModItems;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.VehicleEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class KilluaSkateboard extends VehicleEntity {
	/**
	 * Smooths between server position updates over three steps; tick advances it only on clients.
	 */
	private final InterpolationHandler interpolation = new InterpolationHandler(this, 3);

	@Override
	public float maxUpStep() {
		// Lets the board climb steps up to 0.6 blocks high without jumping.
		return 0.6f;
	}

	public KilluaSkateboard(final EntityType<? extends KilluaSkateboard> type, final Level level) {
		super(type, level);
		// Stops blocks from being placed into the board's space.
		this.blocksBuilding = true;
	}

	@Override
	public void tick() {
		super.tick();
		if (this.level().isClientSide()) {
			this.interpolation.interpolate();
		} else {
			// All server-side movement and state changes come from SkateboardManager.
			SkateboardManager.tick(this);
		}
	}

	@Override
	public InteractionResult interact(final Player player, final InteractionHand hand, final Vec3 location) {
		// Passes only the board and the player along; the hand and the click location are ignored.
		return SkateboardManager.interact(this, player);
	}

	@Override
	public boolean isPickable() {
		return this.isAlive();
	}

	@Override
	public boolean canBeCollidedWith(final Entity other) {
		// A null other allows collision; otherwise a rider does not collide with a vehicle it
		// shares with the board.
		return this.isAlive() && (other == null || !this.isPassengerOfSameVehicle(other));
	}

	@Override
	public boolean shouldRiderSit() {
		return false;
	}

	@Override
	public InterpolationHandler getInterpolation() {
		return this.interpolation;
	}

	@Override
	protected Item getDropItem() {
		return ModItems.KILLUA_SKATEBOARD.get();
	}

	@Override
	protected boolean canAddPassenger(final Entity passenger) {
		// Accepts only players, and only while the board is empty, so a second rider is refused.
		return passenger instanceof Player && this.getPassengers().isEmpty();
	}

	/**
	 * The server always owns the board's movement, even with a player riding it.
	 */
	@Override
	public boolean isClientAuthoritative() {
		return false;
	}

	@Override
	protected boolean isLocalClientAuthoritative() {
		return false;
	}

	@Override
	protected void positionRider(final Entity passenger, final Entity.MoveFunction move) {
		if (this.hasPassenger(passenger)) {
			// Places the rider 0.25 above the board's origin; since shouldRiderSit is false, the
			// rider stands.
			move.accept(passenger, this.getX(), this.getY() + 0.25, this.getZ());
		}
	}

	@Override
	protected void readAdditionalSaveData(final ValueInput input) {
	}

	@Override
	protected void addAdditionalSaveData(final ValueOutput output) {
	}
}
