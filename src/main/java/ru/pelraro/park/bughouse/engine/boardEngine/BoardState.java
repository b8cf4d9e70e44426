/*
 * Stores one board position as 64 Piece objects, each holding a type and a colour, with -1 in both
 * for an empty field. It also keeps the owner's colour and a public king position that BoardEngine
 * writes before move searches. Lookups go through pieceAt(mColor, pos), which returns the type
 * only for the colour asked for, -1 otherwise, and -3 for an index outside 0 to 63. convertToIndex
 * gives -3 for any row or column outside 0 to 7, so off-board queries end up with that value.
 */
package ru.pelraro.park.bughouse.engine.boardEngine;

import android.util.Log;

import ru.pelraro.park.bughouse.engine.helper.Piece;

public class BoardState {
    /**
     * BoardState holds a 64-element array describing what is on each field. The fields
     * are numbered as follows:
     * 0 - 63 - field iterator
     * 0 1 2 3 4 5 6 7
     * 8 9 10 11 12 13 14 15
     * 16 17 18 19 20 21 22 23
     * 24 25 26 27 28 29 30 31
     * 32 33 34 35 36 37 38 39
     * 40 41 42 43 44 45 46 47
     * 48 49 50 51 52 53 54 55
     * 56 57 58 59 60 61 62 63
     * type:
     * Pawn - 0, Knight - 1, Bishop -2, Rook - 3, Queen - 4, King - 5
     * color:
     * White - 1, Black - 0
     */
    private static final String LOG_TAG = "BoardState";

    public BoardState(int myColor) {
        this.myColor = myColor;
        for (int i = 0; i <= 63; ++i)
            board[i] = new Piece();
    }

    private Piece board[] = new Piece[64];
    private int myColor;
    public int currentKingPosition;

    public void setEmptyField(int posFrom) {
        board[posFrom].setType(-1);
        board[posFrom].setColor(-1);
    }

    public void putPiece(int pos, int type, int mColor) {
        board[pos].setType(type);
        board[pos].setColor(mColor);
    }
    /**
     * posFrom is not used; only pos is written.
     */
    public void putPiece(int posFrom, int pos, int type, int mColor) {
        putPiece(pos, type, mColor);
    }

    public void putPromotionPiece(int pos, int type, int mColor) {
        putPiece(pos, type, mColor);
    }

    /**
     * Leaves the field as it is unless it holds a piece of that colour.
     */
    public void removePiece(int color, int pos) {
        if (board[pos].getColor() == color) {
            board[pos].setType(-1);
            board[pos].setColor(-1);
        }
    }

    public void reset() {
        for (int i = 0; i < 64; ++i)
            board[i] = new Piece(-1, -1);
    }

    /**
     * Colour 1 is tried before colour 0. For a field holding a colour-0 knight, the colour-1
     * lookup gives -1 and the colour-0 lookup gives 1, so the result is 1.
     */
    public int pieceAt(int pos) {
        if (pieceAt(1, pos) <= -1 && pieceAt(0, pos) <= -1)
            return -1;
        if (pieceAt(1, pos) > -1)
            return pieceAt(1, pos);
        if (pieceAt(0, pos) > -1)
            return pieceAt(0, pos);
        return -1;
    }

    public int pieceAt(int mColor, int pos) {
        if (pos < 0 || pos > 63)
            return -3;
        if (board[pos].getColor() == mColor)
            return board[pos].getType();
        return -1;
    }

    /**
     * Checks colours 0 and 1. An off-board square gives -3 for both and so is not counted as
     * empty.
     */
    public boolean emptyField(int row, int column) {
        int notMyPiece = pieceAt(getEnemyColor(1), convertToIndex(row, column));
        int myPiece = pieceAt(1, convertToIndex(row, column));
        return (notMyPiece == -1 && myPiece == -1);
    }

    public int getEnemyColor(int mColor) {
        switch (mColor) {
            case 0:
                return 1;
            case 1:
                return 0;
            default: {
                Log.e(LOG_TAG, "Undefined behavior, myColor=" + mColor);
                return 1;
            }
        }

    }

    public int convertToIndex(int r, int c) {
        if (r >= 0 && r < 8 && c >= 0 && c < 8)
            return r * 8 + (c % 8);
        else
            return -3;
    }

    /**
     * True only for an opposite-colour piece whose type is not 5, the king in the table above;
     * off-board squares give false.
     */
    public boolean isEnemyPiece(int mColor, int row, int col) {
        int notMyPiece = pieceAt(getEnemyColor(mColor), convertToIndex(row, col));
        int myPiece = pieceAt(mColor, convertToIndex(row, col));
        return (notMyPiece != -1 && myPiece == -1 && notMyPiece != 5);
    }

    public int enemyPiece(int mColor, int row, int col) {
        return pieceAt(getEnemyColor(mColor), convertToIndex(row, col));
    }

    public int getMyColor() {
        return myColor;
    }

    public int getEnemyColor() {
        return Math.abs(myColor - 1);
    }
}
