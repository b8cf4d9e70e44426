package ru.pelraro.park.bughouse.board.fragments.advance_board_fragment.helper;

/**
 * A move picked on the board view itself. Board moves are made through the click interpreter,
 * so the view hands none back and callers only receive the type.
 */
public class Move {
}
