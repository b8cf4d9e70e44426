package ru.pelraro.park.bughouse.board.fragments.dialog_fragments.choose_piece_dialog;

/**
 * The dialog by which offline player can choose a piece to replace a pawn when
 * promoting.
 */
public class ChoosePieceOfflineDialog extends ChoosePieceBaseDialog {

    /**
     * The interface to communicate with the parent activity(game) during promoting.
     */
    public interface ChoosePromotionOfflinePiece {
        /**
         * Choose the piece to replace a pawn when promoting.
         * @param piece is the code of the chosen piece.
         */
        void choosePromotionPieceOffline(int piece);
    }

    @Override
    public void handleChoose(int piece) {
        // The hosting activity must implement ChoosePromotionOfflinePiece, or this cast throws
        // ClassCastException. Once the dialog is detached, getActivity() returns null and the call
        // fails.
        ChoosePromotionOfflinePiece activity = (ChoosePromotionOfflinePiece) getActivity();
        activity.choosePromotionPieceOffline(piece);
    }

    /**
     * Create an instance of this offline dialog, called by the parent activity.
     * @return return this dialog instance.
     */
    public static ChoosePieceOfflineDialog newInstance() {
        return new ChoosePieceOfflineDialog();
    }
}
