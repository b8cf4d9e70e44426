package ru.pelraro.park.bughouse.engine.helper.move;

import ru.pelraro.park.bughouse.engine.helper.BoardConstants;

/**
 * Online move: typeOfGame is ONLINE_GAME, and it carries timeToFinish as given, with no conversion.
 */
public class OnlineMove extends BaseMove{

    private long timeToFinish;

    public OnlineMove(long timeToFinish, int fromColor, int toColor, int fromField, int selectedPiece, int toField, int capturedPiece){
        super(fromColor, fromField, selectedPiece, toField, capturedPiece);
        this.toColor = toColor;
        this.typeOfGame = BoardConstants.ONLINE_GAME;
        this.timeToFinish = timeToFinish;
    }

    public long getTimeToFinish(){
        return timeToFinish;
    }
}
