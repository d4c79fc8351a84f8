package zenvario;

public final class IndexUtils {
    public static final int[] VALUES = {1, 2, 3, 4, 5};

    /**
     * Maps 1..5 in VALUES to indices 0..4. An input of 0 throws NullPointerException.
     */
    public static int toOrdinal(int value) {
        if (value != 0) {
            return value - 1;
        }
        throw null;
    }

    /**
     * The block type (1..5 in VALUES) of a block source's type code.
     */
    public static int toBlockType(int type) {
        return VALUES[toOrdinal(type)];
    }
}
