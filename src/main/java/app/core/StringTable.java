/*
 * Turns integer field ids back into JSON property names for the adapters built by
 * CosmosTypeAdapterFactory, the writing side of NameIndexMap. The static initializer rebuilds
 * every name from its own byte table through decode and stores it at a fixed slot of a 50-entry
 * array. writeFieldName then emits the name in the given slot through JsonWriter.name. The array
 * is written only during class initialization, where each of the 50 slots is assigned once.
 */
package app.core;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class StringTable implements FieldNameWriter {

    /**
     * Indexed by field id, so valid ids are 0 to 49.
     */
    private static final String[] strings = new String[50];

    /**
     * Read only by decode and by the argument expressions in the static block; it is separate from
     * NameIndexMap's table and is read with a different parameter layout.
     */
    private static final byte[] encodedBytes = new byte[] {
        55, 43, -5, -65, -25, -33, -19, -20, -38, -4, -26, -39, -17, -34, -35, -24, -27, -32, -6, -23, -13, 
        -28, -16, -18, -37, -21, -28, -20, -35, -9, -23, -37, -11, -35, -37, -19, -13, -18, -40, -28, -18, 
        -29, -5, -36, -21, -22, -35, -24, -27, -32, 0, -46, -17, -21, -27, -25, -32, -15, -25, -5, -43, -9, 
        -9, -26, -32, -14, -30, -22, -9, -41, -7, -36, -30, -26, -17, -14, -21, -48, -21, -18, -26, -33, -29, 
        -10, -6, -43, -25, -21, -10, -21, -48, -43, -16, -17, -33, -11, -38, -7, -37, -17, -22, -38, -16, -37, 
        -13, -22, -23, -10, -35, -35, -33, -8, -38, -33, -24, -29, -9, -37, -10, -37, -28, -11, -18, -26, -8, 
        -53, -18, -29, -34, 41, -13, -35, -16, -17, -42, -21, -12, -23, -42, -36, -23, -30, -9, -33, -30, -33, 
        -11, -25, -34, -17, -23, -41, -21, -7, -43, -13, -30, -23, -35, -24, -27, -32, -6, -23, -19, -26, -39, 
        -17, -34, -36, -22, -24, -26, -23, -17, -20, -41, -20, -9, -38, -26, -27, -11, -18, 20, -6, -23, -34, 
        -15, -38, -9, -21, -48, -36, -15, -19, -21, -48, -17, -20, -41, -20, -9, -38, -26, -27, -11, -18, 19, 
        -12, -39, -17, -20, -41, -20, -9, -38, -26, -27, -11, -18, 22, -26, -23, -14, -21, -48, -17, -20, -41, 
        -20, -9, -38, -26, -27, -11, -18, 21, -21, -20, -27, -25, -37, -25, -12, -37, -21, -25, -9, -21, -48, 
        -36, -23, -30, -22, -21, -21, -35, -24, -27, -32, -6, -23, 9, -54, -43, -9, -26, -32, -27, -15, -20, 
        -38, -24, -16, -21, -18, -12, -25, -34, 55, -39, -12, -25, -34, 55, -38, -25, -8, -38, -9, -21, -48, 
        -12, -25, -34, 55, -40, -12, -25, -34, 55, -37, -10, -37, -28, -11, -18, -26, -12, -25, -34, 55, -36, 
        -17, -30, -13, -27, -13, -28, -16, -39, -24, -20, -21, -18, -22, -43, -13, -30, -23, -29
    };

    /**
     * Only an input to argument arithmetic in seven decode calls: keyOffset + 5 is 169, keyOffset
     * | 16 is 180, keyOffset | 24 is 188, keyOffset | 75 is 239, keyOffset | 82 is 246 and
     * keyOffset | 88 is 252. It is declared above the static block, so it holds 164 when that
     * block runs.
     */
    private static int keyOffset = 164;

    // Rebuilds a string from the encoded byte table.
    private static String decode(short n, byte b, short s) {
        // The parameters play other roles than in NameIndexMap.decode: n picks the start, b the
        // length and s the first byte. The position grows before each read, so with n = 57 the
        // first difference comes from index 62 and each later byte reads the next entry.
        int offset = n + 4;
        int i = -1;
        byte[] buf = encodedBytes;
        int c = 119 - s;
        // The name has 17 - b bytes, so b must be at most 16; at 17 the first store into the empty
        // array throws.
        int length = 17 - b;
        byte[] ibuf = new byte[length];
        int last = length - 1;
        while (true) {
            i++;
            ibuf[i] = (byte) c;
            if (i == last) {
                // The String(byte[], int hibyte) constructor with a high byte of 0 maps each byte
                // to the char of the same value from 0 to 255, without a charset.
                return new String(ibuf, 0);
            }
            offset++;
            // Each byte is the previous one minus the table entry minus 24, truncated to 8 bits
            // when stored.
            c = (c - buf[offset]) - 24;
        }
    }

    static {
        // Each line fills one slot once, so line order does not affect the result; from the first
        // literal start onward, the start positions rise call by call from 57 up to 316, walking
        // forward through the table.
        strings[7] = decode((short) (encodedBytes[50] - 1), (byte) (-encodedBytes[18]), (byte) (encodedBytes[208]));
        strings[37] = decode((short) (encodedBytes[263]), (byte) (-encodedBytes[83]), (byte) (encodedBytes[221]));
        strings[21] = decode((short) (-encodedBytes[57]), (byte) (-encodedBytes[2]), (byte) ((byte) (-encodedBytes[2]) - 2));
        strings[25] = decode((short) (-encodedBytes[10]), (byte) (-encodedBytes[111]), (byte) (encodedBytes[221]));
        strings[14] = decode((short) (-encodedBytes[13]), (byte) (-encodedBytes[136]), (byte) (-encodedBytes[18]));
        strings[2] = decode((short) (-encodedBytes[8]), (byte) (-encodedBytes[20]), (byte) (-encodedBytes[12]));
        strings[20] = decode((short) (encodedBytes[129]), (byte) (-encodedBytes[9]), (byte) (encodedBytes[221]));
        strings[8] = decode((short) (-encodedBytes[125]), (byte) (-encodedBytes[136]), (byte) (-encodedBytes[9]));
        strings[32] = decode((short) 57, (byte) (-encodedBytes[83]), (byte) (-encodedBytes[70]));
        strings[22] = decode((short) 63, (byte) (-encodedBytes[32]), (byte) (-encodedBytes[70]));
        strings[11] = decode((short) 68, (byte) (-encodedBytes[32]), (byte) (-encodedBytes[9]));
        strings[46] = decode((short) 73, (byte) (-encodedBytes[83]), (byte) (-encodedBytes[32]));
        strings[19] = decode((short) 79, (byte) (encodedBytes[263]), (byte) (-encodedBytes[9]));
        strings[44] = decode((short) 86, (byte) (-encodedBytes[83]), (byte) (-encodedBytes[23]));
        strings[45] = decode((short) 92, (byte) (-encodedBytes[32]), (byte) (-encodedBytes[2]));
        strings[36] = decode((short) 97, (byte) (-encodedBytes[2]), (byte) (-encodedBytes[83]));
        strings[18] = decode((short) 108, (byte) (-encodedBytes[32]), (byte) (-encodedBytes[12]));
        strings[4] = decode((short) 113, (byte) (-encodedBytes[70]), (byte) (-encodedBytes[9]));
        strings[47] = decode((short) 122, (byte) (-encodedBytes[20]), (byte) (encodedBytes[208]));
        strings[23] = decode((short) 125, (byte) (-encodedBytes[136]), (byte) ((byte) (-encodedBytes[136]) >>> 2));
        strings[6] = decode((short) 129, (byte) (-encodedBytes[32]), (byte) (encodedBytes[184]));
        strings[17] = decode((short) 134, (byte) (-encodedBytes[83]), (byte) (encodedBytes[184]));
        strings[16] = decode((short) 140, (byte) (-encodedBytes[83]), (byte) (-encodedBytes[23]));
        strings[28] = decode((short) 146, (byte) (encodedBytes[263]), (byte) (encodedBytes[208]));
        strings[49] = decode((short) 153, (byte) (-encodedBytes[2]), (byte) (encodedBytes[221]));
        strings[41] = decode((short) (keyOffset), (byte) (-encodedBytes[32]), (byte) (encodedBytes[184]));
        strings[43] = decode((short) (keyOffset + 5), (byte) (-encodedBytes[2]), (byte) (-encodedBytes[32]));
        strings[42] = decode((short) (keyOffset | 16), (byte) (-encodedBytes[111]), (byte) (encodedBytes[50]));
        strings[12] = decode((short) (keyOffset | 24), (byte) (-encodedBytes[32]), (byte) (-encodedBytes[12]));
        strings[26] = decode((short) 193, (byte) (-encodedBytes[2]), (byte) (-encodedBytes[32]));
        strings[48] = decode((short) 204, (byte) (-encodedBytes[65]), (byte) (-encodedBytes[83]));
        strings[9] = decode((short) 206, (byte) (-encodedBytes[2]), (byte) (-encodedBytes[32]));
        strings[13] = decode((short) 217, (byte) (-encodedBytes[32]), (byte) (-encodedBytes[83]));
        strings[1] = decode((short) 222, (byte) (-encodedBytes[2]), (byte) (-encodedBytes[32]));
        strings[0] = decode((short) 233, (byte) (-encodedBytes[83]), (byte) (-encodedBytes[57]));
        strings[35] = decode((short) (keyOffset | 75), (byte) (encodedBytes[263]), (short) 3);
        strings[33] = decode((short) (keyOffset | 82), (byte) (-encodedBytes[83]), (byte) (encodedBytes[184]));
        strings[27] = decode((short) (keyOffset | 88), (byte) (encodedBytes[50]), (byte) (encodedBytes[221]));
        strings[38] = decode((short) 268, (byte) (-encodedBytes[65]), (byte) ((byte) (-encodedBytes[65]) >>> 2));
        strings[29] = decode((short) 270, (byte) (-encodedBytes[65]), (byte) ((byte) (-encodedBytes[65]) & 3));
        strings[31] = decode((short) 272, (byte) (-encodedBytes[32]), (byte) ((byte) (-encodedBytes[32]) & 7));
        strings[34] = decode((short) 277, (byte) (-encodedBytes[32]), (byte) ((byte) (-encodedBytes[32]) & 7));
        strings[5] = decode((short) 282, (byte) (-encodedBytes[83]), (short) 3);
        strings[10] = decode((short) 288, (byte) (-encodedBytes[32]), (byte) ((byte) (-encodedBytes[32]) & 7));
        strings[39] = decode((short) 293, (byte) (-encodedBytes[32]), (byte) ((byte) (-encodedBytes[32]) & 7));
        strings[15] = decode((short) 298, (byte) (-encodedBytes[83]), (byte) (-encodedBytes[9]));
        strings[30] = decode((short) 304, (byte) (-encodedBytes[32]), (byte) ((byte) (-encodedBytes[32]) & 7));
        strings[40] = decode((short) 309, (byte) (-encodedBytes[136]), (short) 2);
        strings[24] = decode((short) 313, (byte) (-encodedBytes[20]), (byte) ((byte) (-encodedBytes[20]) >>> 2));
        strings[3] = decode((short) 316, (byte) (-encodedBytes[2]), (byte) (encodedBytes[221]));
    }

    @Override
    public final void writeFieldName(JsonWriter jsonWriter, int i) throws IOException {
        jsonWriter.name(strings[i]);
    }
}
