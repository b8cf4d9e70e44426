// Stand-in for MaterialDrawer: the old builder API that the app calls, built on androidx DrawerLayout.
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects the drawer's parts; build() puts the activity's content view into a DrawerLayout whose
 * drawer is a ListView with the header as row 0 and the items after it.
 */
public class Drawer {
    private Activity mActivity;
    private Toolbar mToolbar;
    private int mHeaderRes;
    private final List<IDrawerItem> mDrawerItems = new ArrayList<>();
    private OnDrawerListener mOnDrawerListener;
    private OnDrawerItemClickListener mOnDrawerItemClickListener;

    public Drawer withActivity(Activity activity) {
        mActivity = activity;
        return this;
    }

    public Drawer withToolbar(Toolbar toolbar) {
        mToolbar = toolbar;
        return this;
    }

    /**
     * build() always inflates this layout, so it must be set here, while MaterialDrawer builds a
     * drawer with no header when none is given.
     */
    public Drawer withHeader(int headerRes) {
        mHeaderRes = headerRes;
        return this;
    }

    public Drawer addDrawerItems(IDrawerItem... drawerItems) {
        Collections.addAll(mDrawerItems, drawerItems);
        return this;
    }

    public Drawer withOnDrawerListener(OnDrawerListener onDrawerListener) {
        mOnDrawerListener = onDrawerListener;
        return this;
    }

    public Drawer withOnDrawerItemClickListener(OnDrawerItemClickListener onDrawerItemClickListener) {
        mOnDrawerItemClickListener = onDrawerItemClickListener;
        return this;
    }

    public Result build() {
        ViewGroup contentRoot = mActivity.findViewById(android.R.id.content);
        View content = contentRoot.getChildAt(0);
        contentRoot.removeView(content);

        DrawerLayout drawerLayout = new DrawerLayout(mActivity);
        drawerLayout.addView(content, new DrawerLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The drawer leaves a 56dp strip of the content visible and is at most 320dp wide.
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        int width = Math.min(metrics.widthPixels - (int) (56 * metrics.density), (int) (320 * metrics.density));
        ListView listView = new ListView(mActivity);
        listView.setBackgroundColor(Color.WHITE);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        drawerLayout.addView(listView, new DrawerLayout.LayoutParams(
                width, ViewGroup.LayoutParams.MATCH_PARENT, GravityCompat.START));
        contentRoot.addView(drawerLayout);

        // The header is not selectable, so item positions count from 1.
        View header = LayoutInflater.from(mActivity).inflate(mHeaderRes, listView, false);
        listView.addHeaderView(header, null, false);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mDrawerItems.size();
            }

            @Override
            public Object getItem(int position) {
                return mDrawerItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }

            @Override
            public boolean isEnabled(int position) {
                return mDrawerItems.get(position).isEnabled();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return mDrawerItems.get(position).getView(parent.getContext());
            }
        });

        final Result result = new Result(drawerLayout, listView, header);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnDrawerItemClickListener != null) {
                    mOnDrawerItemClickListener.onItemClick(parent, view, position, id,
                            (IDrawerItem) parent.getItemAtPosition(position));
                }
                result.closeDrawer();
            }
        });

        // The toggle turns the toolbar's navigation button into the hamburger that opens and
        // closes the drawer.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(mActivity, drawerLayout, mToolbar, 0, 0) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (mOnDrawerListener != null) mOnDrawerListener.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (mOnDrawerListener != null) mOnDrawerListener.onDrawerClosed(drawerView);
            }
        };
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        return result;
    }

    public interface OnDrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    public interface OnDrawerItemClickListener {
        /**
         * position counts the header as 0; iDrawerItem is the clicked item.
         */
        void onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem iDrawerItem);
    }

    /**
     * The built drawer.
     */
    public static class Result {
        private final DrawerLayout mDrawerLayout;
        private final ListView mListView;
        private final View mHeader;

        Result(DrawerLayout drawerLayout, ListView listView, View header) {
            mDrawerLayout = drawerLayout;
            mListView = listView;
            mHeader = header;
        }

        public View getHeader() {
            return mHeader;
        }

        /**
         * Highlights the item at this index (0 is the first item under the header) without
         * clicking it.
         */
        public void setSelection(int position) {
            mListView.setItemChecked(position + mListView.getHeaderViewsCount(), true);
        }

        public boolean isDrawerOpen() {
            return mDrawerLayout.isDrawerOpen(GravityCompat.START);
        }

        public void closeDrawer() {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }
}
