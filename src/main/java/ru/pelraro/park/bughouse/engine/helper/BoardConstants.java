/*
 * Shared integer codes for the engine: colors, piece types, markers for special source fields,
 * game type, castling and pawn-step geometry, and the index of every board field. Fields are
 * numbered row by row from 0 (a8) to 63 (h1), with COLUMN fields per row, so index = (8 - rank) *
 * 8 + file; e4 is (8 - 4) * 8 + 4 = 36.
 */
package ru.pelraro.park.bughouse.engine.helper;

public class BoardConstants {

    /**
     * UNDEFINED, EMPTY_COLOR and FIELD all equal -1, so a bare -1 cannot tell these meanings
     * apart; UndoMover reads a captured piece equal to EMPTY_COLOR as no capture.
     */
    public static final int UNDEFINED = -1;     // первоначальное, неинициализированное значение некоторых переменных

    public static final int EMPTY_COLOR = -1;   // поле не занято фигурой

    public static final int WHITE = 1;          // белые фигуры
    public static final int BLACK = 0;          // черные фигуры

    /**
     * Piece codes run from 0 to 5; UndoMover checks a moved piece against ROOK and KING to decide
     * whether castling flags need restoring.
     */
    public static final int PAWN = 0;           // пешка
    public static final int KNIGHT = 1;         // конь
    public static final int BISHOP = 2;         // слон
    public static final int ROOK = 3;           // ладья
    public static final int QUEEN = 4;          // королева
    public static final int KING = 5;           // король

    /**
     * These markers are negative so they never collide with a field index 0..63; a move whose
     * source field equals POOL is a drop from the pool.
     */
    public static final int FIELD = -1;              // ячейка шахматной доски
    public static final int POOL = -2;               // пул
    public static final int OUT_OF_BOUNDARY = -3;    // чтобы определить, что позиция выходит за границы игрового поля
    public static final int CASTLE = -4;             // возможность сделать рокировку

    public static final int OFFLINE_GAME = 1;
    public static final int ONLINE_GAME  = 0;

    public static final int NUM_FIELDS = 64;    // количество ячеек
    public static final int LAST_FIELD_INDEX = NUM_FIELDS - 1;

    /**
     * By the field table below these are a1, h1, a8 and h8; Castle changes a rook flag only when a
     * rook leaves or lands on one of them.
     */
    public static final int WHITE_SHORT_ROOK = 56;  // начальное поле белой ладьи для короткой рокировки
    public static final int WHITE_LONG_ROOK  = 63;  // начальное поле белой ладьи для длинной рокировки
    public static final int BLACK_SHORT_ROOK = 0;   // начальное поле черной ладьи для короткой рокировки
    public static final int BLACK_LONG_ROOK  = 7;   // начальное поле черной ладьи для длинной рокировки

    /**
     * This is the king's shift when castling: with the king on 59, a short castle lands on 57 and
     * a long one on 61.
     */
    public static final int LONG_KING_STEP_LENGTH = 2;

    public static final int WHITE_KING_POSITION = 59;
    public static final int BLACK_KING_POSITION = 3;

    /**
     * These are the rook targets beside the castled king: white 56 goes to 58 next to the king on
     * 57, and 63 goes to 60 next to the king on 61; black does the same with 0 to 2 and 7 to 4.
     */
    public static final int WHITE_SHORT_CASTLE_ROOK = 58;
    public static final int WHITE_LONG_CASTLE_ROOK  = 60;
    public static final int BLACK_SHORT_CASTLE_ROOK = 2;
    public static final int BLACK_LONG_CASTLE_ROOK  = 4;

    /**
     * These are diagonal index offsets: one row is COLUMN = 8 fields, so 9 is one row plus one
     * column and 7 is one row minus one column.
     */
    public static final int LEFT_PASSANT = 9;
    public static final int RIGHT_PASSANT = 7;

    /**
     * This is two rows of 8 fields, the index change of a pawn's double step, for example e2 (52)
     * to e4 (36).
     */
    public static final int LONG_PAWN_STEP_LENGTH = 16;

    public static final int SELBUTTONS_COUNT = 5;       // количество кнопок для выбора фигур из пула
    public static final int COLUMN = 8;                 // количество столбцов в шахматном поле


    public static final int a1 = 56;
    public static final int b1 = 57;
    public static final int c1 = 58;
    public static final int d1 = 59;
    public static final int e1 = 60;
    public static final int f1 = 61;
    public static final int g1 = 62;
    public static final int h1 = 63;
    public static final int a2 = 48;
    public static final int b2 = 49;
    public static final int c2 = 50;
    public static final int d2 = 51;
    public static final int e2 = 52;
    public static final int f2 = 53;
    public static final int g2 = 54;
    public static final int h2 = 55;
    public static final int a3 = 40;
    public static final int b3 = 41;
    public static final int c3 = 42;
    public static final int d3 = 43;
    public static final int e3 = 44;
    public static final int f3 = 45;
    public static final int g3 = 46;
    public static final int h3 = 47;
    public static final int a4 = 32;
    public static final int b4 = 33;
    public static final int c4 = 34;
    public static final int d4 = 35;
    public static final int e4 = 36;
    public static final int f4 = 37;
    public static final int g4 = 38;
    public static final int h4 = 39;
    public static final int a5 = 24;
    public static final int b5 = 25;
    public static final int c5 = 26;
    public static final int d5 = 27;
    public static final int e5 = 28;
    public static final int f5 = 29;
    public static final int g5 = 30;
    public static final int h5 = 31;
    public static final int a6 = 16;
    public static final int b6 = 17;
    public static final int c6 = 18;
    public static final int d6 = 19;
    public static final int e6 = 20;
    public static final int f6 = 21;
    public static final int g6 = 22;
    public static final int h6 = 23;
    public static final int a7 = 8;
    public static final int b7 = 9;
    public static final int c7 = 10;
    public static final int d7 = 11;
    public static final int e7 = 12;
    public static final int f7 = 13;
    public static final int g7 = 14;
    public static final int h7 = 15;

    public static final int a8 = 0;
    public static final int b8 = 1;
    public static final int c8 = 2;
    public static final int d8 = 3;
    public static final int e8 = 4;
    public static final int f8 = 5;
    public static final int g8 = 6;
    public static final int h8 = 7;
}
