// Stand-in for Minecraft's net.minecraft.world.InteractionResultHolder: a use outcome and the resulting object.
package net.minecraft.world;

public final class InteractionResultHolder<T> {
    private final InteractionResult result;

    private InteractionResultHolder(InteractionResult result) {
        this.result = result;
    }

    /** sidedSuccess */
    public static <T> InteractionResultHolder<T> m_19092_(T object, boolean clientSide) {
        // The object argument is dropped and nothing returns it, unlike the game's holder, whose
        // getObject gives it back.
        return new InteractionResultHolder<>(InteractionResult.m_19078_(clientSide));
    }

    /** pass */
    public static <T> InteractionResultHolder<T> m_19098_(T object) {
        return new InteractionResultHolder<>(InteractionResult.PASS);
    }

    /** getResult */
    public InteractionResult m_19089_() { return result; }
}
