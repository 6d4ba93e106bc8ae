// Stand-in for Minecraft's BlockHitResult: a ray trace that hit a block, or missed at its end point.
package net.minecraft.world.phys;

public class BlockHitResult extends HitResult {
    public BlockHitResult(Vec3 location) {
        super(location);
    }
}
