// Stand-in for Minecraft's ProjectileUtil: finds the nearest entity a ray passes through.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class ProjectileUtil {
    /**
     * The entity in the area, other than the shooter, whose box the ray from start to end hits first and within
     * maxDistanceSqr; one whose box holds the start is hit at distance 0.
     */
    public static @Nullable EntityHitResult getEntityHitResult(Entity shooter, Vec3 start, Vec3 end, AABB area,
            Predicate<Entity> filter, double maxDistanceSqr) {
        double best = maxDistanceSqr;
        Entity hitEntity = null;
        Vec3 hitLocation = null;
        for (Entity entity : shooter.level().getEntities(shooter, area, filter)) {
            AABB box = entity.getBoundingBox();
            Optional<Vec3> clip = box.clip(start, end);
            if (box.contains(start)) {
                if (best >= 0.0) {
                    hitEntity = entity;
                    hitLocation = clip.orElse(start);
                    best = 0.0;
                }
            } else if (clip.isPresent()) {
                double distance = start.distanceToSqr(clip.get());
                if (distance < best || best == 0.0) {
                    hitEntity = entity;
                    hitLocation = clip.get();
                    best = distance;
                }
            }
        }
        return hitEntity == null ? null : new EntityHitResult(hitEntity, hitLocation);
    }
}
