package com.belrezo.hxhmod.combat;

import com.belrezo.hxhmod.entity.Foxbear;
import com.belrezo.hxhmod.entity.LakeMaster;
import com.belrezo.hxhmod.hunter.HunterData;
import com.belrezo.hxhmod.hunter.HunterManager;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Cálculo de equilibrio jugador-vs-boss: lee createAttributes() de cada jefe
 * y tu armadura, dureza, daño, velocidad de ataque y esquiva reales.
 *
 * Modelo: defensa combinada armor+toughness → reducción de armadura;
 * dodge = prob. flee. Se compara el tiempo en morir con el tiempo en matar.
 */
public final class BalanceCalc {

	private BalanceCalc() {}

	/** Objetivo de ratio aguantar/matar peleando de frente. */
	public static final double TARGET_R_FRONT = 0.7;
	/** Objetivo de ratio aguantar/matar usando habilidades. */
	public static final double TARGET_R_SKILL = 1.5;

	/**
	 * Foto de los números relevantes de un jefe.
	 * <ul>
	 *   <li>hp / armor / toughness / damage: del AttributeSupplier o fijos.</li>
	 *   <li>swipesPerSec: golpes básicos por segundo.</li>
	 *   <li>special*: intervalo y multiplicador del ataque especial; slam cada slamEvery s (0 = sin slam).</li>
	 * </ul>
	 */
	public record Boss(String key, int recommendedLevel, double hp, double armor, double toughness, double damage, double swipesPerSec, double specialEvery, double specialMult, double slamEvery) {}

	/** Foxbear: hp/armor/toughness/damage leídos del suplidor del jefe. */
	public static Boss foxbear() {
		AttributeSupplier attrs = Foxbear.createAttributes().build();
		// Argument order follows the record: 0.8 swipes per second, a ×1.6 special every 10 s and
		// a slam every 9 s.
		return new Boss("entity.hxhmod.foxbear", 8, attrs.getValue(Attributes.MAX_HEALTH), attrs.getValue(Attributes.ARMOR), attrs.getValue(Attributes.ARMOR_TOUGHNESS), attrs.getValue(Attributes.ATTACK_DAMAGE), 0.8, 10.0, 1.6, 9.0);
	}

	/** Lake Master: hp fijo 200; armadura fija 8. */
	public static Boss lakeMaster() {
		AttributeSupplier attrs = LakeMaster.createAttributes().build();
		// Swipe rate is 11/25 = 0.44 per second, and slamEvery 0 turns the slam term off in
		// report.
		return new Boss("entity.hxhmod.lake_master", 13, LakeMaster.CAUGHT_HEALTH, 8.0, attrs.getValue(Attributes.ARMOR_TOUGHNESS), attrs.getValue(Attributes.ATTACK_DAMAGE), 11.0 / 25, 4.5, 0.7, 0.0);
	}

	/** Reducción de armadura efectiva; no depende del daño del golpe. */
	static double armorReduction(double armor, double toughness, double dmg) {
		// Example: armor 8 plus toughness 2 gives defense 10, so 10/(10+20) ≈ 0.33 of the hit is
		// removed.
		return Defense.reduction(armor + toughness);
	}

	public static void report(ServerPlayer player, Boss boss) {
		HunterData d = HunterManager.get(player);
		double hp = player.getMaxHealth();
		double armor = player.getArmorValue();
		double tough = player.getAttributeValue(Attributes.ARMOR_TOUGHNESS);
		double shield = 0; // reducción adicional no modelada
		double flee = HunterManager.flee(d);
		double dmg = player.getAttributeValue(Attributes.ATTACK_DAMAGE);
		// Velocidad de ataque limitada a 4 golpes por segundo.
		double aps = Math.min(player.getAttributeValue(Attributes.ATTACK_SPEED), 4.0);

		// Example: 10 damage into defense 10 gives 10 × 0.67 × 1.10 ≈ 7.3 per hit.
		double myHit = dmg * (1 - armorReduction(boss.armor(), boss.toughness(), dmg)) * 1.10; // ×1.10 bonificación media

		// Daño que te entra por golpe, con armadura.
		double swipeTaken = boss.damage() * (1 - armorReduction(armor, tough, boss.damage())) * (1 - shield);
		double specialTaken = boss.damage() * boss.specialMult() * (1 - armorReduction(armor, tough, boss.damage() * boss.specialMult())) * (1 - shield);

		// Fracción de golpes que no se esquivan. En skill entra menos DPS
		// (0.45 swipes vs 1; 0.25 special vs 0.8).
		double passThrough = 1.0 - flee;

		double killFront = boss.hp() / (myHit * aps);
		double killSkill = boss.hp() / (myHit * aps * 0.7); // ×0.7: menos golpes básicos entre habilidades
		// A slam counts as one extra swipe spread over its interval. The check keeps slamEvery 0
		// from dividing by zero.
		double slamAvg = boss.slamEvery() > 0 ? swipeTaken / boss.slamEvery() : 0;
		double dpsFront = (swipeTaken * boss.swipesPerSec() + specialTaken / boss.specialEvery() * 0.8 + slamAvg) * passThrough;
		double dpsSkill = (swipeTaken * boss.swipesPerSec() * 0.45 + specialTaken / boss.specialEvery() * 0.25 + slamAvg * 0.3) * passThrough;
		// With flee at 1 the incoming DPS is 0, and survival time becomes Infinity, which format
		// prints as is.
		double dieFront = hp / dpsFront;
		double dieSkill = hp / dpsSkill;

		// A ratio above 1 means the player outlasts the boss.
		double rFront = dieFront / killFront;
		double rSkill = dieSkill / killSkill;

		player.sendSystemMessage(Component.translatable("command.hxhmod.balance.title", Component.translatable(boss.key()), boss.recommendedLevel()).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
		player.sendSystemMessage(Component.translatable("command.hxhmod.balance.you", d.level(), format(hp), format(armor), format(shield * 100), format(flee * 100), format(dmg), format(aps)).withStyle(ChatFormatting.GRAY));
		// The cast turns an infinite hit count from zero damage per hit into Integer.MAX_VALUE.
		player.sendSystemMessage(Component.translatable("command.hxhmod.balance.hits", format(myHit), (int) Math.ceil(boss.hp() / myHit), format(swipeTaken), format(specialTaken)).withStyle(ChatFormatting.GRAY));
		player.sendSystemMessage(line("command.hxhmod.balance.front", killFront, dieFront, rFront, TARGET_R_FRONT));
		player.sendSystemMessage(line("command.hxhmod.balance.skill", killSkill, dieSkill, rSkill, TARGET_R_SKILL));
	}

	/**
	 * The colour thresholds are fixed at 1 and 1.3, so the target is only shown beside the ratio
	 * and never used to colour it.
	 */
	private static MutableComponent line(String key, double kill, double die, double r, double target) {
		ChatFormatting c = r < 1.0 ? ChatFormatting.RED : r < 1.3 ? ChatFormatting.YELLOW : ChatFormatting.GREEN;
		return Component.translatable(key, format(kill), format(die), Component.literal(format(r)).withStyle(c, ChatFormatting.BOLD), format(target));
	}

	/** Formato fijo: un decimal con coma decimal. */
	private static String format(double v) {
		// Formatting with Locale.ROOT first guarantees a dot to replace, whatever the server
		// locale; 2.46 prints as "2,5".
		return String.format(Locale.ROOT, "%.1f", v).replace('.', ',');
	}
}
