// Stand-in for Minecraft's FriendlyByteBuf: bytes written and read back in order.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class FriendlyByteBuf {
    private byte[] bytes = new byte[64];
    private int writerIndex;
    private int readerIndex;

    public FriendlyByteBuf writeInt(int value) {
        if (writerIndex + 4 > bytes.length) bytes = Arrays.copyOf(bytes, bytes.length * 2 + 4);
        for (int shift = 24; shift >= 0; shift -= 8) bytes[writerIndex++] = (byte) (value >>> shift);
        return this;
    }

    public int readInt() {
        if (readerIndex + 4 > writerIndex) throw new IndexOutOfBoundsException("No int left to read");
        int value = 0;
        for (int i = 0; i < 4; i++) value = value << 8 | bytes[readerIndex++] & 0xFF;
        return value;
    }

    /** Writes a string as its UTF-8 length and bytes. */
    public FriendlyByteBuf m_130070_(String string) {
        byte[] utf8 = string.getBytes(StandardCharsets.UTF_8);
        // The length goes as a four-byte int here, where the game writes a VarInt and caps strings
        // at 32767 characters.
        writeInt(utf8.length);
        if (writerIndex + utf8.length > bytes.length) bytes = Arrays.copyOf(bytes, bytes.length * 2 + utf8.length);
        System.arraycopy(utf8, 0, bytes, writerIndex, utf8.length);
        writerIndex += utf8.length;
        return this;
    }

    /** Reads a string written by m_130070_. */
    public String m_130277_() {
        int length = readInt();
        if (readerIndex + length > writerIndex) throw new IndexOutOfBoundsException("String runs past the written bytes");
        String string = new String(bytes, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        return string;
    }
}
