package com.belrezo.hxhmod.client.nen;

import com.belrezo.hxhmod.client.gui.HxhGui;
import com.belrezo.hxhmod.client.hatsu.GonClient;
import com.belrezo.hxhmod.entity.GonEffectEntity;
import com.belrezo.hxhmod.hatsu.GonAbilities;
import com.belrezo.hxhmod.hatsu.HatsuData;
import com.belrezo.hxhmod.hatsu.KuroroAbilities;
import com.belrezo.hxhmod.nen.CharacterSkill;
import com.belrezo.hxhmod.nen.NenData;
import com.belrezo.hxhmod.nen.NenSkill;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.gui.GuiLayer;

/**
 * Status tags left of the hotbar: Gon's Jajanken charge (or the hatsu page), the Round Two
 * window, the marked ability, meditation, Ko primed and the active Nen techniques, all tinted
 * with the user's own Nen color. Also draws the warning arrow when an enemy is behind the player.
 */
public class NenHudLayer implements GuiLayer {
	@Override
	public void render(GuiGraphicsExtractor g, DeltaTracker deltaTracker) {
		Minecraft mc = Minecraft.getInstance();
		// Nothing is drawn, including the back warning, while the HUD is hidden.
		if (mc.player == null || mc.gui.hud.isHidden()) return;
		NenData d = NenClient.data(mc.player);

		// Forces full opacity over the stored RGB aura color.
		int color = 0xFF000000 | d.color();
		Font font = mc.font;
		int w = 70, h = 14;
		// 91 is half the hotbar width, followed by a 62-pixel gap and then the 70-pixel card.
		int x = g.guiWidth() / 2 - 91 - 62 - w; // left of the hotbar
		// Rows stack upward: every drawn row moves y up by h + 3 = 17 pixels.
		int y = g.guiHeight() - 4 - h;
		// Bright aura colors are darkened so the ink reads against the parchment.
		int ink = readable(color);
		// The Jajanken stance takes the first slot; otherwise the hatsu page is shown there.
		HatsuData hd = KuroroAbilities.get(mc.player);
		CharacterSkill page = CharacterSkill.byId(hd.page());
		if (GonAbilities.inStance(mc.player)) {
			GonEffectEntity stance = GonClient.findStance(mc.player);
			// With no stance entity found, the tag and bars show 50%.
			float ch = stance != null ? stance.charge() : 0.5f;
			int pct = Math.round(ch * 100);
			boolean ready = ch >= 1f;
			tag(g, font, x, y, w, h, "\u62F3", // 拳
					Component.literal("Jajanken " + pct + "%"), ready ? 0xFFD97706 : ink,
					ready && mc.player.tickCount / 3 % 2 == 0);
			// Charge fill under the row.
			int barW = Math.min(w - 4, Math.round((w - 4) * Math.min(1f, ch)));
			// Above 1.01 the charge counts as overcharged and switches to the hottest color.
			g.fill(x + 2, y + h - 3, x + 2 + barW, y + h - 1,
					ch > 1.01f ? 0xFFFF3D00 : ready ? 0xFFFFB300 : 0xFF2ECC71);
			y -= h + 3;
			// A larger charge bar just below the crosshair.
			{
				int cx = g.guiWidth() / 2, cy = g.guiHeight() / 2 + 18;
				int bw = 84, bh = 5;
				g.fill(cx - bw / 2 - 1, cy - 1, cx + bw / 2 + 1, cy + bh + 1, 0xAA000000);
				// The crosshair bar also stops at full width when overcharged.
				int fillW = Math.round(bw * Math.min(1f, ch));
				int barCol = ch > 1.01f ? 0xFFFF6D00 : ready ? 0xFFFFCA28 : 0xFF2ECC71;
				g.fill(cx - bw / 2, cy, cx - bw / 2 + fillW, cy + bh, barCol);
				HxhGui.textCentered(g, font, Component.translatable(
						"gui.hxhmod.gon.stance_hint", pct), cx, cy + 8,
						ready ? 0xFFFFCA28 : 0xFFE0F2F1, 0.75f, true);
			}
		} else if (page != null) {
			tag(g, font, x, y, w, h, page.kanji(), page.displayName(), ink, false);
			y -= h + 3;
		}
		// Round Two window indicator.
		if (GonClient.isRoundTwoWindowActive(mc.player)) {
			// Toggles every 3 ticks.
			boolean blink = mc.player.tickCount / 3 % 2 == 0;
			tag(g, font, x, y, w, h, "\u5F10", // 弐
					Component.translatable("gui.hxhmod.gon.round_two_hud"),
					0xFFD97706, blink);
			y -= h + 3;
		}
		CharacterSkill marked = CharacterSkill.byId(hd.marked());
		if (marked != null) {
			tag(g, font, x, y, w, h, marked.kanji(),
					Component.translatable("gui.hxhmod.book.marked_hud", marked.displayName()),
					ink, false);
			y -= h + 3;
		}
		if (d.meditating()) {
			tag(g, font, x, y, w, h, "\u7791", Component.translatable("gui.hxhmod.meditate.hud"),
					ink, false); // 瞑
			y -= h + 3;
		}
		if (d.koPrimed()) {
			// The Ko tag blinks while primed.
			boolean blink = mc.player.tickCount / 4 % 2 == 0;
			tag(g, font, x, y, w, h, NenSkill.KO.kanji(),
					Component.translatable("gui.hxhmod.nen.ko_hud"), ink, blink);
			y -= h + 3;
		}
		for (String id : d.active()) {
			NenSkill s = NenSkill.byId(id);
			// Unknown ids are skipped without using a row.
			if (s == null) continue;
			tag(g, font, x, y, w, h, s.kanji(), s.displayName(), ink, false);
			y -= h + 3;
		}

		// Arrow naming the side of the enemy behind the player.
		if (!Float.isNaN(NenClient.backWarning)) {
			// A positive angle points right. Beyond 160 degrees the arrow points down instead.
			String arrow = NenClient.backWarning > 0 ? "\u25B6" : "\u25C0"; // right / left
			if (Math.abs(NenClient.backWarning) > 160) arrow = "\u25BC"; // dead behind
			var warn = Component.translatable("gui.hxhmod.nen.back_warning", arrow);
			HxhGui.textCentered(g, font, warn, g.guiWidth() / 2, g.guiHeight() / 2 + 12,
					color, 0.9f, true);
		}
	}

	/**
	 * One status row: a parchment card with a drop shadow, the kanji, a hairline divider and
	 * the name.
	 */
	private static void tag(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h,
			String kanji, Component name, int ink, boolean highlight) {
		// Drop shadow under the card.
		g.fill(x + 1, y + 1, x + w + 1, y + h + 1, 0x66000000);
		// The card itself, lighter when highlighted.
		HxhGui.inkBox(g, x, y, w, h, highlight ? HxhGui.lighten(ink, 0.55f) : 0xFFF2E8D0);
		// Faint bottom rule in the ink color.
		g.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, (ink & 0x00FFFFFF) | 0x66000000);
		HxhGui.text(g, font, Component.literal(kanji), x + 3, y + 3, ink, 0.85f, false);
		// Separates the kanji column from the name.
		g.fill(x + 13, y + 3, x + 14, y + h - 3, 0x55000000); // hairline divider
		HxhGui.text(g, font, name, x + 17, y + 4, ink, 0.7f, false);
	}

	/** Keeps the aura color's hue but darkens it when it is too bright to read on parchment. */
	static int readable(int argb) {
		int r = argb >> 16 & 0xFF, g = argb >> 8 & 0xFF, b = argb & 0xFF;
		// Rec. 601 luma weights. Pure yellow gives about 0.886 and is passed 0.536 to darken;
		// white hits the 0.6 cap.
		float lum = (0.299f * r + 0.587f * g + 0.114f * b) / 255f;
		return lum > 0.55f ? HxhGui.darken(argb, Math.min(0.6f, lum - 0.35f)) : argb;
	}
}
