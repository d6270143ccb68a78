/*
 * Client view of the fishing mini-game. Game state lives in static fields, so receive can update
 * it from packet handling whether or not the screen is open. receive stores each server update and
 * opens a new screen unless one is already shown. MISS updates only start a shake; WON and FAILED
 * set endAt, which blocks input and makes rendering close the screen about 1.6 s later. Keys
 * W/A/S/D and the arrows send directions 0 to 3 as FishingInput, and Escape sends -1 while the
 * game is still running.
 */
package com.belrezo.hxhmod.client.gui;

import com.belrezo.hxhmod.energy.EnergyPool;
import com.belrezo.hxhmod.energy.StaminaManager;
import com.belrezo.hxhmod.network.ModNetwork;
import com.belrezo.hxhmod.story.FishingGame;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * The fishing mini-game. Opened by {@code ModNetwork.FishingUpdate} packets; the player repeats
 * the shown W/A/S/D (or arrow key) sequence before the round timer runs out.
 */
public class FishingScreen extends Screen {

    // Last state received from the server.
    private static int round;
    /**
     * Letters W, A, S, D to repeat; empty until the first update.
     */
    private static String seq = "";
    private static int index;
    private static int ticksLeft;
    /**
     * Last status received, including MISS, WON and FAILED, which leave the other fields as they
     * were.
     */
    private static int status;
    /** Client time of the last update, for interpolating the timer smoothly. */
    private static long updatedAt;
    /**
     * Client time of the last miss; the shake lasts 250 ms from it.
     */
    private static long missAt;
    /** When the game ended (client time), to show the result briefly then auto-close. */
    private static long endAt;

    public FishingScreen() {
        super(Component.translatable("gui.hxhmod.fishing.title"));
    }

    /** Applies a fishing state update from the server, opening the screen if needed. */
    public static void receive(ModNetwork.FishingUpdate u) {
        Minecraft mc = Minecraft.getInstance();
        long now = System.currentTimeMillis();
        // Set before the early returns so key handling and the hint also see miss and end
        // statuses.
        status = u.status();
        // A miss keeps the sequence, progress and timer unchanged.
        if (u.status() == FishingGame.STATUS_MISS) { missAt = now; return; }
        if (u.status() == FishingGame.STATUS_WON || u.status() == FishingGame.STATUS_FAILED) {
            endAt = now;
            // A win marks every box and every round dot as done (the win carries round == 3).
            if (u.status() == FishingGame.STATUS_WON) { index = seq.length(); round = u.round(); }
            return;
        }
        round = u.round();
        seq = u.seq();
        index = u.index();
        ticksLeft = u.ticksLeft();
        // Index 0 means a round has just started, so its ticksLeft becomes the timer bar's full
        // value; at least 1 keeps the bar's divisor nonzero.
        if (u.index() == 0) roundStartTicks = Math.max(1, u.ticksLeft());
        updatedAt = now;
        // A regular update clears any earlier end, re-enabling input and stopping the auto-close.
        endAt = 0;
        if (!(mc.gui.screen() instanceof FishingScreen)) {
            mc.gui.setScreen(new FishingScreen());
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int k = event.key();
        if (k == GLFW.GLFW_KEY_ESCAPE) {
            // Tell the server the attempt is abandoned, then close.
            if (endAt == 0) ClientPacketDistributor.sendToServer(new ModNetwork.FishingInput(-1));
            this.onClose();
            return true;
        }
        int dir = switch (k) {
            case GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_UP -> 0;
            case GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_LEFT -> 1;
            case GLFW.GLFW_KEY_S, GLFW.GLFW_KEY_DOWN -> 2;
            case GLFW.GLFW_KEY_D, GLFW.GLFW_KEY_RIGHT -> 3;
            // Other keys map to -2, which the dir >= 0 check filters out, distinct from the -1
            // abandon code.
            default -> -2;
        };
        // Input is ignored after the game ends and during the pause after a round is won.
        if (dir >= 0 && endAt == 0 && status != FishingGame.STATUS_ROUND_WON) {
            ClientPacketDistributor.sendToServer(new ModNetwork.FishingInput(dir));
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        long now = System.currentTimeMillis();
        if (endAt != 0 && now - endAt > 1600) {   // show result briefly, then auto-close
            this.onClose();
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        int w = 260, h = 112;
        int x = (this.width - w) / 2;
        int y = this.height - h - 70; // bottom-center, above the hotbar

        // Tiny shake on a missed key press.
        boolean shake = now - missAt < 250;
        // Sine of the clock gives a horizontal offset of up to ±4 px.
        if (shake) x += (int) (Math.sin(now * 0.12) * 4);

        g.fill(x + 3, y + 3, x + w + 3, y + h + 3, 0x66000000);
        HxhGui.inkBox(g, x, y, w, h, 0xF2F2E8D0);
        g.fill(x, y, x + w, y + 3, 0xFF0288D1);
        HxhGui.text(g, this.font, this.title, x + 8, y + 7, 0xFF14120F, 0.9F, false);
        // round is zero-based, so it is shown plus one and capped at ROUNDS; a win carrying round
        // == ROUNDS still reads "ROUNDS of ROUNDS".
        Component r = Component.translatable("gui.hxhmod.fishing.round", Math.min(round + 1, FishingGame.ROUNDS), FishingGame.ROUNDS);
        HxhGui.textRight(g, this.font, r, x + w - 8, y + 8, 0xFFB26A00, 0.75F, false);
        // round dots
        for (int i = 0; i < FishingGame.ROUNDS; i++) {
            int cx = x + w - 60 + i * 9;
            g.fill(cx, y + 18, cx + 6, y + 24, 0xFF14120F);
            // Finished rounds green, current round orange, later rounds grey.
            g.fill(cx + 1, y + 19, cx + 5, y + 23, i < round ? 0xFF7CB342 : i == round ? 0xFFF5A623 : 0xFFC9BC9C);
        }

        // The sequence boxes.
        int n = Math.max(1, seq.length());
        int box = 22, gap = 4;
        int total = n * box + (n - 1) * gap;
        int sx = x + (w - total) / 2;
        int sy = y + 32;
        for (int i = 0; i < seq.length(); i++) {
            int bx = sx + i * (box + gap);
            boolean done = i < index;
            // The current box is highlighted and lifted 2 px only while playing; it turns red
            // during a shake.
            boolean cur = i == index && endAt == 0;
            int fill = done ? 0xFF7CB342 : cur ? (shake ? 0xFFE53935 : 0xFFFFF4D6) : 0xFFE3D3AE;
            int lift = cur ? -2 : 0;
            g.fill(bx + 1, sy + 1, bx + box + 1, sy + box + 1, 0xFF14120F);
            HxhGui.inkBox(g, bx, sy + lift, box, box, fill);
            // default covers 'D' and any other character.
            String arrow = switch (seq.charAt(i)) { case 'W' -> "↑"; case 'S' -> "↓"; case 'A' -> "←"; default -> "→"; };
            HxhGui.textCentered(g, this.font, Component.literal(arrow), bx + box / 2 + 1, sy + 4 + lift,
                    done ? 0xFFFFFFFF : 0xFF14120F, 1.5F, false);
            HxhGui.textCentered(g, this.font, Component.literal(String.valueOf(seq.charAt(i))), bx + box / 2, sy + box + 3,
                    0xFF6B5F4B, 0.5F, false);
        }

        // Timer bar (interpolated) + stamina bar.
        float left = Math.max(0, ticksLeft - (now - updatedAt) / 50F);
        // The bar shows full once the game has ended or while a won round waits; it turns red
        // below 30%.
        float tf = endAt == 0 && status != FishingGame.STATUS_ROUND_WON ? Mth.clamp(left / Math.max(1F, ticksAtStart()), 0F, 1F) : 1F;
        HxhGui.text(g, this.font, Component.translatable("gui.hxhmod.fishing.time"), x + 10, y + 69, 0xFF6B5F4B, 0.6F, false);
        HxhGui.bar(g, x + 50, y + 70, w - 60, 4, tf, tf < 0.3F ? 0xFFE53935 : 0xFF0288D1);
        // Shows an empty stamina bar when there is no player.
        EnergyPool stamina = mc.player != null ? StaminaManager.get(mc.player) : null;
        float sf = stamina != null ? stamina.fraction() : 0F;
        HxhGui.text(g, this.font, Component.translatable("gui.hxhmod.fishing.stamina"), x + 10, y + 80, 0xFF6B5F4B, 0.6F, false);
        HxhGui.bar(g, x + 50, y + 81, w - 60, 4, sf, 0xFFFFB300);

        int hc = 0xFF6B5F4B;
        Component hint;
        if (endAt != 0) {
            boolean won = status == FishingGame.STATUS_WON;
            hint = Component.translatable(won ? "gui.hxhmod.fishing.won" : "gui.hxhmod.fishing.failed");
            hc = won ? 0xFF2E7D32 : 0xFFC62828;
        } else if (status == FishingGame.STATUS_ROUND_WON) {
            hint = Component.translatable("gui.hxhmod.fishing.round_won");
            hc = 0xFF2E7D32;
        } else {
            hint = Component.translatable("gui.hxhmod.fishing.hint");
        }
        HxhGui.textCentered(g, this.font, hint, x + w / 2, y + 94, hc, 0.75F, false);

    }

    /**
     * Full timer value for the current round, starting at 1 before any round update arrives.
     */
    private static float roundStartTicks = 1;

    // Timer length at the start of the round, used as the bar's full value.
    private static float ticksAtStart() { return roundStartTicks; }

    @Override public void onClose() { super.onClose(); }
}
