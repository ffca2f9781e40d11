// Stand-in for Mojang's com.mojang.blaze3d.vertex.BufferUploader: records vertices drawn per render type name.
package com.mojang.blaze3d.vertex;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BufferUploader {
    // Insertion-ordered, so the record shows the order render types were first drawn in.
    private static final Map<String, Integer> DRAWN = new LinkedHashMap<>();

    private BufferUploader() {}

    public static synchronized void draw(String renderType, int vertices) {
        DRAWN.merge(renderType, vertices, Integer::sum);
    }

    /** A snapshot, so callers can keep it across a reset. */
    public static synchronized Map<String, Integer> drawn() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(DRAWN));
    }

    public static synchronized void reset() { DRAWN.clear(); }
}
