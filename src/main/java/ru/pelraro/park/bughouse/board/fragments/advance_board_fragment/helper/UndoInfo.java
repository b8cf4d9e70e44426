package ru.pelraro.park.bughouse.board.fragments.advance_board_fragment.helper;

/**
 * Fields are package-private, so only classes in this package read or write them.
 */
public class UndoInfo {
    int capturedPiece;
    int epSquare, halfMoveClock;
    int castleMask;
}
