/*
 * Shows the party tab from the state held by PartyClient: party members with health bars and, for
 * the leader, promote and kick buttons on the left, and a scrollable list of online players
 * outside the party with invite buttons on the right. A pending invite adds an accept/decline card
 * and moves both lists down by 30. drawContent and contentClicked each work out the same layout
 * from the same constants, so a button's hit box matches where it is drawn only while both keep
 * the same coordinates. Each click sends a PartyAction request to the server; this screen does not
 * change party state itself. The scroll offset is the only state it keeps between frames.
 */
package com.belrezo.hxhmod.client.gui;

import com.belrezo.hxhmod.client.PartyClient;
import com.belrezo.hxhmod.network.ModNetwork;
import com.belrezo.hxhmod.party.PartyManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * The party tab: members on the left and the other online players to invite on
 * the right. Buttons are only shown active when the local player may use them;
 * each action is sent to the server as a request.
 */
public class PartyScreen extends HxhMenuScreen {

    /**
     * The member column spans x 10 to 234 and the online column spans 244 to 466, which leaves a
     * 10-unit gap between them and a 10-unit margin on each side of the 476-wide page.
     */
    private static final int LX = 10, LW = 224; // members column

    private static final int RX = 244, RW = 222; // online column

    /**
     * The y of the invite card, or of the column headings when no invite is pending.
     */
    private static final int TOP = 44;

    /**
     * The vertical step between member cards; each card box is drawn 3 shorter so a gap shows
     * between cards.
     */
    private static final int CARD_H = 24;

    private static final int ROW_H = 17;

    /** Health bar colour. */
    private static final int C_HP = 0xFFD84315;

    /**
     * The index of the first online player shown. mouseScrolled can push it past the end of the
     * list; drawOthers clamps it to [0, size - rows] on each frame.
     */
    private int scroll;

    public PartyScreen() {
        super(Component.translatable("gui.hxhmod.party.title"));
    }

    @Override
    protected Tab tab() {
        return Tab.PARTY;
    }

    // ---- layout --------------------------------------------------------------

    private static boolean over(double mx, double my, int x, int y, int w, int h) {
        // A half-open test: a point on the left or top edge is inside, and a point at x + w or y +
        // h is outside.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * The argument carries the target member's UUID or the invitee's name, or an empty string for
     * actions that need no target.
     */
    private static void send(int action, String arg) {
        ClientPacketDistributor.sendToServer(new ModNetwork.PartyAction(action, arg));
    }

    private boolean hasInvite() {
        return !PartyClient.state().inviteFrom().isEmpty();
    }

    /**
     * With an invite pending, the lists start at 74 instead of 44, which clears the 24-high card.
     */
    private int listTop() {
        return TOP + (hasInvite() ? 30 : 0);
    }

    /** Online players who can be invited: not me, not already in MY party. */
    private List<String> others(Player me) {
        // Returns an empty list while there is no connection.
        List<String> out = new ArrayList<>();
        ClientPacketListener conn = minecraft.getConnection();
        if (conn == null) {
            return out;
        }
        List<PlayerInfo> infos = new ArrayList<>(conn.getOnlinePlayers());
        // Sorting by lower-cased name makes the order case-insensitive and the same on every call,
        // so row i means the same name to both the drawing code and the click code.
        infos.sort(Comparator.comparing(info -> info.getProfile().name().toLowerCase()));
        for (PlayerInfo i : infos) {
            String id = i.getProfile().id().toString();
            if (!id.equals(me.getUUID().toString()) && !PartyClient.isMember(id)) {
                out.add(i.getProfile().name());
            }
        }
        return out;
    }

    /**
     * The rows that fit between the list top and y 160, after 16 units of heading and padding.
     * With no invite this is (160 - 44 - 16) / 17 = 5 rows, and with an invite (160 - 74 - 16) /
     * 17 = 4. It is never fewer than 1.
     */
    private int visibleRows() {
        return Math.max(1, (160 - listTop() - 16) / ROW_H);
    }

    // ---- rendering -----------------------------------------------------------

    @Override
    protected void drawContent(GuiGraphicsExtractor graphics, Player player, double mx, double my) {
        ModNetwork.PartySync st = PartyClient.state();
        HxhGui.blit2x(graphics, HxhGui.QUEST_BOARD, 0, 0, CONTENT_W, CONTENT_H);
        HxhGui.text(graphics, font, title, 14, 11, HxhGui.WHITE, 1.5f, true);
        // The count shows at least 1, so a player with no party reads as 1 of MAX_SIZE.
        Component count = Component.translatable("gui.hxhmod.party.count", Math.max(1, st.members().size()), PartyManager.MAX_SIZE);
        HxhGui.textRight(graphics, font, count, CONTENT_W - 14, 15, -2858, 0.8f, true);

        if (hasInvite()) {
            int y = TOP;
            // A 2-unit drop shadow first, then the card, then a 3-wide orange stripe on its left
            // edge.
            graphics.fill(LX + 2, y + 2, RX + RW + 2, y + CARD_H + 2, HxhGui.INK);
            HxhGui.inkBox(graphics, LX, y, RX + RW - LX, CARD_H, -2858);
            graphics.fill(LX, y, LX + 3, y + CARD_H, HxhGui.ORANGE);
            HxhGui.text(graphics, font, Component.translatable("gui.hxhmod.party.invite", st.inviteFrom()),
                    LX + 10, y + 8, HxhGui.INK, 0.85f, false);
            // contentClicked tests these same rectangles at TOP + 5, the y the card sits at.
            HxhButton.draw(graphics, 316, y + 5, 70, 14, Component.translatable("gui.hxhmod.party.accept"),
                    HxhGui.GREEN, true, over(mx, my, 316, y + 5, 70, 14));
            HxhButton.draw(graphics, 392, y + 5, 66, 14, Component.translatable("gui.hxhmod.party.decline"),
                    -3790808, true, over(mx, my, 392, y + 5, 66, 14));
        }

        drawMembers(graphics, player, mx, my);
        drawOthers(graphics, player, mx, my);
    }

    private void drawMembers(GuiGraphicsExtractor g, Player me, double mx, double my) {
        ModNetwork.PartySync st = PartyClient.state();
        int y = listTop();
        HxhGui.text(g, font, Component.translatable("gui.hxhmod.party.members"), LX, y, HxhGui.INK, 0.9f, false);
        // Cards start 12 below the heading; contentClicked starts its row walk at the same
        // listTop() + 12.
        y += 12;

        if (!PartyClient.inParty()) {
            HxhGui.inkBox(g, LX, y, LW, 40, -594992);
            HxhGui.wrappedCentered(g, font, Component.translatable("gui.hxhmod.party.alone"),
                    LX + LW / 2, y + 8, LW - 20, HxhGui.MUTED, 0.7f);
        } else {
            boolean leader = PartyClient.iAmLeader();
            for (ModNetwork.PartyMember m : st.members()) {
                boolean isMe = m.uuid().equals(me.getUUID().toString());
                boolean isLeader = m.uuid().equals(st.leader());
                HxhGui.inkBox(g, LX, y, LW, CARD_H - 3, isMe ? -2858 : HxhGui.PAPER);
                // The stripe is grey when the member is offline, green when near, and orange when
                // online but not near.
                g.fill(LX, y, LX + 3, y + CARD_H - 3, !m.online() ? 0xFF9E9480
                        : m.near() ? HxhGui.GREEN : HxhGui.ORANGE);
                String name = (isLeader ? "★ " : "") + m.name();
                HxhGui.text(g, font, Component.literal(name), LX + 8, y + 3,
                        m.online() ? HxhGui.INK : -7700632, 0.8f, false);
                // The tag is either "offline" or the level, with "far" added when the member is
                // neither near nor the local player.
                Component tag = !m.online()
                        ? Component.translatable("gui.hxhmod.party.offline")
                        : Component.translatable("gui.hxhmod.party.level", m.level())
                        .append(m.near() || isMe ? Component.empty()
                                : Component.translatable("gui.hxhmod.party.far"));
                // The tag is placed after the name, measured at the 0.8 text scale, plus 6 units.
                HxhGui.text(g, font, tag, LX + 8 + Math.round(font.width(name) * 0.8f) + 6, y + 4,
                        HxhGui.MUTED, 0.6f, false);
                if (m.online()) {
                    // Health as a fraction; a maxHealth of 0 gives an empty bar instead of
                    // dividing by zero.
                    float f = m.maxHealth() > 0 ? m.health() / m.maxHealth() : 0;
                    // The HP numbers follow the bar; in a row with the leader's buttons (from x 130)
                    // bar and numbers end before Promote, so it is not drawn over them.
                    int hpX = leader && !isMe ? 104 : 132;
                    // The bar runs from x 18 to 4 before the numbers: 110 wide normally, 82 in
                    // rows that carry the leader's buttons.
                    HxhGui.bar(g, LX + 8, y + 13, hpX - 4 - (LX + 8), 4, f, C_HP);
                    HxhGui.text(g, font,
                            Component.literal(Math.round(m.health()) + "/" + Math.round(m.maxHealth())),
                            hpX, y + 12, HxhGui.MUTED, 0.55f, false);
                }
                if (leader && !isMe) {
                    // Promote spans x 130 to 178 and kick spans 182 to 230, both inside the
                    // column, which ends at 234.
                    int bx = 130;
                    HxhButton.draw(g, bx, y + 4, 48, 13, Component.translatable("gui.hxhmod.party.promote"),
                            -10720320, true, over(mx, my, bx, y + 4, 48, 13));
                    HxhButton.draw(g, bx + 52, y + 4, 48, 13, Component.translatable("gui.hxhmod.party.kick"),
                            -3790808, true, over(mx, my, bx + 52, y + 4, 48, 13));
                }
                // Each member moves y by CARD_H, the same step contentClicked uses.
                y += CARD_H;
            }
            // Leave sits just below the last card, at the y reached after the loop.
            HxhButton.draw(g, LX, y + 2, 90, 14, Component.translatable("gui.hxhmod.party.leave"),
                    -3790808, true, over(mx, my, LX, y + 2, 90, 14));
        }

        // The rules box is pinned at y 174 in the right column, below the online list in both
        // layouts.
        int ry = TOP + 130;
        HxhGui.inkBox(g, RX, ry, RW, 42, -594992);
        g.fill(RX, ry, RX + 3, ry + 42, HxhGui.GREEN);
        HxhGui.text(g, font, Component.translatable("gui.hxhmod.party.rules"), RX + 7, ry + 3,
                -5084672, 0.6f, false);
        // Three rule lines, keyed rule.0 to rule.2, set 9 units apart.
        for (int i = 0; i < 3; i++) {
            HxhGui.text(g, font, Component.translatable("gui.hxhmod.party.rule." + i), RX + 7, ry + 12 + i * 9,
                    HxhGui.MUTED, 0.55f, false);
        }
    }

    private void drawOthers(GuiGraphicsExtractor g, Player me, double mx, double my) {
        int y = listTop();
        HxhGui.text(g, font, Component.translatable("gui.hxhmod.party.online"), RX, y, HxhGui.INK, 0.9f, false);
        y += 12;
        List<String> others = others(me);
        int rows = visibleRows();
        // For example, with 8 players and 5 rows, scroll is held between 0 and 3.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, others.size() - rows)));
        int h = rows * ROW_H + 4;
        HxhGui.inkBox(g, RX, y, RW, h, -594992);
        // With nobody to invite, no rows or buttons are drawn.
        if (others.isEmpty()) {
            HxhGui.wrappedCentered(g, font, Component.translatable("gui.hxhmod.party.nobody"),
                    RX + RW / 2, y + 10, RW - 20, HxhGui.MUTED, 0.65f);
            return;
        }
        // The same condition contentClicked uses. When it is false, the buttons are drawn inactive
        // and never highlighted.
        boolean canInvite = PartyClient.iAmLeader() && PartyClient.state().members().size() < PartyManager.MAX_SIZE;
        for (int i = 0; i < rows && i + scroll < others.size(); i++) {
            String name = others.get(i + scroll);
            int ry = y + 3 + i * ROW_H;
            // Odd rows get a faint shade so rows are easier to tell apart.
            if (i % 2 == 1) {
                g.fill(RX, ry - 1, RX + RW, ry + ROW_H - 1, 0x14000000);
            }
            HxhGui.text(g, font, Component.literal(name), RX + 6, ry + 4, HxhGui.INK, 0.75f, false);
            HxhButton.draw(g, RX + RW - 64, ry + 1, 58, 13, Component.translatable("gui.hxhmod.party.invite_btn"),
                    HxhGui.ORANGE, canInvite, canInvite && over(mx, my, RX + RW - 64, ry + 1, 58, 13));
        }
        // The range indicator; with scroll 3, 5 rows and 8 players it reads "4–8 / 8".
        if (others.size() > rows) {
            HxhGui.textRight(g, font,
                    Component.literal((scroll + 1) + "–" + Math.min(others.size(), scroll + rows)
                            + " / " + others.size()),
                    RX + RW, y + h + 3, HxhGui.MUTED, 0.55f, false);
        }
    }

    // ---- input ---------------------------------------------------------------

    @Override
    protected boolean contentClicked(Player player, double mx, double my, MouseButtonEvent event) {
        // Checks the buttons in the order they are drawn. The first rectangle that matches sends
        // its action, plays the click sound and consumes the click.
        ModNetwork.PartySync st = PartyClient.state();
        if (hasInvite()) {
            if (over(mx, my, 316, TOP + 5, 70, 14)) {
                send(ModNetwork.PartyAction.ACCEPT, ""); // accept
                click();
                return true;
            }
            if (over(mx, my, 392, TOP + 5, 66, 14)) {
                send(ModNetwork.PartyAction.DECLINE, ""); // decline
                click();
                return true;
            }
        }
        // member actions
        int y = listTop() + 12;
        if (PartyClient.inParty()) {
            boolean leader = PartyClient.iAmLeader();
            // Walks the members in drawMembers' order and steps y for every member, including rows
            // without buttons, so row positions line up with the drawn cards.
            for (ModNetwork.PartyMember m : st.members()) {
                boolean isMe = m.uuid().equals(player.getUUID().toString());
                if (leader && !isMe) {
                    int bx = 130;
                    if (over(mx, my, bx, y + 4, 48, 13)) {
                        send(ModNetwork.PartyAction.PROMOTE, m.uuid()); // promote
                        click();
                        return true;
                    }
                    if (over(mx, my, bx + 52, y + 4, 48, 13)) {
                        send(ModNetwork.PartyAction.KICK, m.uuid()); // kick
                        click();
                        return true;
                    }
                }
                y += CARD_H;
            }
            // y now points just past the last card, where the Leave button is drawn.
            if (over(mx, my, LX, y + 2, 90, 14)) {
                send(ModNetwork.PartyAction.LEAVE, ""); // leave
                click();
                return true;
            }
        }
        // invites (leader only, while there is room)
        boolean canInvite = PartyClient.iAmLeader() && st.members().size() < PartyManager.MAX_SIZE;
        if (canInvite) {
            List<String> others = others(player);
            // The first row's top: 12 for the heading plus the 3-unit inset that drawOthers uses.
            int oy = listTop() + 12 + 3;
            for (int i = 0; i < visibleRows() && i + scroll < others.size(); i++) {
                int ry = oy + i * ROW_H;
                if (over(mx, my, RX + RW - 64, ry + 1, 58, 13)) {
                    send(ModNetwork.PartyAction.INVITE, others.get(i + scroll)); // invite
                    click();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double dx, double dy) {
        // Scrolling up (positive dy) moves toward the top of the list. Only the lower bound is
        // enforced here; drawOthers applies the upper bound. Every scroll event is consumed.
        scroll = Math.max(0, scroll - (int) Math.signum(dy));
        return true;
    }
}
