/*
 * Runs the rules of one chess board. It owns a BoardState and builds the piece move generators and
 * the pool over that same state, all sharing one KingSafeChecker, and it caches the legal moves of
 * each colour. The board stays empty until startGame, which clears it, lays out the starting
 * position through newGame and marks the game as running; finishGame only clears that flag.
 * Callers change the position through putPiece, removePiece and the pool and castle helpers, then
 * call findLegalMoves for each colour, because getLegalMoves only returns the lists last computed.
 * Checkmate reporting is passed up to the owning GameEngine.
 */
package ru.pelraro.park.bughouse.engine.boardEngine;

import android.util.Log;

import java.util.ArrayList;

import ru.pelraro.park.bughouse.engine.GameEngine;
import ru.pelraro.park.bughouse.engine.boardEngine.pieces.Bishop;
import ru.pelraro.park.bughouse.engine.boardEngine.pieces.King;
import ru.pelraro.park.bughouse.engine.boardEngine.pieces.Knight;
import ru.pelraro.park.bughouse.engine.boardEngine.pieces.Pawn;
import ru.pelraro.park.bughouse.engine.boardEngine.pieces.Pool;
import ru.pelraro.park.bughouse.engine.boardEngine.pieces.Queen;
import ru.pelraro.park.bughouse.engine.boardEngine.pieces.Rook;
import ru.pelraro.park.bughouse.engine.helper.GameResult;
import ru.pelraro.park.bughouse.engine.helper.Passant;
import ru.pelraro.park.bughouse.engine.helper.move.BaseMove;
import ru.pelraro.park.bughouse.lobby.helper.PairOfPlayer;
import ru.pelraro.park.bughouse.lobby.helper.Player;

import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.BISHOP;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.BLACK;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.BLACK_KING_POSITION;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.BLACK_LONG_CASTLE_ROOK;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.BLACK_LONG_ROOK;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.BLACK_SHORT_CASTLE_ROOK;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.BLACK_SHORT_ROOK;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.KING;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.KNIGHT;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.NUM_FIELDS;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.PAWN;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.POOL;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.QUEEN;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.ROOK;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.SELBUTTONS_COUNT;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.WHITE;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.WHITE_KING_POSITION;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.WHITE_LONG_CASTLE_ROOK;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.WHITE_LONG_ROOK;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.WHITE_SHORT_CASTLE_ROOK;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.WHITE_SHORT_ROOK;

public class BoardEngine {
    private static final String LOG_TAG = "BoardEngine";
    private GameEngine gameEngine;
    /**
     * The single position shared by this engine, every piece generator, the pool and the
     * KingSafeChecker.
     */
    private BoardState board;
    private int lastStepColor;
    /**
     * False until startGame and again after finishGame; isGameFinish reads it.
     */
    private boolean gameInAction = false;

    /**
     * Because the same BoardState goes to every generator and to the KingSafeChecker, a change
     * made through putPiece or removePiece is seen by all of them at once.
     */
    public BoardEngine(int color, GameEngine gameEngine, PairOfPlayer pair, long gameTime) {
        Log.d(LOG_TAG, "BoardEngine constructor");
        this.gameEngine = gameEngine;
        board = new BoardState(color);
        // Sets every field to type -1 and colour -1; the starting pieces are only placed later by
        // newGame.
        reset();
        KingSafeChecker kingSafeChecker = new KingSafeChecker(board);
        rook = new Rook(board, kingSafeChecker);
        bishop = new Bishop(board, kingSafeChecker);
        knight = new Knight(board, kingSafeChecker);
        queen = new Queen(board, kingSafeChecker);
        king = new King(board, kingSafeChecker);
        pawn = new Pawn(board, kingSafeChecker);
        pool = new Pool(board, kingSafeChecker);
        // Gives getLastBaseMove a move object before any real move is recorded.
        lastBaseMove = new BaseMove(0, -1, -1, -1, -1);
        // Both legal-move lists start empty, so getLegalMoves returns nothing until findLegalMoves
        // has run.
        legalWhiteBaseMoves = new ArrayList<>();
        legalBlackBaseMoves = new ArrayList<>();
        Log.i(LOG_TAG, "Initialize timers");
    }

    /**
     * Pieces that are moved
     */
    private Rook rook;
    private Bishop bishop;
    private Knight knight;
    private Queen queen;
    private King king;
    private Pawn pawn;
    private Pool pool;

    public BoardState getBoard() {
        return board;
    }

    /**
     * Lays out the starting position in BoardState's codes (type 0 pawn to 5 king). Colour 0 gets
     * its back row on fields 0 to 7 and its pawns on 8 to 15. Colour 1 gets its back row on 56 to
     * 63 and its pawns on 48 to 55. The kings stand on 3 and 59 and the queens on 4 and 60. Both
     * pools are zeroed first, so pieces collected in an earlier game are gone.
     */
    public void newGame() {
        reset();
        clearPool(pool.getMyPool());
        clearPool(pool.getEnemyPool());
        putPiece(0, 3, 0);
        putPiece(1, 1, 0);
        putPiece(2, 2, 0);
        putPiece(3, 5, 0);
        putPiece(4, 4, 0);
        putPiece(5, 2, 0);
        putPiece(6, 1, 0);
        putPiece(7, 3, 0);
        putPiece(8, 0, 0);
        putPiece(9, 0, 0);
        putPiece(10, 0, 0);
        putPiece(11, 0, 0);
        putPiece(12, 0, 0);
        putPiece(13, 0, 0);
        putPiece(14, 0, 0);
        putPiece(15, 0, 0);
        putPiece(56, 3, 1);
        putPiece(57, 1, 1);
        putPiece(58, 2, 1);
        putPiece(59, 5, 1);
        putPiece(60, 4, 1);
        putPiece(61, 2, 1);
        putPiece(62, 1, 1);
        putPiece(63, 3, 1);
        putPiece(48, 0, 1);
        putPiece(49, 0, 1);
        putPiece(50, 0, 1);
        putPiece(51, 0, 1);
        putPiece(52, 0, 1);
        putPiece(53, 0, 1);
        putPiece(54, 0, 1);
        putPiece(55, 0, 1);
        // Each search overwrites currentKingPosition, so after colour 0 is searched last it is set
        // back to colour 1's king, which is field 59.
        findLegalMoves(1);
        findLegalMoves(0);
        board.currentKingPosition = findKingPosition(1);
    }

    //обновить для каждой фигуры при каждом ходе
    private ArrayList<BaseMove> legalWhiteBaseMoves;
    private ArrayList<BaseMove> legalBlackBaseMoves;
    private BaseMove lastBaseMove;

    /**
     * Returns the list cached by the last findLegalMoves for that colour; no new search is made.
     * Any other colour gets a new empty list that is not stored.
     */
    public ArrayList<BaseMove> getLegalMoves(int color) {
        switch (color) {
            case WHITE:
                return legalWhiteBaseMoves;
            case BLACK:
                return legalBlackBaseMoves;
            default:
                Log.d("getLegalMoves", "invalid mColor");
                break;
        }
        return new ArrayList<>();
    }

    /**
     * Replaces the cached list with a new one, so a list handed out earlier keeps the old moves.
     */
    public ArrayList<BaseMove> findLegalMoves(int color) {
        switch (color) {
            case WHITE:
                legalWhiteBaseMoves = pFindLegalMoves(color);
                return legalWhiteBaseMoves;
            case BLACK:
                legalBlackBaseMoves = pFindLegalMoves(color);
                return legalBlackBaseMoves;
            default:
                Log.d("findLegalMoves", "invalid mColor");
                break;
        }
        return new ArrayList<>();
    }

    /**
     * The king position is written into the shared BoardState before any generator runs, so
     * anything reading it during the search sees this colour's king. Each field is tested with
     * pieceAt(color, index), which gives -1 for empty or enemy fields and thus matches no case.
     * Drops from the pool are appended after all board moves.
     */
    private ArrayList<BaseMove> pFindLegalMoves(int color) {
        board.currentKingPosition = findKingPosition(color);
        ArrayList<BaseMove> arrayList = new ArrayList<BaseMove>();
        for (int index = 0; index < NUM_FIELDS; index++) {
            switch (pieceAt(color, index)) {
                case QUEEN:
                    arrayList.addAll(queen.possibleMove(color, index));
                    break;
                case KING:
                    arrayList.addAll(king.possibleMove(color, index));
                    break;
                case PAWN:
                    arrayList.addAll(pawn.possibleMove(color, index));
                    break;
                case KNIGHT:
                    arrayList.addAll(knight.possibleMove(color, index));
                    break;
                case BISHOP:
                    arrayList.addAll(bishop.possibleMove(color, index));
                    break;
                case ROOK:
                    arrayList.addAll(rook.possibleMove(color, index));
                    break;
            }
        }
        arrayList.addAll(pool.possibleMove(color));
        return arrayList;
    }

    public int getMyColor() {
        return board.getMyColor();
    }

    public void putPiece(int pos, int piece, int mColor) {
        board.putPiece(pos, piece, mColor);
    }
    /**
     * BoardState ignores posFrom, so this only places the piece on pos and leaves the source field
     * as it was.
     */
    public void putPiece(int posFrom, int pos, int piece, int mColor) {
        board.putPiece(posFrom, pos, piece, mColor);
    }

    /**
     * Clears the field only if it holds a piece of mColor; otherwise the board is unchanged.
     */
    public void removePiece(int mColor, int pos) {
        board.removePiece(mColor, pos);
    }

    public int pieceAt(int pos) {
        return board.pieceAt(pos);
    }

    public int pieceAt(int mColor, int pos) {
        return board.pieceAt(mColor, pos);
    }

    public void reset() {
        board.reset();
    }

    private int pawnDirection(int mColor) {
        return Pawn.pawnDirection(mColor);
    }

    private int enemyPiece(int mColor, int row, int col) {
        return board.enemyPiece(mColor, row, col);
    }

    /**
     * Delegates to BoardState, which logs and answers 1 for any colour other than 0 or 1.
     */
    public int getEnemyColor(int mColor) {
        return board.getEnemyColor(mColor);
    }
    /**
     * The reset here and the one inside newGame leave the same empty board. The running flag is
     * set only after the position is laid out.
     */
    public void startGame() {
        reset();
        newGame();
        gameInAction = true;
    }

    /**
     * Returns the lowest field that holds a king of that colour, or -1 if there is none.
     */
    private int findKingPosition(int color) {
        for (int index = 0; index < NUM_FIELDS; index++)
            if (pieceAt(color, index) == KING) {
                return index;
            }
        return -1;
    }

    /**
     * Zeroes the first SELBUTTONS_COUNT counters of the array it is given, writing into that array
     * in place.
     */
    private void clearPool(int[] pool) {
        for (int index = 0; index < SELBUTTONS_COUNT; index++)
            pool[index] = 0;
    }

    /**
     * Only the running flag changes; the position, the pools and the legal-move lists are kept.
     */
    public void finishGame() {
        Log.e(LOG_TAG, "finishGame");
        gameInAction = false;
    }

    public boolean isGameFinish() {
        return !gameInAction;
    }

    /**
     * Delegates to GameEngine.checkMate, which stores the result and finishes both boards.
     */
    public GameResult checkMate(Player player) {
        return gameEngine.checkMate(player);
    }

    /**
     * The promotion choice is kept as a field of the Pawn generator.
     */
    public int getPawnPromotion() {
        return pawn.pawnPromotion;
    }
    public void setPawnPromotion(int pawnPromotion) {
        pawn.pawnPromotion = pawnPromotion;
    }

    /**
     * True when the target lies in the first row (0 to 7) or the last (56 to 63), whatever the
     * colour. For example, a move to field 5 gives true and a move to 40 gives false.
     */
    public boolean isLastLine(BaseMove baseMove) {
        return (baseMove.getToField() < 8 || baseMove.getToField() >= 56);
    }

    /**
     * The buffered move is only stored and returned here; nothing in this class reads it.
     */
    public BaseMove getBufferBaseMove() {
        return bufferBaseMove;
    }

    public void setBufferBaseMove(BaseMove bufferBaseMove) {
        this.bufferBaseMove = bufferBaseMove;
    }

    private BaseMove bufferBaseMove;

    public void putPromotionPiece(int pos, int piece, int mColor) {
        board.putPromotionPiece(pos, piece, mColor);
    }

    /**
     * Stores the argument as the passant field, together with the given colour.
     */
    public void setPassantField(int row, int mColor) {
        pawn.getPassant().setField(row);
        pawn.getPassant().setColor(mColor);
    }
    public Passant getPassant() {
        return pawn.getPassant();
    }

    /**
     * A field of -1 marks that there is no en-passant field; the colour from the last
     * setPassantField is kept.
     */
    public void resetPassantField() {
        pawn.getPassant().setField(-1);
    }

    /**
     * Returns false when an enemy piece of a matching type stands in an attacking spot next to
     * mColor's king, and true otherwise. The spots are: a bishop or queen on a diagonal neighbour,
     * a rook or queen on an orthogonal neighbour, a knight a knight's jump away, a pawn diagonally
     * on the row given by king row minus pawnDirection(mColor), or the enemy king on any
     * neighbour. Only these squares are examined, never farther along a line.
     */
    public boolean isNotCheckMate(int mColor) {
        board.currentKingPosition = findKingPosition(mColor);
        // A square off the board gives -3 from convertToIndex and so matches no piece type, which
        // keeps columns from wrapping. For a king on 60 (row 7, column 4), the two row-8 diagonals
        // match nothing, leaving only 51 and 53 to test.
        for (int left = -1; left <= 1; left += 2)
            for (int right = -1; right <= 1; right += 2)
                switch (enemyPiece(mColor, board.currentKingPosition / 8 + 1 * left, board.currentKingPosition % 8 + 1 * right)) {
                    case BISHOP:
                        return false;
                    case QUEEN:
                        return false;
                }
        for (int left = -1; left <= 1; left += 2) {
            switch (enemyPiece(mColor, board.currentKingPosition / 8, 1 * left + board.currentKingPosition % 8)) {
                case ROOK:
                    return false;
                case QUEEN:
                    return false;
            }
            switch (enemyPiece(mColor, 1 * left + board.currentKingPosition / 8, board.currentKingPosition % 8)) {
                case ROOK:
                    return false;
                case QUEEN:
                    return false;
            }
        }
        for (int left = -1; left <= 1; left += 2)
            for (int right = -1; right <= 1; right += 2) {
                if (KNIGHT == enemyPiece(mColor, board.currentKingPosition / 8 + left, board.currentKingPosition % 8 + right * 2))
                    return false;
                if (KNIGHT == enemyPiece(mColor, board.currentKingPosition / 8 + left * 2, board.currentKingPosition % 8 + right))
                    return false;
            }
        // An enemy pawn is looked for on the row king row minus pawnDirection(mColor), one column
        // to either side of the king.
        if (PAWN == enemyPiece(
                mColor, board.currentKingPosition / 8 - pawnDirection(mColor), board.currentKingPosition % 8 - 1))
            return false;
        if (PAWN == enemyPiece(
                mColor, board.currentKingPosition / 8 - pawnDirection(mColor), board.currentKingPosition % 8 + 1))
            return false;
        // Covers all eight neighbours; the zero offset is the king's own field and is skipped.
        for (int left = -1; left <= 1; left++)
            for (int right = -1; right <= 1; right++) {
                if (left == 0 && right == 0)
                    continue;
                if (KING == enemyPiece(mColor, left + board.currentKingPosition / 8, right + board.currentKingPosition % 8))
                    return false;
            }
        return true;
    }

    public void putMyPool(int piece) {
        pool.putIntoMyPool(piece);
    }
    public void putEnemyPool(int piece) {
        pool.putIntoEnemyPool(piece);
    }
    public void removeMyPool(int piece) {
        pool.pullFromMyPool(piece);
    }
    public void removeEnemyPool(int piece) {
        pool.pullFromEnemyPool(piece);
    }

    /**
     * Only moves that start on one of the four rook start fields are passed on, to the castle
     * record of the move's colour.
     */
    public void rememberRookMoveForCastle(BaseMove baseMove) {
            if (BLACK_SHORT_ROOK == baseMove.getFromField() || BLACK_LONG_ROOK == baseMove.getFromField() || WHITE_LONG_ROOK == baseMove.getFromField() || WHITE_SHORT_ROOK == baseMove.getFromField())
                king.getCastle(baseMove.getFromColor()).rookMove(baseMove.getFromField());
    }
    public void rememberRookMoveFromPoolForCastle(BaseMove baseMove) {
        // A from-field of POOL marks a drop from the pool.
        if (baseMove.getFromField() == POOL)
            king.getCastle(baseMove.getFromColor()).rookFromPool(baseMove.getToField());
    }

    /**
     * Moves only the rook of the move's colour to its castled field; the king is not moved here. A
     * colour that is neither WHITE nor BLACK changes nothing.
     */
    public void shortCastle(BaseMove baseMove) {
        if (WHITE == baseMove.getFromColor()) {
            removePiece(baseMove.getFromColor(), WHITE_SHORT_ROOK);
            putPiece(WHITE_SHORT_CASTLE_ROOK, ROOK, baseMove.getFromColor());
        }
        if (BLACK == baseMove.getFromColor()) {
            removePiece(baseMove.getFromColor(), BLACK_SHORT_ROOK);
            putPiece(BLACK_SHORT_CASTLE_ROOK, ROOK, baseMove.getFromColor());
        }
    }
    /**
     * Puts the rook back on its start field and re-enables short castling for mColor, reversing
     * shortCastle.
     */
    public void undoShortCastle(int mColor) {
        if (WHITE == mColor) {
            removePiece(mColor, WHITE_SHORT_CASTLE_ROOK);
            putPiece(WHITE_SHORT_ROOK, ROOK, mColor);
        }
        if (BLACK == mColor) {
            removePiece(mColor, BLACK_SHORT_CASTLE_ROOK);
            putPiece(BLACK_SHORT_ROOK, ROOK, mColor);
        }
        king.getCastle(mColor).enableShortCastle();
    }

    /**
     * Works like shortCastle, but with the long-side rook fields.
     */
    public void longCastle(BaseMove baseMove) {
        if (WHITE == baseMove.getFromColor()) {
            removePiece(baseMove.getFromColor(), WHITE_LONG_ROOK);
            putPiece(WHITE_LONG_CASTLE_ROOK, ROOK, baseMove.getFromColor());
        }
        if (BLACK == baseMove.getFromColor()) {
            removePiece(baseMove.getFromColor(), BLACK_LONG_ROOK);
            putPiece(BLACK_LONG_CASTLE_ROOK, ROOK, baseMove.getFromColor());
        }
    }
    /**
     * Reverses longCastle and re-enables long castling for mColor.
     */
    public void undoLongCastle(int mColor) {
        if (WHITE == mColor) {
            removePiece(mColor, WHITE_LONG_CASTLE_ROOK);
            putPiece(WHITE_LONG_ROOK, ROOK, mColor);
        }
        if (BLACK == mColor) {
            removePiece(mColor, BLACK_LONG_CASTLE_ROOK);
            putPiece(BLACK_LONG_ROOK, ROOK, mColor);
        }
        king.getCastle(mColor).enableLongCastle();
    }

    /**
     * Records a king move for the move's colour on every call, whatever its fields are.
     */
    public void rememberKingMoveForCastle(BaseMove baseMove) {
        king.getCastle(baseMove.getFromColor()).kingStep();
    }

    public int[] getMyPool() {
        return pool.getMyPool();
    }
    public int[] getEnemyPool() {
        return pool.getEnemyPool();
    }

    public void setLastBaseMove(BaseMove lastBaseMove) {
        this.lastBaseMove = lastBaseMove;
    }

    public BaseMove getLastBaseMove() {
        return lastBaseMove;
    }

    public King getKing() {
        return king;
    }

    /**
     * Gives the king back its castling right only when pos is that colour's king start field;
     * other positions and colours leave the record unchanged.
     */
    public void undoKingMoveForCastle(int color, int pos) {
        if (WHITE == color) {
            if (WHITE_KING_POSITION == pos) {
                king.getCastle(color).kingCanCastle();
            }
        } else if (BLACK == color) {
            if (BLACK_KING_POSITION == pos) {
                king.getCastle(color).kingCanCastle();
            }
        }
    }

    /**
     * Computes the opposite of the board's own colour as |myColor - 1|, so 1 gives 0 and 0 gives
     * 1.
     */
    public int getEnemyColor() {
        return Math.abs(getMyColor() - 1);
    }

    public void setLastStepColor(int lastStepColor) {
        this.lastStepColor = lastStepColor;
    }
}
