/*
 * Combines two int tile coordinates into one long map key.
 */
package util;

/**
 * Packs two ints into one long key: x in the high 32 bits, z in the low 32.
 */
public final class TileKey {
    private TileKey() {
    }

    public static long pack(int x, int z) {
        // Masking keeps a negative z's sign bits from overwriting x.
        return ((long) x << 32) | (z & 0xffffffffL);
    }
}
