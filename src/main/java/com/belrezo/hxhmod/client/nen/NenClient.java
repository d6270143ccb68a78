package com.belrezo.hxhmod.client.nen;

import com.belrezo.hxhmod.client.ModKeys;
import com.belrezo.hxhmod.client.hatsu.GonClient;
import com.belrezo.hxhmod.client.hatsu.KilluaClient;
import com.belrezo.hxhmod.client.hatsu.NeteroClient;
import com.belrezo.hxhmod.hatsu.GonAbilities;
import com.belrezo.hxhmod.hatsu.KilluaAbilities;
import com.belrezo.hxhmod.hatsu.NeteroAbilities;
import com.belrezo.hxhmod.hunter.HunterData;
import com.belrezo.hxhmod.hunter.HunterManager;
import com.belrezo.hxhmod.nen.CharacterSkill;
import com.belrezo.hxhmod.nen.NenData;
import com.belrezo.hxhmod.nen.NenManager;
import com.belrezo.hxhmod.nen.NenSkill;
import com.belrezo.hxhmod.network.ModNetwork;
import com.belrezo.hxhmod.registry.ModAttachments;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * Client side of the Nen system: data accessor, key handling, aura particles, sense outlines, and
 * glowing-entity lifecycle. Particles are a cheap approximation of Nen flowing through the body.
 */
@EventBusSubscriber(modid = "hxhmod", value = Dist.CLIENT)
public final class NenClient {

	/**
	 * Holds only static helpers and event handlers; it is never instantiated.
	 */
	private NenClient() {}

	public static NenData data(Player p) {
		return p.getData(ModAttachments.NEN);
	}

	@SubscribeEvent
	static void onAddLayers(EntityRenderersEvent.AddLayers event) {
		for (PlayerModelType skin : event.getSkins()) {
			AvatarRenderer<AbstractClientPlayer> renderer = event.getPlayerRenderer(skin);
			if (renderer != null) {
				// The slim flag is passed so the aura layer can match the narrower arm model.
				renderer.addLayer(new AuraLayer(renderer, skin == PlayerModelType.SLIM));
			}
		}
	}

	@SubscribeEvent
	static void onRenderLiving(RenderLivingEvent.Pre<?, ?, ?> event) {
		if (!(event.getRenderState() instanceof AvatarRenderState s)) return;
		ClientLevel level = Minecraft.getInstance().level;
		if (level == null) return;
		// The render state only carries an entity id, so the player is looked up again, and only
		// meditating players are posed as seated.
		if (!(level.getEntity(s.id) instanceof Player p) || !data(p).meditating()) return;

		// Sitting pose, then drop the model most of a block so it reads as seated.
		s.isPassenger = true;
		s.isCrouching = false;
		s.walkAnimationSpeed = 0f;
		event.getPoseStack().translate(0, -0.62, 0);
	}

	@SubscribeEvent
	static void onTick(ClientTickEvent.Post event) {
		Minecraft mc = Minecraft.getInstance();
		LocalPlayer me = mc.player;
		ClientLevel level = mc.level;
		// With no player or level, the tracked glowing set is emptied so a later world never
		// touches entities from the old one.
		if (me == null || level == null) {
			GLOWING.clear();
			return;
		}

		// Keybinds (consumed regardless of pause state, but ignored while a screen is open).
		while (ModKeys.MEDITATE.consumeClick()) {
			// The loop still drains the click, so presses made while a screen is open are dropped
			// rather than queued.
			if (mc.gui.screen() != null) continue;
			// Direct ability bind for the character actives; otherwise the key meditates.
			if ("netero".equals(HunterManager.get(me).character())
					&& NeteroAbilities.has(me, CharacterSkill.SHINGEN_STEP)
					&& (NeteroAbilities.active(me)
							|| !me.isShiftKeyDown() && !NenClient.data(me).meditating())) {
				NeteroClient.useShingenStep();
			} else if (GonAbilities.isGon(me)
					&& NenManager.charRank(me, CharacterSkill.WILD_INSTINCT) >= 1
					&& !NenClient.data(me).meditating()
					// Crouching while looking steeply down falls through to meditation.
					&& (!me.isShiftKeyDown() || me.getXRot() < 65)) {
				GonClient.useWildOrFlagstone(me, me.isShiftKeyDown());
			} else if (KilluaAbilities.rank(me, CharacterSkill.RHYTHM_ECHO) >= 1
					&& !NenClient.data(me).meditating()
					// Crouching while looking steeply down falls through to meditation.
					&& (!me.isShiftKeyDown() || me.getXRot() < 65)) {
				KilluaClient.useAssassinArts(me, me.isShiftKeyDown());
			} else if (me.isShiftKeyDown() || NenClient.data(me).meditating()) {
				ClientPacketDistributor.sendToServer(ModNetwork.Meditate.INSTANCE);
			}
		}
		while (ModKeys.NEN_WHEEL.consumeClick()) {
			if (mc.gui.screen() == null && HunterManager.get(me).nenAwakened()) {
				mc.gui.setScreen(new NenWheelScreen());
			}
		}

		// Keys are handled first so presses are still drained; particles and senses freeze while
		// paused.
		if (mc.isPaused()) return;

		for (Player p : level.players()) {
			// Compares squared distance, so the cutoff is 64 blocks (4096 squared).
			if (p.distanceToSqr(me) > 64 * 64 || p.isSpectator()) continue;
			spawnParticles(level, p, data(p), p == me && mc.options.getCameraType().isFirstPerson());
		}

		senses(me, level);
	}

	private static void spawnParticles(ClientLevel level, Player p, NenData d, boolean firstPerson) {
		// Meditation motes are drawn even when no technique is active.
		if (d.meditating() && d.auraColor() != 0 && p.tickCount % 6 == 0) {
			RandomSource rr = level.getRandom();
			double a = rr.nextDouble() * Math.PI * 2;
			level.addParticle(new DustParticleOptions(lighten(d.color()), 0.5f),
					p.getX() + Math.cos(a) * 0.6, p.getY() + 0.1, p.getZ() + Math.sin(a) * 0.6,
					0, 0.04, 0);
		}
		// Everything after this needs an active technique or a primed Ko.
		if (d.active().isEmpty() && !d.koPrimed()) return;
		if (p.isInvisible()) return;
		int c = d.color();
		RandomSource r = level.getRandom();
		int t = p.tickCount;
		double w = p.getBbWidth(), h = p.getBbHeight();
		boolean ken = d.isActive(NenSkill.KEN);

		// The body-wide layers are drawn around the model only when seen in third person.
		if (!firstPerson) {
			if (d.isActive(NenSkill.REN) || ken) {
				if (t % 3 == 0) body(level, p, r, lighten(c), 0.45f, w * 0.9, h * 1.05, 0.05, 1);
			}

			if (d.isActive(NenSkill.GYO_EYES) && t % 4 == 0) {
				var eye = p.getEyePosition().add(p.getViewVector(1f).scale(0.3));
				level.addParticle(new DustParticleOptions(lighten(c), 0.35f),
						eye.x, eye.y + 0.05, eye.z, 0, 0, 0);
			}

			// Ryu: a spiral of motes climbing the body.
			if (d.isActive(NenSkill.RYU) && (ken || d.isActive(NenSkill.REN)) && t % 8 == 0) {
				// The spiral's angle advances 0.4 rad per tick, so 3.2 rad between draws every 8
				// ticks. The six motes sit at 0/6 to 5/6 of the height, each 0.9 rad further
				// round.
				double a = t * 0.4;
				for (int i = 0; i < 6; i++) {
					double yy = h * i / 6.0;
					double aa = a + i * 0.9;
					level.addParticle(new DustParticleOptions(lighten(c), 0.6f),
							p.getX() + Math.cos(aa) * w * 0.8,
							p.getY() + yy,
							p.getZ() + Math.sin(aa) * w * 0.8,
							0, 0, 0);
				}
			}
		}

		// A squared horizontal speed above 0.002 is about 0.045 blocks per tick, so standing still
		// leaves no trail.
		if (d.isActive(NenSkill.GYO_LEGS) && t % 2 == 0 && p.getDeltaMovement().horizontalDistanceSqr() > 0.002) {
			// Twice the reversed horizontal motion makes the trail stream away behind the player.
			var back = p.getDeltaMovement().multiply(-2, 0, -2);
			level.addParticle(new DustParticleOptions(c, 0.6f),
					p.getX() + (r.nextDouble() - 0.5) * w, p.getY() + 0.1,
					p.getZ() + (r.nextDouble() - 0.5) * w, back.x, 0.01, back.z);
		}

		if (d.isActive(NenSkill.SHU)) {
			// Shu only shows when something is held in the main hand.
			if (t % 3 == 0 && !p.getMainHandItem().isEmpty()) {
				var hand = hand(p, firstPerson);
				level.addParticle(new DustParticleOptions(c, 0.5f),
						hand.x + (r.nextDouble() - 0.5) * 0.3,
						hand.y + r.nextDouble() * 0.4,
						hand.z + (r.nextDouble() - 0.5) * 0.3,
						0, 0.01, 0);
			}
		}

		// Ko primed: dense motes gathered around the hand.
		if (d.koPrimed()) {
			var hand = hand(p, firstPerson);
			for (int i = 0; i < 2; i++) {
				level.addParticle(new DustParticleOptions(lighten(c), 1f),
						hand.x + (r.nextDouble() - 0.5) * 0.25,
						hand.y + (r.nextDouble() - 0.5) * 0.25,
						hand.z + (r.nextDouble() - 0.5) * 0.25,
						0, 0.02, 0);
			}
		}

		if (d.isActive(NenSkill.EN) && t % 30 == 0) {
			// The local player's ring uses the full hunter stats; other players are estimated
			// from their En mastery alone. A larger ring gets more particles.
			float radius = p == Minecraft.getInstance().player
					? NenManager.enRadius(HunterManager.get(p), d.mastery(NenSkill.EN))
					: NenSkill.lerp(d.mastery(NenSkill.EN), 8f, 16f);
			// Ring density is about 3 particles per block of radius, clamped to 24..72. Radius 8
			// gives 24 and radius 16 gives 48.
			int n = Mth.clamp(Math.round(radius * 3f), 24, 72);
			for (int i = 0; i < n; i++) {
				double a = Math.PI * 2 * i / n;
				level.addParticle(new DustParticleOptions(c, 0.7f),
						p.getX() + Math.cos(a) * radius, p.getY() + 0.15, p.getZ() + Math.sin(a) * radius,
						0, 0.01, 0);
			}
		}
	}

	/**
	 * Spawns n particles on a ring of radius rad at random angles and random heights up to h, each
	 * rising at vy.
	 */
	private static void body(ClientLevel level, Player p, RandomSource r, int c, float scale,
			double rad, double h, double vy, int n) {
		for (int i = 0; i < n; i++) {
			double a = r.nextDouble() * Math.PI * 2;
			level.addParticle(new DustParticleOptions(c, scale),
					p.getX() + Math.cos(a) * rad, p.getY() + r.nextDouble() * h,
					p.getZ() + Math.sin(a) * rad, 0, vy, 0);
		}
	}

	/** Where aura should gather on this player's view: the hand, by perspective mode. */
	private static Vec3 hand(Player p, boolean firstPerson) {
		// First person follows the head yaw; third person follows the body yaw that the arm model
		// turns with.
		float yaw = (firstPerson ? p.getYRot() : p.yBodyRot) * Mth.DEG_TO_RAD;
		// A left main arm mirrors the sideways offset.
		double side = p.getMainArm() == HumanoidArm.RIGHT ? 1 : -1;
		double fwd = firstPerson ? 0.6 : 0.35;
		double right = firstPerson ? 0.35 : 0.38;
		double down = firstPerson ? 0.45 : 0.75;
		return p.getEyePosition().add(
				-Math.cos(yaw) * right * side - Math.sin(yaw) * fwd,
				-down,
				-Math.sin(yaw) * right * side + Math.cos(yaw) * fwd);
	}

	/** Roughly halve the distance to white. */
	static int lighten(int rgb) {
		// Alpha bits are masked off and never returned. Integer halving rounds down, so 0x204080
		// becomes 0x8F9FBF.
		int r = rgb >> 16 & 0xff, g = rgb >> 8 & 0xff, b = rgb & 0xff;
		r += (255 - r) / 2;
		g += (255 - g) / 2;
		b += (255 - b) / 2;
		return r << 16 | g << 8 | b;
	}

	/**
	 * Entities this class flagged last tick, kept so their flag can be cleared once they leave
	 * every sense range.
	 */
	private static final Set<Entity> GLOWING = new HashSet<>();
	/** Yaw offset (degrees) to place an angled "ambush behind you" warning, or NaN when none. */
	public static float backWarning = Float.NaN;

	/**
	 * Makes nearby living entities glow for the player: within En range, within the Wild Instinct
	 * sense radius, or within Gyo Eyes range when in line of sight.
	 */
	private static void senses(LocalPlayer me, ClientLevel level) {
		NenData d = data(me);
		HunterData h = HunterManager.get(me);
		boolean gyo = d.isActive(NenSkill.GYO_EYES);
		boolean en = d.isActive(NenSkill.EN);
		float gyoR = gyo ? NenManager.gyoRadius(d.mastery(NenSkill.GYO_EYES)) : 0;
		float enR = en ? NenManager.enRadius(h, d.mastery(NenSkill.EN)) : 0;
		// Gon's Wild Instinct adds its own sense radius.
		float wildR = GonClient.wildSenseRadius(me);
		float maxR = Math.max(Math.max(gyoR, enR), wildR);
		Set<Entity> now = new HashSet<>();
		// Reset every tick, so the warning vanishes when no qualifying enemy remains or every
		// sense radius is zero.
		backWarning = Float.NaN;
		// The box query uses the largest radius; each entity is then checked against its own
		// sense's radius.
		if (maxR > 0) {
			Vec3 look = me.getViewVector(1f);
			double bestDist = Double.MAX_VALUE;
			// The closest enemy behind the player (more than 110 degrees off the view direction)
			// gets an angled warning.
			for (Entity e : level.getEntities(me, me.getBoundingBox().inflate(maxR),
					x -> x instanceof LivingEntity && x.isAlive())) {
				double dist = e.distanceTo(me);
				// Gyo Eyes only reveals what is in line of sight.
				boolean show = en && dist <= enR
						|| wildR > 0 && dist <= wildR
						|| gyo && dist <= gyoR && me.hasLineOfSight(e);
				if (!show) continue;
				// An entity that already glows on its own is left to that glow and never flagged.
				if (GLOWING.contains(e) || !e.isCurrentlyGlowing()) now.add(e);
				// The warning needs En mastery of at least 0.5 or Wild Instinct, and it is capped
				// at 12 blocks whatever the sense radius.
				if ((en && d.mastery(NenSkill.EN) >= 0.5f || wildR > 0)
						&& e instanceof Enemy
						&& dist < Math.min(Math.max(enR, wildR), 12f) && dist < bestDist) {
					Vec3 to = e.position().subtract(me.position());
					double ang = Math.toDegrees(Math.atan2(to.z, to.x)
							- Math.atan2(look.z, look.x));
					// Wrapped into -180..180. Beyond 110 either way counts as behind, and the sign
					// tells the HUD which side.
					ang = Mth.wrapDegrees(ang);
					if (Math.abs(ang) > 110) {
						bestDist = dist;
						backWarning = (float) ang;
					}
				}
			}
		}
		// Flags are set again every tick for everything currently sensed.
		for (Entity e : now) GlowFlags.set(e, true);
		for (Entity e : GLOWING) {
			// Removed entities are skipped; only ones that dropped out of range are unflagged.
			if (!now.contains(e) && !e.isRemoved()) {
				// A real glowing effect still owns the flag.
				boolean keep = e instanceof LivingEntity l && l.hasEffect(MobEffects.GLOWING);
				if (!keep) GlowFlags.set(e, false);
			}
		}
		GLOWING.clear();
		GLOWING.addAll(now);
	}
}
