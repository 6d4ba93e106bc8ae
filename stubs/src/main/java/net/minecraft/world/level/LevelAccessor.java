// Stand-in for Minecraft's LevelAccessor: a level's entities, players, random and difficulty on top of its places.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public interface LevelAccessor extends LevelReader {
    RandomSource getRandom();

    DifficultyInstance getCurrentDifficultyAt(BlockPos pos);

    List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate);

    /**
     * Abstract in this stub, but in Minecraft, EntityGetter gives both getNearestPlayer overloads
     * default bodies.
     */
    @Nullable
    Player getNearestPlayer(Entity entity, double distance);

    @Nullable
    Player getNearestPlayer(double x, double y, double z, double distance, boolean creativePlayers);
}
