package app.common;

/**
 * A piece decoded from a GS1 DataBar Expanded bit stream, with the position just after it.
 */
abstract class PositionedItem {
    final int position;

    PositionedItem(int position) {
        this.position = position;
    }
}
