package ru.pelraro.park.bughouse.engine.helper.move;

/**
 * Offline move: typeOfGame is 1, and promotionPiece stays 0.
 */
public class OfflineMove extends BaseMove{
    public OfflineMove(int fromColor, int toColor, int fromField, int selectedPiece, int toField, int captutedPiece){
        super(fromColor, fromField, selectedPiece, toField, captutedPiece);
        this.toColor = toColor;
        this.typeOfGame = 1;
    }
}
