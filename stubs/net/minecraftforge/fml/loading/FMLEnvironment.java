// Stand-in for Forge's net.minecraftforge.fml.loading.FMLEnvironment: which distribution is running.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    /** The launcher runs the client, with its integrated server in the same process. */
    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
