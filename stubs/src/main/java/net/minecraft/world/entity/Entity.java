// Stand-in for Minecraft's Entity: a plain entity with type, level, position, random, UUID and saved data.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    /** NeoForge keeps an entity's persistent data under this key. */
    private static final String PERSISTENT_DATA = "NeoForgeData";

    private final EntityType<?> type;
    private final Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    public int tickCount;
    private @Nullable Component customName;
    private @Nullable CompoundTag persistentData;
    private boolean removed;
    private boolean addedToLevel;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public RandomSource getRandom() {
        return random;
    }

    // ----- identity -----

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public ProblemReporter.PathElement problemPath() {
        return () -> type + "@" + getStringUUID();
    }

    // ----- names -----

    public @Nullable Component getCustomName() {
        return customName;
    }

    public void setCustomName(@Nullable Component customName) {
        this.customName = customName;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public Component getName() {
        return customName != null ? customName : type.getDescription();
    }

    public Component getDisplayName() {
        return getName();
    }

    public String getPlainTextName() {
        return getName().getString();
    }

    // ----- position -----

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Moves the entity and sets its facing at once. */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public AABB getBoundingBox() {
        return type.getSpawnAABB(x, y, z);
    }

    public float getEyeHeight() {
        return getBbHeight() * 0.85F;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    /** The unit vector the entity looks along, from its pitch and yaw in degrees. */
    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cosYaw = Math.cos(yaw);
        double sinYaw = Math.sin(yaw);
        double cosPitch = Math.cos(pitch);
        double sinPitch = Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public double distanceToSqr(Entity other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    // ----- state -----

    public boolean isSpectator() {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
    }

    /** Called by the level when the entity is added to it. */
    public void onAddedToLevel() {
        addedToLevel = true;
    }

    public boolean isAddedToLevel() {
        return addedToLevel;
    }

    /** NeoForge's per-entity data, saved with the entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    // ----- saving -----

    public void saveWithoutId(ValueOutput output) {
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(x));
        pos.add(DoubleTag.valueOf(y));
        pos.add(DoubleTag.valueOf(z));
        output.putTag("Pos", pos);
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(yRot));
        rotation.add(FloatTag.valueOf(xRot));
        output.putTag("Rotation", rotation);
        output.putTag("UUID", new IntArrayTag(uuidToInts(uuid)));
        if (customName != null) {
            output.putString("CustomName", customName.getString());
        }
        if (persistentData != null && !persistentData.isEmpty()) {
            output.putTag(PERSISTENT_DATA, persistentData.copy());
        }
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        input.getTag("Pos").flatMap(Tag::asList).filter(list -> list.size() == 3).ifPresent(list ->
                setPos(number(list.get(0)), number(list.get(1)), number(list.get(2))));
        input.getTag("Rotation").flatMap(Tag::asList).filter(list -> list.size() == 2).ifPresent(list -> {
            setYRot((float) number(list.get(0)));
            setXRot((float) number(list.get(1)));
        });
        input.getTag("UUID").ifPresent(tag -> {
            if (tag instanceof IntArrayTag ints && ints.size() == 4) {
                uuid = uuidFromInts(ints.getAsIntArray());
            }
        });
        Optional<String> name = input.getString("CustomName");
        customName = name.map(Component::literal).orElse(null);
        persistentData = input.getTag(PERSISTENT_DATA).flatMap(Tag::asCompound).map(CompoundTag::copy).orElse(null);
        readAdditionalSaveData(input);
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }

    private static double number(Tag tag) {
        return tag.asDouble().orElse(0.0);
    }

    private static int[] uuidToInts(UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        return new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least};
    }

    private static UUID uuidFromInts(int[] ints) {
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getPlainTextName() + "'/" + id + ", l='" + level + "', x="
                + x + ", y=" + y + ", z=" + z + "]";
    }
}
