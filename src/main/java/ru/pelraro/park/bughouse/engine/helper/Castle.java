package ru.pelraro.park.bughouse.engine.helper;

import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.BLACK;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.BLACK_KING_POSITION;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.BLACK_LONG_ROOK;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.BLACK_SHORT_ROOK;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.WHITE;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.WHITE_KING_POSITION;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.WHITE_LONG_ROOK;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.WHITE_SHORT_ROOK;

/**
 * Класс для управления тем, может ли данная сторона (<code>black</code> или <code>white</code>) сделать рокировку.
 */
public class Castle {

    /**
     * Флаги, по которым определеяется, стоит ли ладья в начальной позиции.
     * Если ладья стоит в начальной позиции, то флаг принимает <code>true</code>, в противном случае <code>false</code>
     */
    private boolean longRookCan = true;
    /**
     * Rook flags are kept per side, and kingCan is kept apart from them, so a king move blocks
     * both castlings even while the rooks stay.
     */
    private boolean shortRookCan = true;

    /**
     * Флаг, по которому определеяется, ходил ли король.
     * Если король не ходил, то флаг принимает <code>true</code>, в противном случае <code>false</code>
     */
    private boolean kingCan = true;

    /*
        Цвет той стороны, к которой принадлежит данный Castle
     */
    private int color;

    /**
     * color should be WHITE or BLACK. With any other value, rook updates are ignored and no
     * castling is ever allowed.
     */
    public Castle(int color) {
        this.color = color;
    }

    /**
     * Делает рокировку недоступной, если ладья ходит с начального положения.
     */
    public void rookMove(int fromField) {
        // Moving a rook off its corner clears that side. A move from any other field changes
        // nothing.
        setRookMove(fromField, false);
    }

    /**
     * Делает рокировку доступной, если вновь появившаяся ладья встаёт в начальное положение.
     */
    public void rookFromPool(int toField) {
        // Dropping a rook onto its corner sets that side back to true, even if an earlier rook had
        // left it. kingCan can still block castling.
        setRookMove(toField, true);
    }

    /**
     * @param field одновально указывает, где изначально стоит ладья или куда она впоследствии встанет
     *              в зависимости от того, ходит она или появляется
     * @param can говорит о том, доступна ли будет рокировка или нет
     */
    private void setRookMove(int field, boolean can) {
        // Only the two corner fields of this colour matter. Any other field leaves both flags
        // unchanged.
        if (color == WHITE) {
            if (field == WHITE_LONG_ROOK) {
                longRookCan = can;
            } else if (field == WHITE_SHORT_ROOK) {
                shortRookCan = can;
            }
        } else if (color == BLACK) {
            if (field == BLACK_SHORT_ROOK) {
                shortRookCan = can;
            } else if (field == BLACK_LONG_ROOK) {
                longRookCan = can;
            }
        }
    }

    /**
     * Сделать длинную рокировку доступной.
     */
    public void enableLongCastle() {
        longRookCan = true;
    }

    /**
     * Сделать короткую рокировку доступной.
     */
    public void enableShortCastle() {
        shortRookCan = true;
    }

    /**
     * Сделать любую рокировку недоступной.
     */
    public void kingStep() {
        // This stays false until kingCanCastle is called. The rook flags are not touched.
        kingCan = false;
    }


    /**
     * Сделать любую рокировку доступной.
     */
    public void kingCanCastle() {
        kingCan = true;
    }


    /**
     * Определяет, возможно ли произвести короткую рокировку (С ЭТОГО МОМЕНТА) исходя из расположения короля
     * @param kingPosition положение короля, у которого проверяется возможность рокировки короля
     * @return <code>true</code>, если король и ладья остались в начальных позициях такой рокировки.
     *         <code>false</code>, если по крайней мере, одна из данных фигур не находится в своей начальной позиции.
     */
    public boolean canShortCastle(int kingPosition) {
        // Checks only the flags and the king's square. Whether the fields in between are free is
        // not looked at here.
        return (kingCan && shortRookCan && initialKingPosition(kingPosition));
    }

    /**
     * Определяет, возможно ли произвести длинную рокировку (С ЭТОГО МОМЕНТА) исходя из расположения короля
     * @param kingPosition положение короля, у которого проверяется возможность рокировки короля
     * @return <code>true</code>, если король и ладья остались в начальных позициях такой рокировки.
     *         <code>false</code>, если по крайней мере, одна из данных фигур не находится в своей начальной позиции.
     */
    public boolean canLongCastle(int kingPosition) {
        return (kingCan && longRookCan && initialKingPosition(kingPosition));
    }


    /**
     * Отменяет ход ладьи
     * @param fromField - ладья только что "прибыла" с этой ячейки и
     *                    теперь, возможно, может осуществиться рокировка.
     */
    public void undoRookMove(int fromField) {
        // Undoing a rook move sets its side to true, whatever the flag was before the move.
        rookFromPool(fromField); // отмена хода ладьи ~ появление ладьи из пула
    }

    /**
     * Отменяет появление ладьи из пула.
     * @param toField - ладью вернули в пул и
     *                  теперь, возможно, рокировка с данной ладьей стала невозможной.
     */
    public void undoRookFromPool(int toField) {
        rookMove(toField); // отмена появления ладьи из пула ~ ладья ходит с ячейки
    }

    /**
     * Определяет, находится ли король на своей изначальной позиции
     * @param kingPosition положение короля
     * @return <code>true</code>, если король находится на своей начальной позиции.
     *         <code>false</code>, если король не находится на своей начальной позиции.
     */
    private boolean initialKingPosition(int kingPosition) {
        // Both checks are false for a colour other than WHITE or BLACK.
        return (color == WHITE && kingPosition == WHITE_KING_POSITION) || // если цвет игрока - белый и его король на начальной позиции
                (color == BLACK && kingPosition == BLACK_KING_POSITION);  // если цвет игрока - чёрный и его король на начальной позиции
    }
}
