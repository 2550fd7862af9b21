/*
 * Turns text into a QR module grid. The text's UTF-8 bytes get a byte-mode header and padding,
 * filling the data codewords of the smallest version that fits. Reed–Solomon remainder codewords
 * come from mul, divisor and remainder. The new instance draws its fixed patterns before place
 * fills the remaining modules.
 */
package backend;

import java.nio.charset.StandardCharsets;

/**
 * Part of the backend stand-in server: a minimal QR code encoder (byte mode, error correction level
 * L, versions 1 to 5, mask 0) for the users' "my code" images, so that the server needs no library.
 */
final class QrCode {

    private static final int[] DATA = {0, 19, 34, 55, 80, 108};
    private static final int[] ECC = {0, 7, 10, 15, 20, 26};

    private final int size;
    private final boolean[][] dark;
    private final boolean[][] fixed;

    private QrCode(int version) {
        size = 17 + 4 * version;
        dark = new boolean[size][size];
        fixed = new boolean[size][size];
    }

    /** The modules of a QR code for the text, [row][column], true = dark. */
    static boolean[][] encode(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int version = 1;
        // Only versions 1 to 5 with mask 0 are produced, so text over 106 UTF-8 bytes throws. A
        // standard encoder goes up to version 40 and picks the mask with the lowest penalty score.
        while (version < 5 && bytes.length + 2 > DATA[version]) {
            version++;
        }
        if (bytes.length + 2 > DATA[version]) {
            throw new IllegalArgumentException("QR: text too long");
        }
        byte[] data = new byte[DATA[version]];
        int bit = 0;
        bit = put(data, bit, 0x4, 4);
        bit = put(data, bit, bytes.length, 8);
        for (byte b : bytes) {
            bit = put(data, bit, b & 0xff, 8);
        }
        bit = put(data, bit, 0, Math.min(4, data.length * 8 - bit));
        for (int k = (bit + 7) / 8, pad = 0xEC; k < data.length; k++, pad ^= 0xEC ^ 0x11) {
            data[k] = (byte) pad;
        }
        byte[] ecc = remainder(data, divisor(ECC[version]));
        byte[] all = new byte[data.length + ecc.length];
        System.arraycopy(data, 0, all, 0, data.length);
        System.arraycopy(ecc, 0, all, data.length, ecc.length);
        QrCode q = new QrCode(version);
        q.functionPatterns(version);
        q.place(all);
        return q.dark;
    }

    private static int put(byte[] data, int bit, int value, int len) {
        for (int k = len - 1; k >= 0; k--, bit++) {
            if ((value >>> k & 1) != 0) {
                data[bit >>> 3] |= (byte) (0x80 >>> (bit & 7));
            }
        }
        return bit;
    }

    private void set(int x, int y, boolean on) {
        dark[y][x] = on;
        fixed[y][x] = true;
    }

    private void functionPatterns(int version) {
        for (int k = 0; k < size; k++) {
            set(6, k, k % 2 == 0);
            set(k, 6, k % 2 == 0);
        }
        int[][] finders = {{3, 3}, {size - 4, 3}, {3, size - 4}};
        for (int[] f : finders) {
            for (int dy = -4; dy <= 4; dy++) {
                for (int dx = -4; dx <= 4; dx++) {
                    int d = Math.max(Math.abs(dx), Math.abs(dy)), x = f[0] + dx, y = f[1] + dy;
                    if (x >= 0 && x < size && y >= 0 && y < size) {
                        set(x, y, d != 2 && d != 4);
                    }
                }
            }
        }
        if (version > 1) {
            int c = 4 * version + 10;
            for (int dy = -2; dy <= 2; dy++) {
                for (int dx = -2; dx <= 2; dx++) {
                    set(c + dx, c + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
                }
            }
        }
        // format information: level L (01), mask 0, BCH code, XOR mask
        int fmt = 1 << 3;
        int rem = fmt;
        for (int k = 0; k < 10; k++) {
            rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
        }
        int bits = (fmt << 10 | rem) ^ 0x5412;
        for (int k = 0; k <= 5; k++) {
            set(8, k, (bits >>> k & 1) != 0);
        }
        set(8, 7, (bits >>> 6 & 1) != 0);
        set(8, 8, (bits >>> 7 & 1) != 0);
        set(7, 8, (bits >>> 8 & 1) != 0);
        for (int k = 9; k < 15; k++) {
            set(14 - k, 8, (bits >>> k & 1) != 0);
        }
        for (int k = 0; k < 8; k++) {
            set(size - 1 - k, 8, (bits >>> k & 1) != 0);
        }
        for (int k = 8; k < 15; k++) {
            set(8, size - 15 + k, (bits >>> k & 1) != 0);
        }
        set(8, size - 8, true);
    }

    /** Places the codewords in the zigzag order and applies mask 0 ((x + y) even inverts). */
    private void place(byte[] all) {
        int i = 0;
        for (int right = size - 1; right >= 1; right -= 2) {
            if (right == 6) {
                right = 5;
            }
            for (int vert = 0; vert < size; vert++) {
                for (int j = 0; j < 2; j++) {
                    int x = right - j;
                    int y = ((right + 1) & 2) == 0 ? size - 1 - vert : vert;
                    if (!fixed[y][x]) {
                        boolean on = i < all.length * 8 && (all[i >>> 3] >>> (7 - (i & 7)) & 1) != 0;
                        i++;
                        dark[y][x] = on ^ ((x + y) % 2 == 0);
                    }
                }
            }
        }
    }

    private static int mul(int x, int y) {
        int z = 0;
        for (int k = 7; k >= 0; k--) {
            z = (z << 1) ^ ((z >>> 7) * 0x11D);
            z ^= (y >>> k & 1) * x;
        }
        return z;
    }

    private static byte[] divisor(int degree) {
        byte[] r = new byte[degree];
        r[degree - 1] = 1;
        int root = 1;
        for (int k = 0; k < degree; k++) {
            for (int j = 0; j < degree; j++) {
                r[j] = (byte) mul(r[j] & 0xff, root);
                if (j + 1 < degree) {
                    r[j] ^= r[j + 1];
                }
            }
            root = mul(root, 0x02);
        }
        return r;
    }

    private static byte[] remainder(byte[] data, byte[] div) {
        byte[] r = new byte[div.length];
        for (byte b : data) {
            int factor = (b ^ r[0]) & 0xff;
            System.arraycopy(r, 1, r, 0, r.length - 1);
            r[r.length - 1] = 0;
            for (int k = 0; k < r.length; k++) {
                r[k] ^= (byte) mul(div[k] & 0xff, factor);
            }
        }
        return r;
    }
}
