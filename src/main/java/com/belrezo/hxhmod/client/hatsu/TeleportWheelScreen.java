/*
 * Shows a centered panel naming the target entity, surrounded by a ring of boxes, one for each
 * mark stored in the local player's KuroroAbilities data. The ring layout is recomputed from the
 * current mark count on every call through cx and cy. Hover and click both use slotAt, so the hit
 * areas always match the drawn boxes. Left-clicking a box sends the target id and that mark's
 * index to the server, then closes the screen.
 */
package com.belrezo.hxhmod.client.hatsu;

import com.belrezo.hxhmod.client.gui.HxhGui;
import com.belrezo.hxhmod.hatsu.HatsuData;
import com.belrezo.hxhmod.hatsu.KuroroAbilities;
import com.belrezo.hxhmod.nen.NenManager;
import com.belrezo.hxhmod.network.ModNetwork;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** Roda de teleporte: clique numa marca para teleportar o alvo até ela. */
public class TeleportWheelScreen extends Screen {

    /**
     * Ring radius in pixels; CW and CH are each mark box's width and height.
     */
    private static final int R = 92;
    private static final int CW = 96;
    private static final int CH = 30;

    /**
     * Resolved against the player's level every frame, and shown as "?" when that entity is not
     * found.
     */
    private final int targetId;
    /**
     * Recomputed at the start of each render and used only to outline the box under the cursor.
     */
    private int hovered = -1;

    public TeleportWheelScreen(int targetId) {
        super(Component.translatable("gui.hxhmod.teleport.title"));
        this.targetId = targetId;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY,
                                  float partialTick) {
        // Translucent black wash over the whole world view.
        g.fill(0, 0, width, height, 0x77000000);
    }

    private int markCount() {
        // A missing player counts as zero marks, so no box is drawn or clickable.
        return minecraft.player == null ? 0
                : KuroroAbilities.get(minecraft.player).marks().size();
    }

    private int cx(int i) {
        // The max guard avoids dividing by zero with no marks; the -90 puts mark 0 at the top.
        // Example: with four marks, mark 1 sits 92 px right of center.
        double a = Math.toRadians(i * 360.0 / Math.max(1, markCount()) - 90);
        return width / 2 + (int) Math.round(Math.cos(a) * R);
    }

    private int cy(int i) {
        double a = Math.toRadians(i * 360.0 / Math.max(1, markCount()) - 90);
        return height / 2 + (int) Math.round(Math.sin(a) * R);
    }

    private int slotAt(double mx, double my) {
        for (int i = 0; i < markCount(); i++) {
            // Boxes are centered on (cx, cy) with half-sizes 48 and 15; if boxes overlap, the
            // lowest index wins.
            if (Math.abs(mx - cx(i)) <= CW / 2.0 && Math.abs(my - cy(i)) <= CH / 2.0) return i;
        }
        return -1;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float a) {
        super.extractRenderState(g, mx, my, a);
        LocalPlayer p = minecraft.player;
        if (p == null) return;
        HatsuData d = KuroroAbilities.get(p);
        // Forces full alpha on the aura colour for the side stripe.
        int aura = 0xFF000000 | NenManager.get(p).color();
        int ink = HxhGui.darken(aura, 0.35f);
        Entity target = p.level().getEntity(targetId);

        hovered = slotAt(mx, my);
        int w = 150, h = 44;
        int x = width / 2 - w / 2, y = height / 2 - h / 2;
        HxhGui.inkBox(g, x, y, w, h, 0xFFF2E8D0);
        g.fill(x + 1, y + 1, x + w - 1, y + 13, 0xFF2E7D32);
        HxhGui.text(g, font, Component.literal("\u8ee2 ").append(title),
                x + 5, y + 3, 0xFFFFFFFF, 0.75f, true);
        Component tname = target != null ? target.getDisplayName() : Component.literal("?");
        HxhGui.textCentered(g, font, tname, width / 2, y + 18, ink, 0.85f, false);
        HxhGui.textCentered(g, font, Component.translatable(
                        d.marks().isEmpty() ? "gui.hxhmod.teleport.no_marks" : "gui.hxhmod.teleport.pick"),
                width / 2, y + 31, 0xFF6B5F4B, 0.6f, false);

        for (int i = 0; i < d.marks().size(); i++) {
            GlobalPos gp = d.marks().get(i);
            int bx = cx(i) - CW / 2, by = cy(i) - CH / 2;
            boolean hov = i == hovered;
            // Distance only makes sense within the same dimension; other dimensions get a dash and
            // a darker box.
            boolean sameDim = gp.dimension().equals(p.level().dimension());
            g.fill(bx + 2, by + 2, bx + CW + 2, by + CH + 2, 0x66000000);
            HxhGui.inkBox(g, bx, by, CW, CH, sameDim ? 0xFFF2E8D0 : 0xFFE3D3AE);
            if (hov) g.outline(bx - 1, by - 1, CW + 2, CH + 2, 0xFFF5A623);
            g.fill(bx + 1, by + 1, bx + 4, by + CH - 1, aura);
            HxhGui.text(g, font, Component.translatable("gui.hxhmod.teleport.mark", i + 1),
                    bx + 8, by + 5, 0xFF14120F, 0.8f, false);
            String dist = sameDim
                    ? Math.round(Math.sqrt(gp.pos().distToCenterSqr(p.position()))) + " m"
                    : "—";
            HxhGui.text(g, font, Component.literal(
                            gp.pos().getX() + " " + gp.pos().getY() + " " + gp.pos().getZ() + " · " + dist),
                    bx + 8, by + 17, 0xFF6B5F4B, 0.55f, false);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() == 0) {
            // The index sent is the mark's current position in the list, which the server resolves
            // itself.
            int i = slotAt(event.x(), event.y());
            if (i >= 0) {
                ClientPacketDistributor.sendToServer(new ModNetwork.TeleportUse(targetId, i));
                onClose();
                return true;
            }
        }
        // Other buttons and clicks outside the boxes fall through to the default Screen handling.
        return super.mouseClicked(event, doubleClick);
    }
}
