/*
 * Builds an offline move on the five-argument base constructor, then assigns toColor and
 * typeOfGame directly, as that constructor leaves both at 0.
 */
package ru.pelraro.park.bughouse.engine.helper.move;

import ru.pelraro.park.bughouse.engine.helper.BoardConstants;

/**
 * Offline move: typeOfGame is OFFLINE_GAME, and promotionPiece stays 0.
 */
public class OfflineMove extends BaseMove{
    public OfflineMove(int fromColor, int toColor, int fromField, int selectedPiece, int toField, int capturedPiece){
        super(fromColor, fromField, selectedPiece, toField, capturedPiece);
        this.toColor = toColor;
        this.typeOfGame = BoardConstants.OFFLINE_GAME;
    }
}
