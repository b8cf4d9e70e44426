package ru.pelraro.park.bughouse.board.fragments.dialog_fragments.choose_piece_dialog;

/**
 * The dialog by which online player can choose a piece to replace a pawn when promoting.
 */
public class ChoosePieceOnlineDialog extends ChoosePieceBaseDialog {

    /**
     * The interface to communicate with the parent activity(game) during promoting.
     */
    public interface ChoosePromotionOnlinePiece {
        /**
         * Choose the piece to replace a pawn when promoting.
         * @param piece is the code of the chosen piece.
         */
        void choosePromotionPieceOnline(int piece);
    }

    /**
     * Create an instance of this online dialog, called by the parent activity.
     * @return return this dialog instance.
     */
    public static ChoosePieceOnlineDialog newInstance() {
        return new ChoosePieceOnlineDialog();
    }

    @Override
    public void handleChoose(int piece) {
        // The hosting activity must implement ChoosePromotionOnlinePiece, or this cast throws
        // ClassCastException. Once the dialog is detached, getActivity() returns null and the call
        // fails.
        ChoosePromotionOnlinePiece activity = (ChoosePromotionOnlinePiece) getActivity();
        activity.choosePromotionPieceOnline(piece);
    }
}
