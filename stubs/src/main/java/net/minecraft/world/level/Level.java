// Stand-in for Minecraft's Level: a flat world of one dimension with its biomes, light, entities and random.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.attribute.EnvironmentAttribute;
import net.minecraft.world.attribute.EnvironmentAttributeReader;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Every block below {@code groundY} is solid ground and every block from it up is air, so mobs stand at
 * {@code groundY}. Light comes from the open sky above the ground (when the dimension has a sky) and from
 * light sources the host places.
 */
public class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;
    private static final int MAX_HORIZONTAL = 30_000_000;

    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final BiomeSource biomeSource;
    private final int groundY;
    private final boolean hasSkyLight;
    private final boolean isClientSide;
    private final Map<BlockPos, Integer> lightSources = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private int skyDarken;

    public Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, BiomeSource biomeSource, int groundY,
            boolean hasSkyLight, boolean isClientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.biomeSource = biomeSource;
        this.groundY = groundY;
        this.hasSkyLight = hasSkyLight;
        this.isClientSide = isClientSide;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath("minecraft", path));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    /** The server running this level; a client level has none. */
    public @Nullable MinecraftServer getServer() {
        return null;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    /** The lowest air block: mobs stand here. */
    public int getGroundY() {
        return groundY;
    }

    // ----- places -----

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        return biomeSource.getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
    }

    /** Attribute values at a position come from the biome there, after its modifiers. */
    @Override
    public EnvironmentAttributeReader environmentAttributes() {
        return new EnvironmentAttributeReader() {
            @Override
            public <V> V getValue(EnvironmentAttribute<V> attribute, BlockPos pos) {
                return getBiome(pos).value().getModifiedEnvironmentAttributes()
                        .applyModifier(attribute, attribute.defaultValue());
            }
        };
    }

    @Override
    public boolean isEmptyBlock(BlockPos pos) {
        return pos.getY() >= groundY || pos.getY() < MIN_Y;
    }

    @Override
    public boolean noCollision(AABB box) {
        return box.minY >= groundY || box.maxY <= MIN_Y;
    }

    @Override
    public boolean isInWorldBounds(BlockPos pos) {
        return pos.getY() >= MIN_Y && pos.getY() < MAX_Y
                && pos.getX() >= -MAX_HORIZONTAL && pos.getX() < MAX_HORIZONTAL
                && pos.getZ() >= -MAX_HORIZONTAL && pos.getZ() < MAX_HORIZONTAL;
    }

    /** The flat world is generated wherever it is looked at, so every place within the bounds is loaded. */
    @Override
    public boolean isLoaded(BlockPos pos) {
        return isInWorldBounds(pos);
    }

    /** The ray stops where it enters the ground, or runs to its end. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        if (from.y < groundY) {
            return new BlockHitResult(from);
        }
        if (to.y < groundY) {
            double t = (from.y - groundY) / (from.y - to.y);
            return new BlockHitResult(from.add(to.subtract(from).scale(t)));
        }
        return new BlockHitResult(to);
    }

    // ----- light -----

    @Override
    public int getMaxLocalRawBrightness(BlockPos pos) {
        int sky = hasSkyLight && pos.getY() >= groundY ? 15 - skyDarken : 0;
        return Math.max(Math.max(sky, 0), blockLight(pos));
    }

    private int blockLight(BlockPos pos) {
        if (pos.getY() < groundY) {
            return 0;
        }
        int light = 0;
        for (Map.Entry<BlockPos, Integer> source : lightSources.entrySet()) {
            BlockPos at = source.getKey();
            int distance = Math.abs(at.getX() - pos.getX()) + Math.abs(at.getY() - pos.getY())
                    + Math.abs(at.getZ() - pos.getZ());
            light = Math.max(light, source.getValue() - distance);
        }
        return light;
    }

    /** How much the sky light is dimmed: 0 at noon, 11 at midnight. */
    public void setSkyDarken(int skyDarken) {
        this.skyDarken = Math.clamp(skyDarken, 0, 15);
    }

    /** Places a light source (such as a torch, 14) that lights blocks around it, one level less per block. */
    public void setLightSource(BlockPos pos, int emission) {
        if (emission <= 0) {
            lightSources.remove(pos);
        } else {
            lightSources.put(pos, Math.min(emission, 15));
        }
    }

    @Override
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance();
    }

    // ----- entities -----

    /**
     * Adds the entity to the level after posting EntityJoinLevelEvent, as NeoForge does; false when it was
     * removed, one with the same UUID is here, or a listener cancelled the join.
     */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || getEntity(entity.getUUID()) != null) {
            return false;
        }
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, false)).isCanceled()) {
            return false;
        }
        entities.put(entity.getId(), entity);
        entity.onAddedToLevel();
        return true;
    }

    public @Nullable Entity getEntity(int id) {
        Entity entity = entities.get(id);
        if (entity != null && entity.isRemoved()) {
            entities.remove(id);
            return null;
        }
        return entity;
    }

    public @Nullable Entity getEntity(UUID uuid) {
        for (Entity entity : getAllEntities()) {
            if (entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    /** The entities in the level, removed ones left out. */
    public List<Entity> getAllEntities() {
        entities.values().removeIf(Entity::isRemoved);
        return List.copyOf(entities.values());
    }

    @Override
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity != except && entity.getBoundingBox().intersects(box) && predicate.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }

    @Override
    public @Nullable Player getNearestPlayer(Entity entity, double distance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, false);
    }

    /**
     * The nearest non-spectator player within the distance (any distance when it is negative). The stand-in
     * has no game modes, so creativePlayers excludes nobody more.
     */
    @Override
    public @Nullable Player getNearestPlayer(double x, double y, double z, double distance, boolean creativePlayers) {
        Player nearest = null;
        double best = -1.0;
        for (Player player : players()) {
            if (player.isSpectator()) {
                continue;
            }
            double dx = player.getX() - x;
            double dy = player.getY() - y;
            double dz = player.getZ() - z;
            double sqr = dx * dx + dy * dy + dz * dz;
            if ((distance < 0.0 || sqr < distance * distance) && (best == -1.0 || sqr < best)) {
                nearest = player;
                best = sqr;
            }
        }
        return nearest;
    }

    @Override
    public String toString() {
        return "Level[" + dimension.identifier() + "]";
    }
}
