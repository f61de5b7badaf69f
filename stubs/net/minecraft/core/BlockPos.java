// Stand-in for Minecraft's BlockPos: a block's coordinates.
package net.minecraft.core;

import java.util.Objects;

public class BlockPos {
    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int m_123341_() { return x; }
    public int m_123343_() { return z; }

    @Override
    public boolean equals(Object o) { return o instanceof BlockPos pos && pos.x == x && pos.y == y && pos.z == z; }

    @Override
    public int hashCode() { return Objects.hash(x, y, z); }
}
