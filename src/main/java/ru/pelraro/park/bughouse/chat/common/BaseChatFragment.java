/*
 * Shared base for chat fragments that show messages in a list under a sliding-up panel. Subclasses
 * own the data and the list: messageDataChanged lets them mark their data as changed and then
 * redraws the list, and showSlidingLayout anchors the panel and forces a scroll to the bottom.
 * Hiding the panel or sliding it closes the soft keyboard, and every slide also resets the message
 * being typed. Scrolling is delayed through a Handler that moves the list to lastVisiblePosition.
 */
package ru.pelraro.park.bughouse.chat.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import ru.pelraro.park.bughouse.board.ControllableSlidingLayout;
import ru.pelraro.park.bughouse.board.MySlidingUpPanelLayout;
import ru.pelraro.park.bughouse.chat.partners_chat.GameChatItem;
import ru.pelraro.park.bughouse.chat.partners_chat.MessageOnClickListener;

public abstract class BaseChatFragment extends Fragment implements MessageOnClickListener {
    protected EditText editMessage;
    protected ListView list;
    protected Handler h;
    /**
     * Read by the handler from createHandler when its message arrives, so it must be set before a
     * message is posted to h.
     */
    protected int lastVisiblePosition;
    protected ControllableSlidingLayout slidingLayout;

    public void messageDataChanged() {
        setMessageDataChanged();
        updateList(false);
    }

    protected abstract void setMessageDataChanged();

    protected abstract void updateList(boolean rotationError);


    // одноразовый обработчик: после прокрутки создаётся новый
    protected Handler createHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // With no list the message is dropped and h keeps this handler.
                if (list != null) {
                    list.smoothScrollToPosition(lastVisiblePosition);
                    h = createHandler();
                }
            }
        };
    }

    /**
     * Back-press hook: returns true when it used the press to hide an expanded panel. Any other
     * state, including anchored, leaves the press to the caller. slidingLayout must be set.
     */
    public boolean slidingUpBackAction() {
        Log.e("slidingUpBackAction()", "PanelState: " + slidingLayout.getPanelState());
        if (slidingLayout.getPanelState() == MySlidingUpPanelLayout.PanelState.EXPANDED) {
            hideSlidingLayout();
            return true;
        }
        return false;
    }

    protected MySlidingUpPanelLayout.PanelSlideListener onSlideListener() {
        return new MySlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Runs on every slide step, so dragging the panel keeps the keyboard closed and
                // discards the draft through resetMessage.
                hideKeyBoard();
                resetMessage();
            }

            @Override
            public void onPanelStateChanged(View panel, MySlidingUpPanelLayout.PanelState previousState, MySlidingUpPanelLayout.PanelState newState) {
            }
        };
    }
    protected abstract void resetMessage();

    @Override
    public void showSlidingLayout() {
        if (slidingLayout != null) {
            slidingLayout.setPanelState(MySlidingUpPanelLayout.PanelState.ANCHORED);
            scrollToBottomIfNeed(true);
        } else
            Log.e("showSlidingLayout()", "slidingLayout == null");
    }

    private void scrollToBottomIfNeed() {
        scrollToBottomIfNeed(false);
    }

    protected abstract void scrollToBottomIfNeed(boolean force);

    @Override
    public void hideSlidingLayout() {
        // Has no null check, unlike showSlidingLayout, so slidingLayout must be set before this is
        // called.
        slidingLayout.setPanelState(MySlidingUpPanelLayout.PanelState.HIDDEN);
        hideKeyBoard();
        InputMethodManager inputManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view != null)
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected void hideKeyBoard() {
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        // Makes the window keep the soft keyboard hidden when it regains focus, not only for this
        // call.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            Log.e("hideKeyBoard()", "Success");
        } else
            Log.e("hideKeyBoard()", "not Hidden");
    }

    protected abstract void sendMessage(GameChatItem message);


}
