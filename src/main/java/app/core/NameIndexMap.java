/*
 * Maps JSON property names to integer field ids for the adapters built by
 * CosmosTypeAdapterFactory. The static initializer rebuilds each name from a byte table through
 * decode and stores it in a static map with its id. readFieldId then consumes the next property
 * name from a JsonReader and returns its id, or -1 when the name is absent. The map is written
 * only during class initialization, so every lookup sees the complete set.
 */
package app.core;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class NameIndexMap implements FieldNameReader {

    /**
     * Filled by 50 put calls that give the ids 0 to 49 once each; if two rebuilt names were equal,
     * the later put would replace the earlier id.
     */
    private static final Map<String, Integer> indexByName = new HashMap<>();

    /**
     * Read only by decode and by the argument expressions in the static block, which take lengths,
     * first bytes and positions from fixed entries; changing any entry changes the rebuilt names.
     */
    private static final byte[] encodedBytes = new byte[] {
        76, -61, -71, 19, -25, -33, -19, -20, -38, -4, -26, -39, -17, -34, -35, -24, -27, -32, -6, -23, -13, 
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
     * Only an input to argument arithmetic in the static block: keyOffset & 3 is 1, keyOffset |
     * 104 is 253 and keyOffset & 992 is 128. Declared above the static block, it already holds 149
     * when that block runs, because static initializers run in textual order.
     */
    private static int keyOffset = 149;

    // Rebuilds a string from the encoded byte table.
    private static String decode(short n, byte b, short s) {
        byte[] buf = encodedBytes;
        // The result has n + 3 bytes, so n = 2 gives five bytes and n = 1 gives four.
        int length = n + 3;
        byte[] ibuf = new byte[length];
        int last = length - 1;
        int c = 119 - b;
        // The position starts at 320 - s and is incremented before each read, so the first
        // difference comes from index 321 - s; with s = 191 and n = 2 the loop reads entries 130
        // to 133.
        int offset = 320 - s;
        int i = 0;
        while (true) {
            ibuf[i] = (byte) c;
            offset++;
            if (i == last) {
                // The String(byte[], int hibyte) constructor with a high byte of 0 turns each byte
                // into the char of the same value from 0 to 255, with no charset involved.
                return new String(ibuf, 0);
            }
            i++;
            // Each byte is the previous one minus the table entry minus 24; storing it as a byte
            // keeps only the low 8 bits, so results outside the byte range wrap.
            c = (c - buf[offset]) - 24;
        }
    }

    static {
        // Each call rebuilds one name and registers it under the id on the right; arguments come
        // only from table entries, literals and keyOffset, so line order matters only if two names
        // come out equal.
        indexByName.put(decode((byte)(-encodedBytes[111]), (byte)(encodedBytes[3]), (short) 317), 12);
        indexByName.put(decode((byte)(-encodedBytes[9]), (byte)(encodedBytes[221]), (short) (307)), 1);
        indexByName.put(decode((byte)(encodedBytes[263]), (byte)(3), (short) (301)), 33);
        indexByName.put(decode((byte)(-encodedBytes[18]), (byte)(encodedBytes[221]), (short) (290)), 35);
        indexByName.put(decode((short)(2), (byte)(-encodedBytes[18]), (short) (282)), 5);
        indexByName.put(decode((byte)(keyOffset & 3), (byte)(-encodedBytes[12]), (short) (278)), 2);
        indexByName.put(decode((byte)(-encodedBytes[83]), (byte)(encodedBytes[221]), (short) (275)), 19);
        indexByName.put(decode((short)(2), (byte)(-encodedBytes[9]), (short) ((byte) -encodedBytes[9] | 259)), 24);
        indexByName.put(decode((byte)(-encodedBytes[9]), (byte)(-encodedBytes[70]), (short) (259)), 4);
        indexByName.put(decode((short)(3), (byte)(-encodedBytes[70]), (short) (keyOffset | 104)), 37);
        indexByName.put(decode((short)(3), (byte)(-encodedBytes[9]), (short) (248)), 22);
        indexByName.put(decode((byte)(-encodedBytes[9]), (byte)(-encodedBytes[32]), (short) (243)), 18);
        indexByName.put(decode((byte)(-encodedBytes[42]), (byte)(-encodedBytes[9]), (short) ((byte) -encodedBytes[9] | 233)), 39);
        indexByName.put(decode((byte)(-encodedBytes[9]), (byte)(-encodedBytes[23]), (short) (230)), 32);
        indexByName.put(decode((short)(3), (byte)(-encodedBytes[42]), (short) (224)), 31);
        indexByName.put(decode((byte)(encodedBytes[263]), (byte)(-encodedBytes[83]), (short) ((byte) -encodedBytes[83] | 209)), 47);
        indexByName.put(decode((short)(3), (byte)(-encodedBytes[12]), (short) (208)), 42);
        indexByName.put(decode((byte)(-encodedBytes[70]), (byte)(-encodedBytes[9]), (short) (203)), 15);
        indexByName.put(decode((byte)(keyOffset & 3), (byte)(encodedBytes[3]), (short) (194)), 41);
        indexByName.put(decode((short)(2), (byte)(3), (short) (191)), 27);
        indexByName.put(decode((short)(3), (byte)(encodedBytes[184]), (short) (187)), 48);
        indexByName.put(decode((byte)(-encodedBytes[9]), (byte)(encodedBytes[184]), (short) ((byte) encodedBytes[184] | 162)), 28);
        indexByName.put(decode((byte)(-encodedBytes[9]), (byte)(-encodedBytes[23]), (short) (176)), 10);
        indexByName.put(decode((byte)(-encodedBytes[42]), (byte)(encodedBytes[3]), (short) (170)), 6);
        indexByName.put(decode((byte)(encodedBytes[263]), (byte)(encodedBytes[221]), (short) (163)), 30);
        indexByName.put(decode((short)(3), (byte)(encodedBytes[184]), (short) (keyOffset + 3)), 46);
        indexByName.put(decode((byte)(encodedBytes[263]), (byte)(-encodedBytes[32]), (short) (keyOffset - 2)), 26);
        indexByName.put(decode((byte)(-encodedBytes[18]), (byte)(encodedBytes[50]), (short) ((byte) encodedBytes[50] | 136)), 38);
        indexByName.put(decode((short)(3), (byte)(-encodedBytes[12]), (short) (keyOffset & 992)), 21);
        indexByName.put(decode((byte)(encodedBytes[263]), (byte)(-encodedBytes[32]), (short) ((byte) -encodedBytes[32] | 112)), 9);
        indexByName.put(decode((byte)(encodedBytes[50]), (byte)(-encodedBytes[83]), (short) (112)), 3);
        indexByName.put(decode((byte)(encodedBytes[263]), (byte)(-encodedBytes[32]), (short) (110)), 25);
        indexByName.put(decode((short)(3), (byte)(-encodedBytes[83]), (short) (99)), 34);
        indexByName.put(decode((byte)(encodedBytes[263]), (byte)(-encodedBytes[32]), (short) (94)), 44);
        indexByName.put(decode((byte)(-encodedBytes[9]), (byte)(-encodedBytes[57]), (short) (83)), 49);
        indexByName.put(decode((byte)(-encodedBytes[42]), (byte)(-encodedBytes[42] - 2), (short) (encodedBytes[0] + 1)), 20);
        indexByName.put(decode((byte)(-encodedBytes[9]), (byte)(encodedBytes[184]), (short) (70)), 17);
        indexByName.put(decode((byte)(-encodedBytes[65]), (byte)(encodedBytes[221]), (short) (64)), 29);
        indexByName.put(decode((byte)(encodedBytes[50]), (byte)(encodedBytes[50] + 3), (short) -encodedBytes[77]), 11);
        indexByName.put(decode((byte)(encodedBytes[50]), (byte)(encodedBytes[50] + 2), (short) -encodedBytes[51]), 23);
        indexByName.put(decode((short)(3), (byte)(3), (short) (44)), 0);
        indexByName.put(decode((short)(3), (byte)(3), (short) -encodedBytes[11]), 45);
        indexByName.put(decode((byte)(-encodedBytes[9]), (byte)(-encodedBytes[9] - 1), (short) -encodedBytes[13]), 43);
        indexByName.put(decode((short)(3), (byte)(3), (short) -encodedBytes[21]), 36);
        indexByName.put(decode((short)(3), (byte)(3), (short) -encodedBytes[19]), 13);
        indexByName.put(decode((byte)(-encodedBytes[9]), (byte)(-encodedBytes[9]), (short) -encodedBytes[23]), 7);
        indexByName.put(decode((short)(3), (byte)(3), (short) -encodedBytes[136]), 16);
        indexByName.put(decode((short)(2), (byte)(2), (short) -encodedBytes[70]), 8);
        // Every argument here derives from keyOffset & 3, which is 1: n = 1 gives a four-byte name
        // and s = 3 starts at 317, so entries 318 to 320 are read.
        indexByName.put(decode((byte)(keyOffset & 3), (byte)((keyOffset & 3) + 2), (short)((keyOffset & 3) + 2)), 40);
        indexByName.put(decode((byte)encodedBytes[263], (byte)encodedBytes[221], (short)encodedBytes[50]), 14);
    }

    @Override
    public final int readFieldId(JsonReader jsonReader) throws IOException {
        String s = jsonReader.nextName();
        Number num = (Number) indexByName.get(s);
        // An unknown name yields -1 rather than an exception, a value outside the 0 to 49 range of
        // real ids.
        if (num == null) {
            return -1;
        }
        return num.intValue();
    }
}
