/*
 * Shows the partner's board of the online game as a display only. It binds the view to the
 * neighbor board's BoardEngine from GameContainer and redraws on request, while touches are not
 * wired to any handler.
 */
package ru.pelraro.park.bughouse.board.fragments.online_fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.board.fragments.advance_board_fragment.canvas_board.ChessBoardPlay;
import ru.pelraro.park.bughouse.board.fragments.base_board_fragments.BaseNeighborBoard;
import ru.pelraro.park.bughouse.engine.Game;
import ru.pelraro.park.bughouse.engine.boardEngine.BoardEngine;
import ru.pelraro.park.bughouse.websocket.GameContainer;

public class NeighborBoardOnlineFragment extends BaseNeighborBoard {
    private static final String LOG_TAG = NeighborBoardOnlineFragment.class.getSimpleName();
    private ChessBoardPlay cb;

    /**
     * The arguments are an empty Bundle; the board to show comes from GameContainer when the view
     * is created.
     */
    static NeighborBoardOnlineFragment newInstance() {
        NeighborBoardOnlineFragment fragment = new NeighborBoardOnlineFragment();
        Bundle bundle = new Bundle();

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Uses the same board layout as the player's own board, so only the engine attached below
        // differs between the two pages.
        View neighborBoard = inflater.inflate(R.layout.board, null);

        cb = neighborBoard.findViewById(R.id.chessboard);

        // Find all references of elements
        initElements(neighborBoard);

        // UnSelect all pieces
        selectedPosition = -1;

        // Set boardEngine into ChessBoard
        Game game = GameContainer.getGame();
        // If no game exists yet, the view is returned with no engine attached and only an error is
        // logged.
        if (game != null) {
            BoardEngine boardEngine = game.getNeighborBoard().getEngine();
            cb.setBoardEngine(boardEngine);
        } else {
            Log.e(LOG_TAG, "game == null");
        }

        // Paint all components
        paintBoard();

        return neighborBoard;
    }

    /**
     * Paint the whole board
     */
    @Override
    public void paintBoard() {
        // Invalidation only schedules a redraw from the engine set in onCreateView.
        this.cb.invalidate();
    }

    /**
     * No clicks on the neighbor board
     */
    @Override
    public void handleClickOnBoard(int square) {
    }
}
