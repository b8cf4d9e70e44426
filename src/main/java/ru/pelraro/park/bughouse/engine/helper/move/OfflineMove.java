package ru.pelraro.park.bughouse.engine.helper.move;

/**
 * Offline move: typeOfGame is 1, and promotionPiece stays 0.
 */
public class OfflineMove extends BaseMove{
    public OfflineMove(int fromColor, int toColor, int fromField, int selectedPiece, int toField, int capturedPiece){
        super(fromColor, fromField, selectedPiece, toField, capturedPiece);
        this.toColor = toColor;
        this.typeOfGame = 1;
    }
}
