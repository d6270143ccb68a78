package com.belrezo.hxhmod.combat;

import com.belrezo.hxhmod.energy.StaminaManager;
import com.belrezo.hxhmod.hunter.HunterManager;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;

public final class CombatEvents {

	/** Coste fijo por bloqueo (barra). */
	public static final float SHIELD_COST_BASE = 3f;
	/** Coste por punto de daño bloqueado. */
	public static final float SHIELD_COST_PER_DAMAGE = 1.2f;

	private CombatEvents() {}

	/** Dodge: esquiva el golpe por completo (no recibes daño). */
	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void onIncomingDamage(LivingIncomingDamageEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player) || !isPhysical(event.getSource())) {
			return;
		}
		if (player.isCreative() || StaminaManager.isExhausted(player)) {
			return;
		}
		double flee = HunterManager.flee(HunterManager.get(player));
		// nextDouble is in [0,1), so flee 0.25 dodges a quarter of hits and flee 1 or more dodges
		// every one.
		if (flee <= 0 || player.getRandom().nextDouble() >= flee) {
			return;
		}

		event.setCanceled(true);
		// The stamina cost of a dodge is fixed at 3, whatever the size of the hit.
		StaminaManager.spend(player, HunterManager.DODGE_STAMINA_COST);
		player.sendOverlayMessage(Component.translatable("message.hxhmod.dodge").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));
		ServerLevel level = player.level();
		level.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY() + 0.9, player.getZ(), 8, 0.3, 0.4, 0.3, 0.02);
		level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_ATTACK_NODAMAGE, SoundSource.PLAYERS, 1f, 1.4f);
	}

	/**
	 * Bloqueo: cada golpe bloqueado gasta barra según el daño frenado. Sin
	 * barra suficiente, el escudo no aguanta ese impacto y la barra se vacía.
	 */
	@SubscribeEvent
	public static void onShieldBlock(LivingShieldBlockEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player) || player.isCreative() || !event.getBlocked()) {
			return;
		}
		// Example: blocking 5 damage costs 3 + 5 × 1.2 = 9 stamina.
		float cost = SHIELD_COST_BASE + event.getBlockedDamage() * SHIELD_COST_PER_DAMAGE;
		if (StaminaManager.get(player).current() < cost) {
			// With too little stamina the hit goes through unblocked, and whatever stamina remains
			// is spent, leaving the bar empty.
			event.setBlocked(false);
			StaminaManager.spend(player, StaminaManager.get(player).current());
			player.sendOverlayMessage(Component.translatable("message.hxhmod.shield_exhausted").withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
			return;
		}
		StaminaManager.spend(player, cost);
	}

	/**
	 * Golpe físico: proyectil, o cuerpo a cuerpo de una entidad viva que ataca
	 * directamente. Explosiones, fuego, magia y daño que ignora la
	 * invulnerabilidad no cuentan.
	 */
	public static boolean isPhysical(DamageSource source) {
		// Exclusions are checked first, so an explosive or burning projectile does not count as
		// physical.
		if (source.is(DamageTypeTags.IS_EXPLOSION) || source.is(DamageTypeTags.IS_FIRE) || source.is(DamageTypeTags.WITCH_RESISTANT_TO) || source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
			return false;
		}
		if (source.is(DamageTypeTags.IS_PROJECTILE)) return true;
		// Melee counts only when the living attacker hits directly. Damage with no causing entity
		// fails, because null is not a LivingEntity.
		return source.getDirectEntity() instanceof LivingEntity && source.getDirectEntity() == source.getEntity();
	}
}
