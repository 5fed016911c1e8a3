/*
 * Converts between bytes and Base64 text with '=' padding. encode packs every three source bytes
 * into four alphabet characters and adds a line break after each 72 source bytes. decode removes
 * those breaks, sizes its output from the text length less padding, and turns each four characters
 * back into three bytes.
 */
package com.ralvafen.droidtools.lang;

/**
 * A static class that enables Base64 encode/decode.
 */
public class EKBase64
{
    private final static String CHAR_SET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    /**
     * Maps a 6-bit value from 0 to 63 to its alphabet character; the static block below fills it
     * once.
     */
    private static byte[] encodeData;

    static
    {
        encodeData = new byte[64];
        for(int i = 0; i < encodeData.length; ++i)
            encodeData[i] = (byte) CHAR_SET.charAt(i);
    }

    public static byte[] decode(String encoded)
    {
        // the line breaks that encode writes are not part of the data
        encoded = encoded.replace("\n", "");
        int pad = 0;
        if(encoded.endsWith("=")) ++pad;
        if(encoded.endsWith("==")) ++pad;
        // Each four characters give three bytes, less one for each trailing '='. For "TWE=" that
        // is 7 / 4 * 3 - 1 = 2 bytes.
        byte[] result = new byte[(encoded.length() + 3) / 4 * 3 - pad];

        int dst = 0;
        for(int src = 0; src < encoded.length(); src++)
        {
            int code = CHAR_SET.indexOf(encoded.charAt(src));
            // stops at the first character outside the set, e.g. padding
            if(code == -1) break;
            switch(src % 4)
            {
                case 0:
                    result[dst] = (byte) (code << 2);
                    break;
                case 1:
                    result[dst++] |= (byte) ((code >> 4) & 0x03);
                    // The bounds check stops a short final group from writing past the end. In
                    // "TWE=", the third character completes result[1], and there is no third byte
                    // to start.
                    if(dst < result.length) result[dst] = (byte) (code << 4);
                    break;
                case 2:
                    result[dst++] |= (byte) ((code >> 2) & 0x0f);
                    if(dst < result.length) result[dst] = (byte) (code << 6);
                    break;
                case 3:
                    result[dst++] |= (byte) (code & 0x3f);
                    break;
            }
        }
        return result;
    }

    public static String encode(byte[] src)
    {
        return encode(src, 0, src.length);
    }

    private static String encode(byte[] src, int start, int length)
    {
        // room for a line break after every 72 source bytes
        byte[] dst = new byte[(length + 2) / 3 * 4 + length / 72];

        int max = length + start;
        int dstIndex = 0, state = 0, old = 0, len = 0;
        for(int srcIndex = start; srcIndex < max; ++srcIndex)
        {
            // Negative bytes are sign-extended, so each shift below is masked to keep only its own
            // bits.
            int x = src[srcIndex];
            switch(++state)
            {
                case 1:
                    dst[dstIndex++] = encodeData[(x >> 2) & 0x3f];
                    break;
                case 2:
                    dst[dstIndex++] = encodeData[((old << 4) & 0x30) | ((x >> 4) & 0xf)];
                    break;
                case 3:
                    dst[dstIndex++] = encodeData[((old << 2) & 0x3c) | ((x >> 6) & 0x3)];
                    dst[dstIndex++] = encodeData[x & 0x3f];
                    state = 0;
                    break;
            }
            old = x;
            if(++len >= 72)
            {
                dst[dstIndex++] = (byte) '\n';
                len = 0;
            }
        }

        // One or two leftover bytes emit their remaining bits and are padded out to four
        // characters. "Ma" ends in state 2 and gives "TWE=".
        switch(state)
        {
            case 1:
                dst[dstIndex++] = encodeData[(old << 4) & 0x30];
                dst[dstIndex++] = (byte) '=';
                dst[dstIndex++] = (byte) '=';
                break;
            case 2:
                dst[dstIndex++] = encodeData[(old << 2) & 0x3c];
                dst[dstIndex++] = (byte) '=';
                break;
        }
        return new String(dst);
    }

    public static String encode(String src)
    {
        // getBytes() uses the platform default charset.
        return encode(src.getBytes());
    }
}
