/*
 * Holds one move as plain ints: the colors, the from and to fields, the moving, captured and
 * promotion pieces, and an online or offline flag. The five-argument constructor leaves toColor,
 * promotionPiece and typeOfGame at 0, so subclasses assign toColor and typeOfGame themselves. Step
 * handlers read these fields and may rewrite the selected or captured piece through the two
 * setters.
 */
package ru.pelraro.park.bughouse.engine.helper.move;

public class BaseMove {

    private int fromColor;
    int toColor;
    private int fromField;
    private int toField;
    private int selectedPiece;
    private int capturedPiece;
    private int promotionPiece;
    /**
     * Package-private, like toColor, so subclasses in this package can assign it after calling the
     * five-argument constructor.
     */
    int typeOfGame; //0 - online, 1 - offline

    public BaseMove(int fromColor, int fromField, int selectedPiece, int toField, int capturedPiece){
        this.fromColor = fromColor;
        this.fromField = fromField;
        this.selectedPiece = selectedPiece;
        this.toField = toField;
        this.capturedPiece = capturedPiece;
    }

     public BaseMove(int fromColor, int toColor, int fromField, int selectedPiece, int toField, int capturedPiece, int promotionPiece, int typeOfGame){
        this.fromColor = fromColor;
        this.toColor = toColor;
        this.fromField = fromField;
        this.selectedPiece = selectedPiece;
        this.toField = toField;
        this.capturedPiece = capturedPiece;
        this.promotionPiece = promotionPiece;
        this.typeOfGame = typeOfGame;
    }

    public int getFromColor(){return fromColor;}
    public int getToColor(){return toColor;}
    public int getFromField(){return fromField;}
    public int getToField(){return toField;}
    public int getSelectedPiece(){return selectedPiece;}
    public int getCapturedPiece(){return capturedPiece;}
    public int getTypeOfGame(){
        return typeOfGame;
    }
    public void setSelectedPiece(int piece){
        this.selectedPiece = piece;
    }
    public void setCapturedPiece(int piece){ this.capturedPiece = piece;}
    public int getPromotionPiece() {return promotionPiece;}
}
