/*
 * Keeps static timers, measured in level game time, for one camera shake and one full-screen
 * colour flash. shake and flash open a start/end window, and impactNear scales both by the local
 * player's distance before calling them. onCamera offsets yaw, pitch and roll on each frame inside
 * the shake window with quadratic decay. renderFlash fills the GUI with the flash colour at a
 * linearly fading alpha.
 */
package com.belrezo.hxhmod.client.vfx;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

/** Client-side screen shake and full-screen flash. */
@EventBusSubscriber(modid = "hxhmod", value = Dist.CLIENT)
public final class ScreenFx {
	/**
	 * Strength of the last accepted shake, used only for the keep-stronger check; onCamera reads
	 * shakeMax for the amplitude.
	 */
	private static float shake;
	private static float shakeMax;
	private static long shakeUntil;
	private static long shakeStart;

	private static int flashRgb;
	private static float flashAlpha;
	private static long flashUntil;
	private static long flashStart;

	private ScreenFx() {}

	public static void shake(float degrees, int ticks) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null) return;
		long now = mc.level.getGameTime();
		// Example: while a 5-degree shake is active, a 3-degree request is ignored but a 6-degree
		// one restarts the window.
		if (now < shakeUntil && now >= shakeStart && shake > degrees) return; // keep the stronger shake
		shakeMax = degrees;
		shake = degrees;
		shakeStart = now;
		shakeUntil = now + ticks;
	}

	public static void flash(int rgb, float alpha, int ticks) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null) return;
		long now = mc.level.getGameTime();
		// The mask drops any alpha bits so renderFlash can put its own computed alpha in the top
		// byte.
		flashRgb = rgb & 0xFFFFFF;
		flashAlpha = alpha;
		flashStart = now;
		flashUntil = now + ticks;
	}

	/** Shake and flash fade with distance from the local player. */
	public static void impactNear(double x, double y, double z,
			float shakeDegrees, int shakeTicks, int rgb, float flashAlpha, float maxDistance) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null) return;
		double d = mc.player.position().distanceTo(new Vec3(x, y, z));
		if (d > maxDistance) return;
		// Example: d 8 with maxDistance 16 gives k 0.5, so the shake is scaled by 0.4 + 0.3 = 0.7
		// and the flash alpha is halved.
		float k = (float) (1.0 - d / maxDistance);
		if (shakeDegrees > 0) shake(shakeDegrees * (0.4f + 0.6f * k), shakeTicks);
		if (flashAlpha > 0) flash(rgb, flashAlpha * k, 4);
	}

	@SubscribeEvent
	static void onCamera(ViewportEvent.ComputeCameraAngles event) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null || mc.isPaused()) return;
		// The partial tick makes the offsets move smoothly between game ticks.
		float now = (float) mc.level.getGameTime() + (float) event.getPartialTick();
		if (now >= shakeUntil || now < shakeStart) return;
		// Example: 5 ticks into a 10-tick shake, f is 0.5 and amp is 0.25 × shakeMax.
		float f = 1f - (now - shakeStart) / Math.max(1f, (shakeUntil - shakeStart)); // quadratic decay
		float amp = shakeMax * f * f;
		// A different frequency on each axis keeps yaw, pitch and roll from moving in step.
		float t = now * 2.7f;
		event.setYaw(event.getYaw() + Mth.sin(t * 3.1f) * amp * 0.6f);
		event.setPitch(event.getPitch() + Mth.cos(t * 3.7f) * amp * 0.5f);
		event.setRoll(event.getRoll() + Mth.sin(t * 2.3f) * amp * 0.4f);
	}

	public static void renderFlash(GuiGraphicsExtractor g, DeltaTracker delta) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null) return;
		float now = mc.level.getGameTime() + delta.getGameTimeDeltaPartialTick(false);
		if (now >= flashUntil || now < flashStart) return;
		float f = 1f - (now - flashStart) / Math.max(1f, (flashUntil - flashStart)); // linear fade
		// Example: flashAlpha 0.6 at f 0.5 gives alpha 77; the clamp keeps the value within one
		// byte for the shift into bits 24 to 31.
		int a = Mth.clamp(Math.round(flashAlpha * f * 255f), 0, 255);
		if (a <= 0) return;
		g.fill(0, 0, g.guiWidth(), g.guiHeight(), (a << 24) | flashRgb);
	}
}
