// Stand-in for Minecraft's Entity: a plain entity with type, level, position, random, UUID and saved data.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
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

/**
 * A bare entity whose position, rotation, UUID, name and NeoForge data live in plain fields, and
 * whose size and box come from its type. Unlike Minecraft's Entity, it has no tick method, and
 * getViewVector ignores the partial tick and uses the current rotation. Saving writes only Pos,
 * Rotation, UUID, CustomName and NeoForgeData. The custom name is stored as its plain string
 * rather than a serialized component, so load turns it back into literal text without styling.
 */
public class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private final Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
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

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public ProblemReporter.PathElement problemPath() {
        return () -> type + "@" + uuid;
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

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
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

    public Vec3 getEyePosition() {
        return new Vec3(x, y + getBbHeight() * 0.85F, z);
    }

    /** The unit vector the entity looks along, from its pitch and yaw in degrees. */
    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public double distanceToSqr(Entity other) {
        return position().distanceToSqr(other.position());
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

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

    /** NeoForge's per-entity data, saved with the entity as NeoForgeData. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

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
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        output.putTag("UUID", new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
        if (customName != null) {
            output.putString("CustomName", customName.getString());
        }
        if (persistentData != null && !persistentData.isEmpty()) {
            output.putTag("NeoForgeData", persistentData.copy());
        }
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        if (input.getTag("Pos").orElse(null) instanceof ListTag list && list.size() == 3) {
            setPos(number(list.get(0)), number(list.get(1)), number(list.get(2)));
        }
        if (input.getTag("Rotation").orElse(null) instanceof ListTag list && list.size() == 2) {
            yRot = (float) number(list.get(0));
            xRot = (float) number(list.get(1));
        }
        if (input.getTag("UUID").orElse(null) instanceof IntArrayTag ints && ints.getAsIntArray().length == 4) {
            int[] i = ints.getAsIntArray();
            uuid = new UUID((long) i[0] << 32 | i[1] & 0xFFFFFFFFL, (long) i[2] << 32 | i[3] & 0xFFFFFFFFL);
        }
        customName = input.getString("CustomName").map(Component::literal).orElse(null);
        persistentData = input.getTag("NeoForgeData").orElse(null) instanceof CompoundTag data ? data.copy() : null;
        readAdditionalSaveData(input);
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }

    static double number(@Nullable Tag tag) {
        return tag instanceof NumericTag number ? number.box().doubleValue() : 0.0;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getPlainTextName() + "'/" + id + ", " + level + ", " + position() + "]";
    }
}
