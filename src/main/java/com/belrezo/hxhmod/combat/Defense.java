package com.belrezo.hxhmod.combat;

import com.belrezo.hxhmod.nen.NenManager;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Defensa dentro de LivingIncomingDamageEvent: sustituye la reducción de
 * armadura.
 *
 * Fórmula: defensa = armor + toughness; reducción = D/(D+K) (K = 20).
 */
public final class Defense {

	/** Constante de mitigación: más alto ⇒ la armadura vale menos. */
	public static final double K = 20.0;

	private Defense() {}

	/** Defensa efectiva (armor + toughness − perforación). */
	public static double defense(LivingEntity entity) {
		return Math.max(0, entity.getArmorValue() + entity.getAttributeValue(Attributes.ARMOR_TOUGHNESS) - piercing(entity));
	}

	/** Perforación sobre el objetivo; de momento siempre 0. */
	public static double piercing(LivingEntity target) {
		return 0.0;
	}

	/** Fracción de daño que se reduce. */
	public static double reduction(double defense) {
		// Example: defense 20 gives 20/40 = 0.5 and defense 60 gives 0.75. The result approaches 1
		// but never reaches it.
		return defense <= 0 ? 0 : defense / (defense + K);
	}

	@SubscribeEvent
	public static void onIncoming(LivingIncomingDamageEvent event) {
		LivingEntity entity = event.getEntity();
		DamageSource source = event.getSource();
		if (source.is(DamageTypeTags.BYPASSES_ARMOR)) {
			return;
		}

		// Pierce is taken once when the event fires, and the lambda reuses that value.
		float pierce = NenManager.takePierce(entity);
		// Returns the amount removed, from the damage still left. Ignoring vanillaReduction
		// replaces the normal armor formula.
		event.addReductionModifier(DamageContainer.Reduction.ARMOR, (container, vanillaReduction) -> (float) (container.getNewDamage() * reduction(Math.max(0, defense(entity) - pierce))));
	}
}
