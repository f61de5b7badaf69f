// Stand-in for Minecraft's Component: chat text.
package net.minecraft.network.chat;

public interface Component {
    /** A literal text component. */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text); }

    /** The plain text with its appended parts. */
    String getString();
}
