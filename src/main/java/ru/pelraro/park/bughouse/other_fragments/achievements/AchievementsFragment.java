/*
 * Shows the achievement list and unlocks rows from a server reply. onCreateView builds locked rows
 * from two string arrays and, when online, requests achievements through ServiceHelper, keeping
 * the returned request id. It then binds the list to an AchievementsAdapter. A local broadcast
 * receiver waits for the result carrying that id, converts the serialized array into items and
 * lets the adapter unlock rows.
 */
package ru.pelraro.park.bughouse.other_fragments.achievements;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.flurry.android.FlurryAgent;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.network.resources.AchievementsResult;
import ru.pelraro.park.bughouse.network.service.BughouseNetworkService;
import ru.pelraro.park.bughouse.network.service.ServiceHelper;
import ru.pelraro.park.bughouse.websocket.NetworkHelper;

public class AchievementsFragment extends Fragment {

    AchievementsAdapter achievementsAdapter;
    /**
     * Registered in onCreate and removed in onDestroy, so it lives for the whole fragment
     * lifetime, not just the view's.
     */
    private BroadcastReceiver mAchiReceiver = new AchievementCompletedReceiver();
    /**
     * Id of the pending achievements request, or 0 when none has been sent or the last one
     * succeeded.
     */
    private long mAchiRequestId = 0;
    ArrayList<AchievementItem> achievementItems =new ArrayList<>();

    public static AchievementsFragment newInstance() {
        return new AchievementsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(ServiceHelper.ACTION_REQUEST_RESULT);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mAchiReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mAchiReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.achievements_fragment, container, false);

        // Must run before the adapter is built, because fillData replaces achievementItems with a
        // new list and the adapter keeps whichever list it is given.
        fillData();

        // With no connection no request is sent, so every row stays locked.
        if (!NetworkHelper.isInternet(getContext())) {
            Toast.makeText(getContext(), R.string.no_connection, Toast.LENGTH_LONG).show();
        } else {
            mAchiRequestId = ServiceHelper.get(getContext()).getAchievements();
        }

        achievementsAdapter = new AchievementsAdapter(getContext(), achievementItems);
        ListView lvMain = view.findViewById(R.id.lvMain);
        lvMain.setAdapter(achievementsAdapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Passing true logs this as a timed Flurry event.
        FlurryAgent.logEvent("View_Achievements", true);
    }

    /**
     * Items get ids 0 to n-1 and all start hidden, and the description slot is filled from the
     * achievements_icon array. If the two arrays differ in length, the list stays empty.
     */
    private void fillData() {
        achievementItems = new ArrayList<>();

        String[] achievementNames = getResources().getStringArray(R.array.achievements_name);

        String[] achievementIcons = getResources().getStringArray(R.array.achievements_icon);

        if(achievementNames.length == achievementIcons.length){
            for(int i = 0; i < achievementNames.length; ++i){
                achievementItems.add(new AchievementItem(i,"true", achievementNames[i], achievementIcons[i]));
            }
        }
    }

    private class AchievementCompletedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras default to 0 when absent, so a result without a code is treated as a
            // failure.
            long requestId = intent.getLongExtra(BughouseNetworkService.EXTRA_REQUEST_ID, 0);
            int resultCode = intent.getIntExtra(BughouseNetworkService.EXTRA_RESULT_CODE, 0);
            if (mAchiRequestId == requestId) {
                // Any code but HTTP_OK leaves the request id set, so a later matching reply is
                // still accepted.
                if (resultCode != HttpURLConnection.HTTP_OK) {
                    Toast.makeText(getContext(), "Unexpected error", Toast.LENGTH_LONG).show();
                } else {
                    Bundle extras = intent.getExtras();
                    AchievementsResult.Achievement[] achievements =(AchievementsResult.Achievement[]) extras.getSerializable(BughouseNetworkService.EXTRA_ACHIEVEMENTS_LIST);

                    List<AchievementItem> receivedItems = new ArrayList<>();

                    // Ids, names and descriptions are copied, but the adapter reads only the ids.
                    for(int  i = 0; i< achievements.length; ++i){
                        receivedItems.add(new AchievementItem(achievements[i].getmId(),achievements[i].getmHidden(),achievements[i].getmName(),achievements[i].getmDescription()));
                    }

                    achievementsAdapter.addGameItems(receivedItems);
                    achievementsAdapter.notifyDataSetChanged();

                    // Clearing the id makes any later broadcast with the same request id be
                    // ignored.
                    mAchiRequestId = 0;
                }
            }
        }
    }
}
