// Stand-in for Ars Nouveau's com.hollingsworth.arsnouveau.api.ritual.RitualContext: a ritual's started, done and progress state.
package com.hollingsworth.arsnouveau.api.ritual;

import net.minecraft.nbt.CompoundTag;

public class RitualContext {
    public boolean isStarted;
    public boolean isDone;
    public int progress;

    public void write(CompoundTag tag) {
        tag.m_128379_("started", isStarted);
        tag.m_128379_("complete", isDone);
        tag.m_128405_("progress", progress);
    }

    public void read(CompoundTag tag) {
        isStarted = tag.m_128471_("started");
        isDone = tag.m_128471_("complete");
        progress = tag.m_128451_("progress");
    }
}
