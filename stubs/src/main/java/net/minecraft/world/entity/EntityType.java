// Stand-in for the game: a kind of entity, with the vanilla kinds that the mod and the runs use.
package net.minecraft.world.entity;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.animal.Cod;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.Tags;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = vanilla("player", null, 0.6F, 1.8F, mob(20).add(Attributes.ATTACK_DAMAGE, 1.0), null);
    public static final EntityType<ItemEntity> ITEM = vanilla("item", ItemEntity::new, 0.25F, 0.25F, null, null);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = vanilla("experience_orb", ExperienceOrb::new, 0.5F, 0.5F, null, null);
    public static final EntityType<ArmorStand> ARMOR_STAND = vanilla("armor_stand", ArmorStand::new, 0.5F, 1.975F, mob(20), null);
    public static final EntityType<Pig> PIG = vanilla("pig", Pig::new, 0.9F, 0.9F, mob(10), Items.PORKCHOP);
    public static final EntityType<Cow> COW = vanilla("cow", Cow::new, 0.9F, 1.4F, mob(10), Items.BEEF);
    public static final EntityType<Cod> COD = vanilla("cod", Cod::new, 0.5F, 0.3F, mob(3), null);
    public static final EntityType<Wolf> WOLF = vanilla("wolf", Wolf::new, 0.6F, 0.85F, mob(8).add(Attributes.ATTACK_DAMAGE, 4.0), null);
    public static final EntityType<Horse> HORSE = vanilla("horse", Horse::new, 1.4F, 1.6F, mob(30), null);
    public static final EntityType<Villager> VILLAGER = vanilla("villager", Villager::new, 0.6F, 1.95F, mob(20), null);
    public static final EntityType<IronGolem> IRON_GOLEM = vanilla("iron_golem", IronGolem::new, 1.4F, 2.7F, mob(100).add(Attributes.ATTACK_DAMAGE, 15.0), null);
    public static final EntityType<SnowGolem> SNOW_GOLEM = vanilla("snow_golem", SnowGolem::new, 0.7F, 1.9F, mob(4), null);
    public static final EntityType<Allay> ALLAY = vanilla("allay", Allay::new, 0.35F, 0.6F, mob(20), null);
    public static final EntityType<Zombie> ZOMBIE = vanilla("zombie", Zombie::new, 0.6F, 1.95F, monster(20), Items.ROTTEN_FLESH);
    public static final EntityType<Skeleton> SKELETON = vanilla("skeleton", Skeleton::new, 0.6F, 1.99F, monster(20), Items.BONE);
    public static final EntityType<WitherBoss> WITHER = vanilla("wither", WitherBoss::new, 0.9F, 3.5F, monster(300), Items.NETHER_STAR);
    public static final EntityType<EnderDragon> ENDER_DRAGON = vanilla("ender_dragon", EnderDragon::new, 16.0F, 8.0F, mob(200), null);
    public static final EntityType<ElderGuardian> ELDER_GUARDIAN = vanilla("elder_guardian", ElderGuardian::new, 2.0F, 2.0F, monster(80), null);
    public static final EntityType<Warden> WARDEN = vanilla("warden", Warden::new, 0.9F, 2.9F, monster(500), null);
    private static final Map<TagKey<EntityType<?>>, Set<EntityType<?>>> TAGS = Map.of(
            Tags.EntityTypes.BOSSES, Set.of(WITHER, ENDER_DRAGON),
            EntityTypeTags.AQUATIC, Set.of(COD));

    @Nullable
    private final EntityFactory<T> factory;
    private final float width, height;
    @Nullable
    private final Item loot;

    EntityType(@Nullable EntityFactory<T> factory, float width, float height, @Nullable Item loot) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.loot = loot;
    }

    private static AttributeSupplier.Builder mob(double health) {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, health);
    }

    private static AttributeSupplier.Builder monster(double health) {
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, health);
    }

    private static <T extends Entity> EntityType<T> vanilla(String id, @Nullable EntityFactory<T> factory, float width,
            float height, @Nullable AttributeSupplier.Builder attributes, @Nullable Item loot) {
        EntityType<T> type = new EntityType<>(factory, width, height, loot);
        BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(id), type);
        if (attributes != null) DefaultAttributes.put(type, attributes.build());
        return type;
    }

    public static ResourceLocation getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    public static Optional<EntityType<?>> byString(String id) {
        return BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.tryParse(id));
    }

    public static Optional<Entity> create(CompoundTag tag, Level level) {
        return byString(tag.getString("id")).map(type -> type.create(level)).map(e -> {
            e.load(tag);
            return e;
        });
    }

    @Nullable
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    /**
     * Membership is read from the fixed TAGS map, while the game checks the type's registry holder
     * against tags loaded from data.
     */
    public boolean is(TagKey<EntityType<?>> tag) {
        return TAGS.getOrDefault(tag, Set.of()).contains(this);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    @Nullable
    public Item getLoot() {
        return loot;
    }

    public String getDescriptionId() {
        ResourceLocation id = getKey(this);
        return "entity." + id.getNamespace() + "." + id.getPath();
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F, height = 1.8F;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        /**
         * The category is dropped here, while the game stores it on the built type.
         */
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * Ignored in this stub, like clientTrackingRange below; the game keeps both values on the
         * type.
         */
        public Builder<T> eyeHeight(float eyeHeight) {
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            return this;
        }

        /**
         * The name is ignored and the type gets no loot item; it is also neither registered nor
         * given default attributes by this call.
         */
        public EntityType<T> build(String name) {
            return new EntityType<>(factory, width, height, null);
        }
    }
}
