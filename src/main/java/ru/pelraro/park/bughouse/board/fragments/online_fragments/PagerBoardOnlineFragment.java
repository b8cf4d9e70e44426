/*
 * Hosts an online game screen with a two-page ViewPager, page indicators and a sliding chat panel
 * from GameChatFragment. The pages are the player's board and the partner's board. The pager
 * adapter creates or restores the two board fragments and stores them in fields. This fragment
 * then passes repaint requests, unread badge updates and badge resets to both of them. Outgoing
 * chat messages are sent by starting GameService with a partner chat action.
 */
package ru.pelraro.park.bughouse.board.fragments.online_fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.chat.partners_chat.GameChatFragment;
import ru.pelraro.park.bughouse.chat.partners_chat.GameChatItem;
import ru.pelraro.park.bughouse.engine.GameEngine;
import ru.pelraro.park.bughouse.websocket.GameService;
import ru.pelraro.park.bughouse.websocket.ServiceEnums;

/**
 * Main fragment for online game
 * Includes my board, neighbor's board and chat with partner.
 */
public class PagerBoardOnlineFragment extends GameChatFragment {
    /**
     * Page 0 is the player's board and page 1 the partner's; the adapter and the indicator code
     * rely on exactly these two positions.
     */
    private final static int PAGE_COUNT = 2;

    ViewPager pager;
    PagerAdapter pagerAdapter;

    View indicatorMyBoard;
    View indicatorNeighborBoard;

    /**
     * The adapter fills these in when it creates or restores a page, so each stays null until the
     * pager has instantiated that page. paintBoard and the chat callbacks use both of them.
     */
    MyBoardOnlineFragment myBoardOnlineFragment;
    NeighborBoardOnlineFragment neighborBoardOnlineFragment;

    public PagerBoardOnlineFragment() {
    }

    public static PagerBoardOnlineFragment newInstance() {
        return new PagerBoardOnlineFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.pager_boards_fragment_with_chat, null);

        // init Chat
        initChat(rootView);

        // Instantiate a ViewPager and a PagerAdapter
        pager = rootView.findViewById(R.id.pager);
        // The pages are this fragment's children, so they go and come with it.
        pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();

        // Find pane chat Layout
        slidingLayout = rootView.findViewById(R.id.sliding_layout);
        slidingLayout.addPanelSlideListener(onSlideListener());
        // Hide the sliding chat layout
        hideSlidingLayout();

        // Set indicators
        indicatorMyBoard = rootView.findViewById(R.id.my_board);
        indicatorNeighborBoard = rootView.findViewById(R.id.neighbor_board);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Highlights the indicator for the selected page: position 0 lights the player's
                // board indicator and dims the partner's, and position 1 does the opposite.
                if (position == 0) {
                    indicatorMyBoard.setBackgroundResource(R.drawable.indicator_active);
                    indicatorNeighborBoard.setBackgroundResource(R.drawable.indicator_disactive);
                } else if (position == 1) {
                    indicatorMyBoard.setBackgroundResource(R.drawable.indicator_disactive);
                    indicatorNeighborBoard.setBackgroundResource(R.drawable.indicator_active);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Both board fields are set in instantiateItem, so the adapter must already have
                // created or restored both pages.
                myBoardOnlineFragment.paintBoard();
                neighborBoardOnlineFragment.paintBoard();
            }
        });

        return rootView;
    }

    public MyBoardOnlineFragment getMyBoardOnlineFragment() {
        return myBoardOnlineFragment;
    }

    public void paintBoard() {
        // Needs both pages to have been instantiated; each call only invalidates that board's
        // view.
        myBoardOnlineFragment.paintBoard();
        neighborBoardOnlineFragment.paintBoard();
    }

    @Override
    protected void setMessageDataChanged() {
        // Both board fragments get the badge update, since either page may be the one on screen.
        myBoardOnlineFragment.messageBadgeDataChanged();
        neighborBoardOnlineFragment.messageBadgeDataChanged();
    }

    @Override
    protected void resetMessage() {
        // The message count is reset on both boards alike.
        myBoardOnlineFragment.resetMessageCount();
        neighborBoardOnlineFragment.resetMessageCount();
    }

    @Override
    protected void sendMessage(GameChatItem chatItem) {
        // Only the message text goes into the intent, under the DATA chat parameter, with
        // PARTNER_CHAT as the action; GameService does the sending.
        Intent intent = new Intent(getContext(), GameService.class);
        intent.setAction(ServiceEnums.ActionType.PARTNER_CHAT.toString());
        intent.putExtra(ServiceEnums.ChatParam.DATA.toString(), chatItem.getMessage());
        getContext().startService(intent);
    }

    // Pager adapter with boards
    private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Sets the board fields also for pages the adapter restores from saved state, for which it
         * does not call getItem.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object page = super.instantiateItem(container, position);
            if (position == 0) {
                myBoardOnlineFragment = (MyBoardOnlineFragment) page;
            } else if (position == 1) {
                neighborBoardOnlineFragment = (NeighborBoardOnlineFragment) page;
            }
            return page;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                myBoardOnlineFragment = MyBoardOnlineFragment.newInstance();
                // The player's board gets this player's color and the partner's board the opposing
                // color, both read from GameEngine when the page is created.
                myBoardOnlineFragment.setColor(GameEngine.getColor());
                return myBoardOnlineFragment;
            } else if (position == 1) {
                neighborBoardOnlineFragment = NeighborBoardOnlineFragment.newInstance();
                neighborBoardOnlineFragment.setColor(GameEngine.getEnemyColor());
                return neighborBoardOnlineFragment;
            }

            // Positions other than 0 and 1 get a fresh neighbor board that is not stored; with
            // PAGE_COUNT at 2 the pager never asks for them.
            return NeighborBoardOnlineFragment.newInstance();
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }
}
