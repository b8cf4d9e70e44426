package ru.pelraro.park.bughouse.board.fragments.dialog_fragments.choose_piece_dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import ru.pelraro.park.bughouse.R;

import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.BISHOP;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.KNIGHT;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.QUEEN;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.ROOK;

/**
 * The dialog by which player can choose a piece to replace a pawn when promoting.
 */
public abstract class ChoosePieceBaseDialog extends DialogFragment implements  View.OnClickListener {
    /**
     * Build the non-cancelable dialog with the list of pieces to choose from.
     * @param savedInstanceState saved state, may be null.
     * @return return an instance of the choosing piece dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog cannot be dismissed with the back button or by tapping outside, so promotion
        // only ends when a piece is picked from the list.
        setCancelable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.choose_piece)
                .setItems(R.array.choose_pieces,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Map the list position to the piece code
                                int pieceId = -1;
                                // List positions map to piece codes in reverse order: 0 is QUEEN,
                                // then ROOK, BISHOP and KNIGHT. Any other position keeps -1,
                                // which is still passed to handleChoose. The case order must
                                // follow the entries of R.array.choose_pieces.
                                switch (which) {
                                    case 0:
                                        pieceId = QUEEN;
                                    break;
                                    case 1:
                                        pieceId = ROOK;
                                    break;
                                    case 2:
                                        pieceId = BISHOP;
                                    break;
                                    case 3:
                                        pieceId = KNIGHT;
                                    break;
                                }
                                // Subclasses forward the code to the hosting activity.
                                handleChoose(pieceId);
                            }
                        });
        return builder.create();
    }

    /**
     * The interface to communicate with the parent activity that requires correspondent
     * implementation of this method.
     * @param pieceId is the code of the piece.
     */
    public abstract void handleChoose(int pieceId);

    /**
     * Left empty; selection is handled by the list click listener above.
     */
    @Override
    public void onClick(View view) {
    }
}
