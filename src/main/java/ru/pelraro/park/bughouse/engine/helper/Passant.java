package ru.pelraro.park.bughouse.engine.helper;

/**
 * Используется для взятия на проходе.
 */
public class Passant {
    /**
     * -1 means nothing has been set yet. It is the same value as UNDEFINED and EMPTY_COLOR.
     */
    private int color = -1;
    private int field = -1;

    public int getField() {
        return field;
    }

    public void setField(int field) {
        this.field = field;
    }

    /**
     * Задать цвет, который может взять на проходе.
     * @param color цвет, который может взять на проходе.
     */
    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
