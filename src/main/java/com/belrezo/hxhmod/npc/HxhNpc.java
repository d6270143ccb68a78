package com.belrezo.hxhmod.npc;

import com.belrezo.hxhmod.story.QuestManager;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.InteractGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.LookAtTradingPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TradeWithPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * NPC do Hunter x Hunter, construído sobre {@link AbstractVillager}.
 *
 * Além do que o aldeão já traz, guarda duas chaves sincronizadas e salvas:
 *
 * <ul>
 *   <li>{@code KIND} — quem ele é ({@link NpcKind});</li>
 *   <li>{@code SHOP} — a loja dele ({@link Shops}), ou vazio se não for lojista.</li>
 * </ul>
 *
 * É sempre invulnerável e nunca despawna.
 */
public class HxhNpc extends AbstractVillager {

    /**
     * Kind and shop are synced as string ids rather than ordinals, so reordering the enums keeps
     * saves and clients in step.
     */
    private static final EntityDataAccessor<String> KIND =
        SynchedEntityData.defineId(HxhNpc.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> SHOP =
        SynchedEntityData.defineId(HxhNpc.class, EntityDataSerializers.STRING);

    public HxhNpc(EntityType<? extends HxhNpc> type, Level level) {
        super(type, level);
        setInvulnerable(true);
        setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 20.0D)
            .add(Attributes.MOVEMENT_SPEED, 0.5D)
            .add(Attributes.FOLLOW_RANGE, 32.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(KIND, NpcKind.MORADOR_COLETE.id());
        builder.define(SHOP, "");
    }

    public NpcKind kind() {
        // kind() can run before the synced data exists, for example when dimensions are asked for
        // early; it then answers the default resident, and any failed read does the same.
        if (this.entityData == null) return NpcKind.MORADOR_COLETE;
        try {
            return NpcKind.byId(this.entityData.get(KIND));
        } catch (RuntimeException ignored) {
            return NpcKind.MORADOR_COLETE; // qualquer falha na leitura → morador
        }
    }

    public void setKind(NpcKind kind) {
        this.entityData.set(KIND, kind.id());
        // The hitbox height comes from the kind, so the dimensions are recomputed on every change.
        refreshDimensions();
    }

    @Nullable
    public Shops shop() {
        String id = this.entityData.get(SHOP);
        // An empty string means no shop. An id that Shops does not know also gives null, so that
        // NPC turns into a plain resident.
        return id.isEmpty() ? null : Shops.byId(id);
    }

    /**
     * Define a loja do NPC ({@code null} = não é lojista). As trocas saem do enum.
     */
    public void setShop(@Nullable Shops shop) {
        this.entityData.set(SHOP, shop == null ? "" : shop.id());
        // With offers cleared, the next getOffers call rebuilds them through updateTrades from the
        // new shop.
        this.offers = null; // força recriar as trocas
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // On the client the kind arrives through sync, so the hitbox has to be refreshed here as
        // well.
        if (KIND.equals(key)) refreshDimensions();
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        // The width is always 0.6 and the eyes sit at 90% of the height. KURORO at 1.9 gives a 0.6
        // x 1.9 box with eyes at 1.71.
        return EntityDimensions.scalable(0.6F, kind().height()).withEyeHeight(kind().height() * 0.9F);
    }

    /** Nome que aparece acima do NPC. */
    public Component npcName() {
        Shops shop = shop();
        return shop != null ? kind().merchantName(shop) : kind().displayName();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output); // salva as trocas
        output.putString("hxh_kind", kind().id());
        // The raw shop string is saved, even when Shops no longer knows it.
        output.putString("hxh_shop", this.entityData.get(SHOP));
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input); // carrega as trocas
        // Missing keys fall back to the default resident with no shop. An unknown kind id is still
        // stored, and kind() reads it as MORADOR_COLETE.
        this.entityData.set(KIND, input.getStringOr("hxh_kind", NpcKind.MORADOR_COLETE.id()));
        this.entityData.set(SHOP, input.getStringOr("hxh_shop", ""));
        // The superclass read may have restored the flag as false, so it is forced back on.
        this.setInvulnerable(true); // sempre invulnerável, mesmo vindo do save
        this.refreshDimensions();
    }

    @Override
    protected void registerGoals() {
        // Flutua, negocia, cumprimenta quem chega e passeia perto de casa.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new TradeWithPlayerGoal(this));
        this.goalSelector.addGoal(1, new LookAtTradingPlayerGoal(this));
        // Priority 4 pulls the NPC back inside the radius given to setHome before the stroll at 8
        // can take it farther away.
        this.goalSelector.addGoal(4, new MoveTowardsRestrictionGoal(this, 0.45D));
        this.goalSelector.addGoal(8, new WaterAvoidingRandomStrollGoal(this, 0.4D));
        this.goalSelector.addGoal(9, new InteractGoal(this, Player.class, 3.0F, 1.0F));
        this.goalSelector.addGoal(10, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(11, new RandomLookAroundGoal(this));
    }

    /** Ancora o NPC em casa. Goal de retorno à restrição cuida do resto. */
    public void setHome(BlockPos home, int radius) {
        this.setHomeTo(home, radius);
    }

    @Override
    public boolean removeWhenFarAway(double sqDistance) {
        return false; // nunca despawna
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false; // invulnerável de verdade
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // The off hand, a dead NPC, or one already trading goes to the vanilla handler, so a
        // single click is handled only once.
        if (hand != InteractionHand.MAIN_HAND || !this.isAlive() || this.isTrading()) {
            return super.mobInteract(player, hand);
        }
        // The client only reports success. Everything after this line runs on the server, which is
        // why the cast on the next line holds.
        if (this.level().isClientSide()) return InteractionResult.SUCCESS;
        ServerPlayer sp = (ServerPlayer) player;
        this.getLookControl().setLookAt(player); // encara quem falou

        // QuestManager decide primeiro: conversa de missão, entrega e dica.
        if (QuestManager.talkTo(sp, this)) return InteractionResult.SUCCESS;
        // Quest handlers come before the shop. The first one that returns true ends the click, so
        // a shopkeeper with quest dialogue talks instead of trading.
        if (QuestManager.turnIn(sp, this)) return InteractionResult.SUCCESS;
        if (QuestManager.talkHint(sp, this)) return InteractionResult.SUCCESS;
        if (shop() != null) {
            // É lojista: abre o comércio
            this.setTradingPlayer(player);
            // The trading player has to be set before the screen opens. Level 0 goes with the
            // hidden progress bar.
            this.openTradingScreen(player, this.npcName(), 0);
            return InteractionResult.SUCCESS;
        }
        // Sem missão ativa diretamente com ele: uma falinha do repertório dele.
        say(sp, Component.translatable("npc.hxhmod." + kind().id() + ".talk." + this.getRandom().nextInt(3)));
        return InteractionResult.SUCCESS;
    }

    /** Fala alguma coisa pro jogador no chat, com o nome do NPC. */
    public void say(ServerPlayer player, Component line) {
        player.sendSystemMessage(Component.literal("<").append(this.npcName().copy().withStyle(ChatFormatting.GOLD))
            .append("> ").append(line));
        // The pitch varies between 1.3 and 1.6.
        this.playSound(SoundEvents.VILLAGER_AMBIENT, 0.4F, 1.3F + this.getRandom().nextFloat() * 0.3F);
    }

    // --- trocas: vêm do Shops, não de arquivo --------------------------------------

    @Override
    protected void updateTrades(ServerLevel level) {
        Shops shop = shop();
        // Trades are appended, which assumes offers were just recreated empty. A null or unknown
        // shop leaves the list empty.
        if (shop != null) this.getOffers().addAll(shop.offers());
    }

    /** Nada de XP de troca. */
    @Override
    protected void rewardTradeXp(MerchantOffer offer) {
    }

    @Override
    public boolean showProgressBar() {
        return false;
    }

    /** Sem reprodução. */
    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return null;
    }

    // --- sons ----------------------------------------------------------------------

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    public SoundEvent getNotifyTradeSound() {
        return SoundEvents.VILLAGER_YES;
    }

    @Override
    protected SoundEvent getTradeUpdatedSound(boolean validTrade) {
        return validTrade ? SoundEvents.VILLAGER_YES : SoundEvents.VILLAGER_NO;
    }
}
