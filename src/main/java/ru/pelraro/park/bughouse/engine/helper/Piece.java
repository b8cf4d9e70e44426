package ru.pelraro.park.bughouse.engine.helper;

/**
 * One square of the board: the piece type (0 pawn ... 5 king) and its colour (1 white, 0 black).
 * An empty square has type -1 and colour -1.
 */
public class Piece {
    private int type = -1;
    private int color = BoardConstants.EMPTY_COLOR;

    public Piece() {
    }

    public Piece(int type, int color) {
        this.type = type;
        this.color = color;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
