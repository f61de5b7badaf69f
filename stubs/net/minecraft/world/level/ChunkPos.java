// Stand-in for Minecraft's ChunkPos: a chunk's coordinates, 16 blocks a side.
package net.minecraft.world.level;

import java.util.Objects;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int f_45578_;
    public final int f_45579_;

    public ChunkPos(int x, int z) {
        this.f_45578_ = x;
        this.f_45579_ = z;
    }

    public ChunkPos(BlockPos pos) { this(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    @Override
    public boolean equals(Object o) { return o instanceof ChunkPos pos && pos.f_45578_ == f_45578_ && pos.f_45579_ == f_45579_; }

    @Override
    public int hashCode() { return Objects.hash(f_45578_, f_45579_); }
}
