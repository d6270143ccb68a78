package com.belrezo.hxhmod.client.hatsu;

import com.belrezo.hxhmod.client.ModKeys;
import com.belrezo.hxhmod.hatsu.HatsuData;
import com.belrezo.hxhmod.hatsu.KuroroAbilities;
import com.belrezo.hxhmod.nen.CharacterSkill;
import com.belrezo.hxhmod.network.ModNetwork;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client-side Kuroro logic: teleport wheel opening + marker particles.
 *
 * <p>Cancels the melee swing when teleport is active, raycasts the looked-at
 * entity, and opens the {@link TeleportWheelScreen}.</p>
 */
@EventBusSubscriber(modid = "hxhmod", value = Dist.CLIENT)
public final class KuroroClient {

    private KuroroClient() {}

    // ---- area visual effects on affected entities ----
    private record VisualEntry(int flags, long expireTick) {}
    /**
     * One entry per entity id; a newer sync replaces both the flags and the expiry. Entries are
     * removed once the entity is gone, dead or past its expiry tick.
     */
    private static final java.util.Map<Integer, VisualEntry> VISUALS = new java.util.HashMap<>();

    /**
     * Stores or clears the visual for one entity. The expiry is an absolute game tick: ticks 40
     * arriving at game time 1000 expires at 1040.
     */
    public static void receiveVisual(com.belrezo.hxhmod.network.ModNetwork.KuroroVisualSync payload) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // Without a level there is no game time to base the expiry on, so the sync is dropped.
        if (mc.level == null) return;
        // Bit 6 aimed at a local Gon activates Wild Sense instead of a visual; for anyone else
        // (Kuroro's own cloth guard uses the same bit) it is stored like any other flag.
        if ((payload.flags() & 64) != 0 && mc.player != null && payload.entityId() == mc.player.getId()
                && com.belrezo.hxhmod.hatsu.GonAbilities.isGon(mc.player)) {
            // This branch stores nothing in VISUALS, so Gon never gets the bit 6 panel from this
            // sync.
            GonClient.activateWildSenseClient(payload.ticks());
            return;
        }
        // Zero flags or a non-positive duration clears any stored visual for the entity.
        if (payload.flags() == 0 || payload.ticks() <= 0) {
            VISUALS.remove(payload.entityId());
        } else {
            VISUALS.put(payload.entityId(), new VisualEntry(payload.flags(), mc.level.getGameTime() + payload.ticks()));
        }
    }

    /** Client charge time (ticks) of V's Sun and Moon. */
    private static int moonChargeTicks = 0;

    /** True while the local player channels V's Sun and Moon. */
    public static boolean isChargingMoon(net.minecraft.world.entity.player.Player p) {
        // Requires more than 4 charge ticks, so a short tap of V does not count as channeling.
        return p == net.minecraft.client.Minecraft.getInstance().player && moonChargeTicks > 4;
    }

    // With teleport active, the melee hit on an entity opens the teleport wheel instead.
    @SubscribeEvent
    static void onAttack(net.neoforged.neoforge.event.entity.player.AttackEntityEvent event) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // Handles only the local player's client-side attack, never the server-side copy of the
        // event.
        if (!event.getEntity().level().isClientSide() || event.getEntity() != mc.player) return;
        HatsuData d = KuroroAbilities.get(mc.player);
        if (!d.isActive(CharacterSkill.TELEPORT.id)) return;
        // Shift + Sun and Moon marked: no teleport interception
        if (CharacterSkill.SUN_AND_MOON.id.equals(d.marked()) && mc.player.isShiftKeyDown()) return;
        // The swing is canceled even when a screen is open; only the wheel opening depends on
        // that.
        event.setCanceled(true);
        // Does not replace a screen that is already open.
        if (mc.gui.screen() == null) {
            mc.gui.setScreen(new TeleportWheelScreen(event.getTarget().getId()));
        }
    }

    @SubscribeEvent
    static void onTickPre(ClientTickEvent.Pre event) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        net.minecraft.client.player.LocalPlayer p = mc.player;
        if (p == null || mc.level == null || !KuroroAbilities.isKuroro(p)) {
            moonChargeTicks = 0;
            return;
        }

        // Any open screen resets the charge, so releasing V after closing it does not fire a
        // partial charge.
        if (mc.gui.screen() != null) {
            moonChargeTicks = 0;
            return;
        }

        HatsuData d = KuroroAbilities.get(p);

        // ---- V (Hatsu key): Sun and Moon charge/fire, or the action of the open page ----
        boolean vOpenPage = CharacterSkill.FUN_FUN_CLOTH.id.equals(d.page())
            || CharacterSkill.BLACK_VOICE.id.equals(d.page())
            || CharacterSkill.ORDER_STAMP.id.equals(d.page());
        // vOpenPage must win over marked, otherwise the press would be swallowed
        // by the Sun and Moon branch.
        boolean sunMoonPrimaryV = !vOpenPage
            && CharacterSkill.SUN_AND_MOON.id.equals(d.marked());
        // All queued presses are drained, so several presses in one tick count as one.
        boolean pressedV = false;
        while (ModKeys.HATSU.consumeClick()) pressedV = true;
        // Shift + V is checked first and discards any charge in progress.
        if (sunMoonPrimaryV && pressedV && p.isShiftKeyDown()) {
            // Shift + V = action 1
            moonChargeTicks = 0;
            sendAction(mc, p, ModNetwork.KuroroAction.SECONDARY, KuroroAbilities.sunMoonRange());
        } else if (sunMoonPrimaryV) {
            // no shift: hold V to charge; release = fire (charged after 20 ticks)
            if (ModKeys.HATSU.isDown() && !p.isShiftKeyDown()) {
                // One tick of charge per client tick while V is held. 10 ticks plays the chime and
                // 20 marks it fully charged.
                moonChargeTicks++;
                if (moonChargeTicks == 10) {
                    p.playSound(net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_CHIME, 0.7f, 1.2f);
                } else if (moonChargeTicks == 20) {
                    p.playSound(net.minecraft.sounds.SoundEvents.BEACON_ACTIVATE, 0.8f, 1.7f);
                    p.sendOverlayMessage(net.minecraft.network.chat.Component
                        .translatable("message.hxhmod.sun_and_moon.charge_ready")
                        .withStyle(net.minecraft.ChatFormatting.AQUA));
                }
            } else if (moonChargeTicks > 0) {
                // Release at 20 or more ticks sends action 2; an earlier release (for example at
                // 15) sends action 0.
                int act = moonChargeTicks >= 20 ? ModNetwork.KuroroAction.CHARGED_MOON : ModNetwork.KuroroAction.PRIMARY;
                moonChargeTicks = 0;
                sendAction(mc, p, act, KuroroAbilities.sunMoonRange());
            }
        } else {
            // Leaving the Sun and Moon branch always drops the charge.
            moonChargeTicks = 0;
            // V = action 0, Shift + V = action 1
            if (pressedV) {
                int act = p.isShiftKeyDown() ? ModNetwork.KuroroAction.SECONDARY : ModNetwork.KuroroAction.PRIMARY;
                sendAction(mc, p, act, KuroroAbilities.activeActionRange(p));
            }
        }

        if (!d.isActive(CharacterSkill.TELEPORT.id)) return;
        // Shift + Sun and Moon marked: no teleport interception
        if (CharacterSkill.SUN_AND_MOON.id.equals(d.marked()) && p.isShiftKeyDown()) return;

        // Attack clicks are consumed here, so they are not left for any later handling of the
        // attack key.
        boolean clicked = false;
        while (mc.options.keyAttack.consumeClick()) clicked = true;
        if (!clicked) return;

        // Only ENTITIES can be targeted - blocks cannot (so the
        // "no target" message fires reliably when not looking at a mob).
        float range = KuroroAbilities.tpRange(KuroroAbilities.rank(p, CharacterSkill.TELEPORT));
        // Uses the teleport rank's range rather than the V action range.
        int targetId = raycastTarget(mc, p, range);
        if (targetId >= 0) {
            mc.gui.setScreen(new TeleportWheelScreen(targetId));
        } else {
            p.sendOverlayMessage(net.minecraft.network.chat.Component
                .translatable("message.hxhmod.teleport.no_target"));
        }
    }

    /**
     * The ray is cast with the range passed in by the caller; each caller picks the range for its
     * action.
     */
    private static void sendAction(net.minecraft.client.Minecraft mc,
            net.minecraft.world.entity.player.Player p, int action, float range) {
        // A missing target is sent as 0, so entity id 0 is sent as 1 and the server must subtract
        // one.
        int targetId = raycastTarget(mc, p, range);
        // encoded +1 (0 = none)
        net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(
            new com.belrezo.hxhmod.network.ModNetwork.KuroroAction(action,
                targetId >= 0 ? targetId + 1 : 0));
    }

    /** Looked-at LIVING entity id within range (blocks return -1). */
    private static int raycastTarget(net.minecraft.client.Minecraft mc,
            net.minecraft.world.entity.player.Player p, float range) {
        net.minecraft.world.phys.Vec3 eye = p.getEyePosition();
        net.minecraft.world.phys.Vec3 end = eye.add(p.getViewVector(1f).scale(range));
        // Blocks are clipped first and the ray is shortened to the hit point, so entities behind a
        // wall cannot be targeted.
        net.minecraft.world.phys.BlockHitResult block = mc.level.clip(new net.minecraft.world.level.ClipContext(eye, end,
            net.minecraft.world.level.ClipContext.Block.COLLIDER,
            net.minecraft.world.level.ClipContext.Fluid.NONE, p));
        if (block.getType() != net.minecraft.world.phys.HitResult.Type.MISS) end = block.getLocation();
        // Candidates come from the segment's box widened by 1.1 and are limited to the squared
        // eye-to-end distance. The caster, spectators, dead entities and OrderPuppetEntity are
        // excluded.
        net.minecraft.world.phys.EntityHitResult hit = net.minecraft.world.entity.projectile.ProjectileUtil.getEntityHitResult(p, eye, end,
            new net.minecraft.world.phys.AABB(eye, end).inflate(1.1),
            e -> e instanceof net.minecraft.world.entity.LivingEntity
                && e.isAlive() && !e.isSpectator() && e != p
                && !(e instanceof com.belrezo.hxhmod.entity.OrderPuppetEntity),
            eye.distanceToSqr(end));
        return hit != null ? hit.getEntity().getId() : -1;
    }

    @SubscribeEvent
    static void onTick(ClientTickEvent.Post event) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // Without a world the stored visuals belong to no level, so they are dropped.
        if (mc.player == null || mc.level == null) {
            VISUALS.clear();
            return;
        }
        // Nothing is drawn or expired while paused, because game time does not advance then.
        if (mc.isPaused()) return;
        net.minecraft.client.multiplayer.ClientLevel level = mc.level;
        long now = level.getGameTime();

        // Sun and Moon while charging: dust at the hand, changing color once fully charged
        // (20 ticks); when charged there are additional end rod sparks.
        if (moonChargeTicks > 2 && mc.player.tickCount % 2 == 0) {
            // Converts degrees to radians. The offset puts the point 0.5 forward and 0.35 to the
            // right; at yaw 0 it is (-0.35, -0.35, 0.5) from the eyes.
            float yaw = mc.player.getYRot() * 0.017453292F;
            double ox = -Math.cos(yaw) * 0.35 - Math.sin(yaw) * 0.5;
            double oz = -Math.sin(yaw) * 0.35 + Math.cos(yaw) * 0.5;
            net.minecraft.world.phys.Vec3 hand = mc.player.getEyePosition().add(ox, -0.35, oz);
            // The colour switches at the same 20-tick threshold that turns the release into action
            // 2.
            int col = moonChargeTicks >= 20 ? 0xFF80DEEA : 0xFF29B6F6;
            level.addParticle(new net.minecraft.core.particles.DustParticleOptions(col, 1.1F),
                hand.x, hand.y, hand.z, 0, 0.03, 0);
            if (moonChargeTicks >= 20) {
                level.addParticle(net.minecraft.core.particles.ParticleTypes.END_ROD,
                    hand.x, hand.y, hand.z, 0, 0.02, 0);
            }
        }

        // Marker particles
        if (mc.player.tickCount % 8 == 0) {
            HatsuData d = KuroroAbilities.get(mc.player);
            if (d.isActive(CharacterSkill.TELEPORT.id)) {
                int color = com.belrezo.hxhmod.nen.NenManager.get(mc.player).color();
                for (net.minecraft.core.GlobalPos g : d.marks()) {
                    if (!g.dimension().equals(level.dimension())) continue;
                    if (g.pos().distToCenterSqr(mc.player.position()) > 4096) continue;
                    for (int k = 0; k < 4; k++) {
                        level.addParticle(
                            new net.minecraft.core.particles.DustParticleOptions(color, 1.0f),
                            g.pos().getX() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 0.4,
                            g.pos().getY() + 0.1 + k * 0.45,
                            g.pos().getZ() + 0.5 + (level.getRandom().nextDouble() - 0.5) * 0.4,
                            0, 0.02, 0);
                    }
                }
            }
        }

        // Ability visuals on affected entities (server-synced flag bits)
        if (mc.player.tickCount % 2 != 0 || VISUALS.isEmpty()) return;
        // An explicit iterator lets stale entries be removed while looping without a concurrent
        // modification error.
        java.util.Iterator<java.util.Map.Entry<Integer, VisualEntry>> it = VISUALS.entrySet().iterator();
        while (it.hasNext()) {
            var en = it.next();
            VisualEntry ve = en.getValue();
            net.minecraft.world.entity.Entity e = level.getEntity(en.getKey());
            // The check is greater-or-equal, so the entry is already gone on its expiry tick
            // itself.
            if (e == null || !e.isAlive() || now >= ve.expireTick()) { it.remove(); continue; }
            int f = ve.flags();
            double x = e.getX(), y = e.getY(), z = e.getZ();
            double h = e.getBbHeight();
            // Width is floored at 0.45 so rings on thin entities do not collapse onto the body.
            double w = Math.max(0.45, e.getBbWidth());
            float t = e.tickCount;

            // Bit 0: red ring at the feet + white speck
            if ((f & 1) != 0) {
                for (int i = 0; i < 8; i++) {
                    // 8 points 45° apart, turning 0.15 rad per entity tick.
                    double a = (i * Math.PI * 2 / 8) + t * 0.15;
                    double r = 0.28;
                    level.addParticle(new net.minecraft.core.particles.DustParticleOptions(i % 2 == 0 ? 0xFFC62828 : 0xFF8E0000, 1.15F),
                        x + Math.cos(a) * r, y + 0.18 + (i % 3) * 0.1, z + Math.sin(a) * r, 0, 0.01, 0);
                }
                level.addParticle(new net.minecraft.core.particles.DustParticleOptions(0xFFF5F5F5, 1F),
                    x, y + 0.48, z, 0, 0.01, 0);
            }
            // Bit 6: red panel with gold border in front of the entity
            if ((f & 64) != 0) {
                net.minecraft.world.phys.Vec3 look = e.getViewVector(1f);
                // Horizontal right-hand perpendicular of the look vector. When the entity looks
                // straight up or down, this normalizes a zero vector to zero and the 7×5 grid
                // collapses into one column.
                net.minecraft.world.phys.Vec3 right = new net.minecraft.world.phys.Vec3(-look.z, 0, look.x).normalize();
                net.minecraft.world.phys.Vec3 c = e.position().add(look.scale(1.35)).add(0, 0.9, 0);
                for (int ix = -3; ix <= 3; ix++) {
                    for (int iy = -2; iy <= 2; iy++) {
                        net.minecraft.world.phys.Vec3 pt = c
                            .add(right.scale(ix * 0.28))
                            .add(0, iy * 0.25, 0);
                        // The outer ring of the 7×5 grid (|ix| = 3 or |iy| = 2) is gold and the
                        // inside is red.
                        int col = (Math.abs(ix) == 3 || Math.abs(iy) == 2) ? 0xFFFFCA28 : 0xFFC62828;
                        level.addParticle(new net.minecraft.core.particles.DustParticleOptions(col, 1.1F),
                            pt.x, pt.y, pt.z, 0, 0, 0);
                    }
                }
            }
            // Bit 1: orbiting gold ring at upper body height.
            if ((f & 2) != 0) {
                double r = w * 0.65;
                for (int i = 0; i < 6; i++) {
                    // 6 points 60° apart, turning 0.22 rad per entity tick.
                    double a = t * 0.22 + i * Math.PI / 3;
                    level.addParticle(new net.minecraft.core.particles.DustParticleOptions(0xFFFFCA28, 1.1F),
                        x + Math.cos(a) * r, y + h * 0.62, z + Math.sin(a) * r, 0, 0.01, 0);
                }
            }
            // Bit 2: counter-orbiting blue ring; bit 3 (charged) makes it lighter and larger, plus glow.
            if ((f & 4) != 0) {
                boolean charged = (f & 8) != 0;
                double r = w * 0.72;
                int col = charged ? 0xFF80DEEA : 0xFF29B6F6;
                for (int i = 0; i < 6; i++) {
                    // The negated tick term makes this ring turn opposite to the bit 1 ring.
                    double a = -t * 0.22 + i * Math.PI / 3;
                    level.addParticle(new net.minecraft.core.particles.DustParticleOptions(col, charged ? 1.3F : 1.1F),
                        x + Math.cos(a) * r, y + h * 0.42, z + Math.sin(a) * r, 0, 0.01, 0);
                }
                if (charged && e.tickCount % 4 == 0) {
                    level.addParticle(net.minecraft.core.particles.ParticleTypes.END_ROD,
                        x, y + h * 0.55, z, 0, 0.03, 0);
                }
            }
            // Bits 4/5: yellow and purple markers above the head + occasional motes
            // (purple for bit 4, pink-purple otherwise).
            if ((f & 0x30) != 0) {
                // Bit 4 picks the mote colour; bit 5 alone gives pink-purple.
                boolean puppet = (f & 16) != 0;
                level.addParticle(new net.minecraft.core.particles.DustParticleOptions(0xFFFFD54F, 0.9F),
                    x, y + h + 0.18, z, 0, 0, 0);
                level.addParticle(new net.minecraft.core.particles.DustParticleOptions(0xFFAB47BC, 1.1F),
                    x, y + h + 0.36, z, 0, 0, 0);
                if (e.tickCount % 6 == 0) {
                    for (int i = 0; i < 6; i++) {
                        double a = i * Math.PI / 3 + t * 0.15;
                        level.addParticle(new net.minecraft.core.particles.DustParticleOptions(puppet ? 0xFFAB47BC : 0xFFE040FB, 0.9F),
                            x + Math.cos(a) * 0.38, y + h + 0.32, z + Math.sin(a) * 0.38, 0, 0.02, 0);
                    }
                }
            }
            // Bit 4 also adds a body ring (shared bit with the head markers, but different position)
            if ((f & 16) != 0) {
                double r = w * 0.72;
                for (int i = 0; i < 6; i++) {
                    double a = t * 0.28 + i * Math.PI / 3;
                    int col = (i % 2 == 0) ? 0xFFFFB300 : 0xFF2ECC71; // orange / green
                    level.addParticle(new net.minecraft.core.particles.DustParticleOptions(col, 1.15F),
                        x + Math.cos(a) * r, y + h * 0.55, z + Math.sin(a) * r, 0, 0.015, 0);
                }
            }
            // Bit 5: falling red/orange motes.
            if ((f & 32) != 0) {
                for (int i = 0; i < 4; i++) {
                    // Negative tick term and a downward velocity of 0.02, with heights alternating
                    // between 0.35 and 0.6 of the body height.
                    double a = -t * 0.35 + i * Math.PI / 2;
                    level.addParticle(new net.minecraft.core.particles.DustParticleOptions(i % 2 == 0 ? 0xFFD50000 : 0xFFFF6D00, 1.05F),
                        x + Math.cos(a) * (w * 0.5), y + h * (0.35 + (i % 2) * 0.25), z + Math.sin(a) * (w * 0.5), 0, -0.02, 0);
                }
            }
        }
    }
}
