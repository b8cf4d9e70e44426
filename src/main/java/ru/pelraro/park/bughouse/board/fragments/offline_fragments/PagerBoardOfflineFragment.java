package ru.pelraro.park.bughouse.board.fragments.offline_fragments;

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
import ru.pelraro.park.bughouse.engine.GameEngine;

/**
 * The Fragment to display offline playersBoard using the horizontal sliding.
 */
public class PagerBoardOfflineFragment extends Fragment {
    /**
     * Page 0 shows my board and page 1 shows the neighbor board. The adapter and indicators assume
     * exactly these two.
     */
    final static int PAGE_COUNT = 2;

    View indicatorMyBoard;
    View indicatorNeighborBoard;

    /**
     * The ViewPager handling this playersBoard sliding.
     */
    ViewPager pager;

    /**
     * The PagerAdapter suppliing the view pages to the ViewPager.
     */
    PagerAdapter pagerAdapter;

    /**
     * The instance of the fragment to display the matchmaking player's playersBoard according
     * to the offline parameters selected by the player and display during the ViewPager's
     * receiving it from the pagerAdapter.
     */
    MyBoardOfflineFragment myBoardOfflineFragment;

    /**
     * The instance of the fragment to display the neighbor's playersBoard according to
     * the offline parameters selected by the player and display during the ViewPager's
     * receiving it from the pagerAdapter.
     */
    NeighborBoardOfflineFragment neighborBoardOfflineFragment;

    /**
     * Create a new instance of the horizontal sliding offline playersBoard.
     * @return return an instance of the horizontal sliding offline playersBoard
     */
    public static PagerBoardOfflineFragment newInstance() {
        return new PagerBoardOfflineFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater localInflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        final View view = localInflater.inflate(R.layout.pager_boards_fragment, null);
        pager = view.findViewById(R.id.pager);
        // The pages are this fragment's children, so they go and come with it.
        pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();

        indicatorMyBoard = view.findViewById(R.id.my_board);
        indicatorNeighborBoard = view.findViewById(R.id.neighbor_board);

        // Highlights the indicator for the selected page. Only positions 0 and 1 change anything.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        indicatorMyBoard.setBackgroundResource(R.drawable.indicator_active);
                        indicatorNeighborBoard.setBackgroundResource(R.drawable.indicator_disactive);
                        break;
                    case 1:
                        indicatorMyBoard.setBackgroundResource(R.drawable.indicator_disactive);
                        indicatorNeighborBoard.setBackgroundResource(R.drawable.indicator_active);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Repaints both boards on every scroll state change. Both fragment fields must already
            // be set by instantiateItem, or this call fails.
            @Override
            public void onPageScrollStateChanged(int state) {
                myBoardOfflineFragment.paintBoard();
                neighborBoardOfflineFragment.paintBoard();
            }
        });
        return view;
    }

    /**
     * Return the fragment displaying the detailed information about the matchmaking player's
     * playersBoard during the ViewPager's receiving itself from the pagerAdapter.
     * @return return the fragment displaying the detailed information about the matchmaking player's playersBoard.
     */
    public MyBoardOfflineFragment getMyBoardOfflineFragment() {
        // Null until the adapter has created or restored page 0.
        return myBoardOfflineFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The PagerAdapter used to factory the view pages for the ViewPager,
     * the page count of which is 2: the one displaying the
     * matchmaking player's playersBoard and the other one that is not visible until the player
     * makes a swipe-right-to-left move, which contains the neighbor's playersBoard.
     */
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
                myBoardOfflineFragment = (MyBoardOfflineFragment) page;
            } else if (position == 1) {
                neighborBoardOfflineFragment = (NeighborBoardOfflineFragment) page;
            }
            return page;
        }

        /**
         * Create a fragment (an instance of either the matchmaking player's playersBoard or the neighbor's playersBoard
         * containing all the needed graphical elements) corresponding to the specified position,
         * which will be necessary for ViewPager to display.
         * @param position - position 0 or 1 designating the fragment
         *                     needed by ViewPager (corresponding to either the matchmaking
         *                     player's playersBoard or the neighbor's playersBoard)
         * @return return a new instance of the playersBoard corresponding to the specified position,
         * passed to ViewPager for future display.
         */
        @Override
        public Fragment getItem(int position) {
            // Each created page is stored in a field so the pager can repaint it. A new getItem
            // call for the same position replaces the stored fragment. My board takes
            // GameEngine.getColor(), and the neighbor board takes GameEngine.getEnemyColor().
            if (position == 0) {
                myBoardOfflineFragment = MyBoardOfflineFragment.newInstance();
                myBoardOfflineFragment.setColor(GameEngine.getColor());
                return myBoardOfflineFragment;
            }
            else if (position == 1) {
                neighborBoardOfflineFragment = NeighborBoardOfflineFragment.newInstance();
                neighborBoardOfflineFragment.setColor(GameEngine.getEnemyColor());
                return neighborBoardOfflineFragment;
            }
            else {
                // Not requested while PAGE_COUNT is 2. The fragment returned here is neither
                // stored nor given a color.
                return NeighborBoardOfflineFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }
}
