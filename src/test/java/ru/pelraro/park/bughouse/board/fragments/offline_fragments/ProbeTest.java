package ru.pelraro.park.bughouse.board.fragments.offline_fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import ru.pelraro.park.bughouse.MainActivity;
import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.websocket.GameContainer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test
    public void probe() {
        Application app = RuntimeEnvironment.getApplication();
        Account account = new Account("alice", "ru.pelraro.park.bughouse.account");
        AccountManager.get(app).addAccountExplicitly(account, "secret", null);
        app.getSharedPreferences("PROFILE", 0).edit().putString("USERNAME", "alice")
                .putString("SCORE", "1200").putString("PHOTO_URI", "")
                .putBoolean("IS_NEED_SHOW_GREETING_DIALOG_FLAG", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView items = (ListView) activity.getSideNavigation().getDrawerResult().getHeader().getParent();
        shadowOf(items).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PagerBoardOfflineFragment pager = (PagerBoardOfflineFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
        View board = pager.getMyBoardOfflineFragment().getView().findViewById(R.id.chessboard);
        System.out.println("PROBE size " + board.getWidth() + "x" + board.getHeight() + " sq=" + pager.getMyBoardOfflineFragment().getView().getHeight());
        System.out.println("PROBE time " + ((android.widget.TextView) pager.getMyBoardOfflineFragment().getView().findViewById(R.id.my_time)).getText());
        try { java.lang.reflect.Field f = ru.pelraro.park.bughouse.board.fragments.advance_board_fragment.canvas_board.ChessBoard.class.getDeclaredField("sqSize"); f.setAccessible(true); System.out.println("PROBE sqSize " + f.get(board)); } catch (Exception e) { throw new RuntimeException(e); }
        System.out.println("PROBE mode " + org.robolectric.annotation.GraphicsMode.class);
    }
}
