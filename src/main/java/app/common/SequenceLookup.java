package app.common;

final class SequenceLookup {
    /**
     * Returns the value whose zero-based position equals {@code clientN}, or 1 if there is none.
     */
    static int findSeedFor(int clientN) {
        // The value at index i is i + 1. Example: clientN 2 gives 3; clientN 5, or any negative,
        // falls through to 1.
        int[] values = {1, 2, 3};
        for (int i = 0; i < 3; i++) {
            int value = values[i];
            int position = value - 1;
            // No value here is 0, so this branch is never taken.
            if (value == 0) {
                throw null;
            }
            if (position == clientN) {
                return value;
            }
        }
        return 1;
    }
}
