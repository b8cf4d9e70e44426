package ru.pelraro.park.bughouse.board.fragments.base_board_fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.board.fragments.offline_fragments.PagerBoardOfflineFragment;
import ru.pelraro.park.bughouse.board.fragments.online_fragments.PagerBoardOnlineFragment;
import ru.pelraro.park.bughouse.board.paint_board.CapturedImageView;
import ru.pelraro.park.bughouse.chat.partners_chat.MessageOnClickListener;
import ru.pelraro.park.bughouse.chat.partners_chat.PrivateChat;
import ru.pelraro.park.bughouse.engine.Game;
import ru.pelraro.park.bughouse.websocket.GameContainer;

import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.SELBUTTONS_COUNT;

/**
 * Shared base for board fragments. Subclasses must set mBoardType in their constructor, because
 * attachTimers hands it to the timer manager during initElements.
 */
public abstract class BaseBoard extends Fragment {

    private static final String LOG_TAG = "BaseBoard";

    protected int selectedPiece, selectedPosition;
    protected int myColor;
    int neighborColor;
    int enemyColor;
    protected CapturedImageView[] myPool;
    protected CapturedImageView[] enemyPool;
    protected TextView textViewMyTime, textViewEnemyTime;
    protected TextView tvEnemyRating, tvMyRating, tvEnemyUsername, tvMyUsername;
    protected ImageView mMessageIcon;
    protected TextView mBadgeMessage;

    protected BoardType mBoardType;

    public enum BoardType {
        MY, NEIGHBOR
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    protected void handleMyPoolClick(int index) {
    }

    public abstract void handleClickOnBoard(int square);

    /**
     * Order matters: the time TextViews must be found before attachTimers passes them on. Call
     * setColor before this, since both the badge styling and the timers read myColor.
     */
    protected void initElements(View mFragmentView) {
        initSomeElements(mFragmentView);

        attachTimers();
    }

    protected void initSomeElements(View mFragmentView) {
        textViewMyTime = mFragmentView.findViewById(R.id.my_time);
        textViewEnemyTime = mFragmentView.findViewById(R.id.enemy_time);

        tvMyUsername = mFragmentView.findViewById(R.id.my_username);
        tvEnemyUsername = mFragmentView.findViewById(R.id.enemy_username);
        tvMyRating = mFragmentView.findViewById(R.id.my_score);
        tvEnemyRating = mFragmentView.findViewById(R.id.rival_score);

        mMessageIcon = mFragmentView.findViewById(R.id.message_icon);
        mBadgeMessage = mFragmentView.findViewById(R.id.badge_message);

        // Reads myColor as it is now. If setColor has not run yet, the field is still 0 and the
        // white badge style is used.
        initMessageBadge(myColor);
    }

    public static void setOnMessageClickListener() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // frg is final so the anonymous listener below can reach it.
        final Fragment frg = getActivity()
                .getSupportFragmentManager()
                .findFragmentById(R.id.mainLayout);

        // Only the pager fragments host the sliding chat layout
        if (frg instanceof PagerBoardOfflineFragment || frg instanceof PagerBoardOnlineFragment) {
            // mMessageIcon must already be set by initSomeElements, or this throws when the host
            // is a pager fragment.
            mMessageIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ((MessageOnClickListener) frg).showSlidingLayout();
                    // Opening the chat clears the unread counter, which also hides the badge.
                    resetMessageCount();
                }
            });
        }
    }


    protected void invalidate() {
        // Both pools must be assigned and hold at least SELBUTTONS_COUNT views before this runs.
        for (int i = 0; i < SELBUTTONS_COUNT; i++) {
            myPool[i].invalidate();
            enemyPool[i].invalidate();
        }
    }


    //Cразу присваивает 1 юзеру и 0 юзеру цвета
    public void setColor(int color) {
        // Any value other than 0 or 1 leaves all three colors unchanged. Enemy and neighbor always
        // share the color opposite to mine.
        if (color == 1) {
            myColor = 1;
            enemyColor = neighborColor = 0;

        } else if (color == 0) {
            myColor = 0;
            enemyColor = neighborColor = 1;

        }
    }

    private void initMessageBadge(int myColor) {
        // Does nothing when the layout has no badge view. A color other than 0 or 1 keeps the
        // default styling, but the badge still starts hidden.
        if (mBadgeMessage != null) {
            if (myColor == 0) {
                //0 - white
                mBadgeMessage.setBackgroundDrawable(
                        getResources()
                                .getDrawable(R.drawable.badge_white));
                mBadgeMessage.setTextColor(
                        getResources()
                                .getColor(R.color.material_drawer_primary));
            } else if (myColor == 1) {
                //1 - black
                mBadgeMessage.setBackgroundDrawable(
                        getResources()
                                .getDrawable(R.drawable.badge_black));
                mBadgeMessage.setTextColor(
                        getResources()
                                .getColor(R.color.toolbar_color_text));
            }
            mBadgeMessage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Метод, обознавющий изменение количества непрощитанных сообщений
     */
    public void messageBadgeDataChanged() {
        PrivateChat privateChat = GameContainer.getPrivateChat();
        if (privateChat != null) {
            // The text is updated even when the count is 0; only visibility depends on the count.
            mBadgeMessage.setText(String.valueOf(privateChat.getUnreadMessagesCount()));
            if (privateChat.getUnreadMessagesCount() == 0) {
                mBadgeMessage.setVisibility(View.INVISIBLE);
            } else {
                mBadgeMessage.setVisibility(View.VISIBLE);
            }
        } else {
            Log.e(LOG_TAG, "messageBadgeDataChanged: privateChat == null");
        }
    }

    /**
     * Метод, который устанавливает новое значение счетчика непрощитанных сообщений
     */
    public void resetMessageCount() {
        PrivateChat privateChat = GameContainer.getPrivateChat();
        if (privateChat != null) {
            privateChat.setUnreadMessageCount(0);
            // Refresh right after zeroing so the badge stays in step with the counter.
            messageBadgeDataChanged();
        } else {
            Log.e(LOG_TAG, "resetMessageCount: privateChat == null");
        }
    }

    /**
     * Метод, который устанавливает фотку по ссылке на нее для данного участника игры (его фото)
     *
     * @param photoUri
     * @param imgView
     */
    protected void setUserAvatar(String photoUri, ImageView imgView) {
        // Picasso rejects an empty path but treats null as no image, so an empty link still shows
        // the placeholder.
        if (photoUri != null && photoUri.length() == 0) {
            photoUri = null;
        }

        Picasso.with(getContext())
                .load(photoUri)
                .placeholder(R.drawable.person_default)
                .error(R.drawable.person_default)
                .into(imgView);
    }

    private void attachTimers() {
        Game game = GameContainer.getGame();
        // With no game, the timers stay unattached and the clocks are not driven.
        if (game != null) {
            game.getGameTimersManager().attachTimers(mBoardType, myColor, textViewMyTime, textViewEnemyTime);
        } else {
            Log.e(LOG_TAG, "game == null");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh on every resume so the badge counts messages that arrived while the fragment was
        // not resumed.
        messageBadgeDataChanged();
    }
}
