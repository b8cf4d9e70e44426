package ru.pelraro.park.bughouse.board.fragments.advance_board_fragment.helper;

import java.util.Arrays;

/**
 * A board position as shown: the piece drawn on each square, 0 for an empty one. The static
 * helpers map view columns and rows to engine squares. Column x runs from the left (file a) and
 * row y from the bottom (rank 1), so square = (7 - y) * 8 + x, as in BoardConstants (a1 = 56,
 * h8 = 7).
 */
public class Position {
    private final int[] squares = new int[64];

    public Position() {
    }

    public Position(Position other) {
        System.arraycopy(other.squares, 0, squares, 0, squares.length);
    }

    public static int getSquare(int x, int y) {
        return (7 - y) * 8 + x;
    }

    public static int getX(int square) {
        return square % 8;
    }

    public static int getY(int square) {
        return 7 - square / 8;
    }

    /**
     * a1 (0, 0) is dark, so each player has a light square in the right-hand corner.
     */
    public static boolean darkSquare(int x, int y) {
        return (x & 1) == (y & 1);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Position && Arrays.equals(squares, ((Position) o).squares);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(squares);
    }
}
