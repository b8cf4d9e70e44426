package ru.pelraro.park.bughouse.engine.helper;

/**
 * Содержимое одного поля доски: тип фигуры (0 - пешка ... 5 - король) и её цвет (1 - белые, 0 - черные).
 * Пустое поле - тип -1 и цвет -1.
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
