/*
 * Feeds achievement rows to a ListView from a list it shares with the fragment, dimming locked
 * rows and showing unlocked ones at full opacity. addGameItems takes the achievements the server
 * reports and marks fixed positions in the shared list as unlocked. The caller then calls
 * notifyDataSetChanged so that getView redraws the rows with the new flags.
 */
package ru.pelraro.park.bughouse.other_fragments.achievements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.park.bughouse.R;

public class AchievementsAdapter extends BaseAdapter {

    Context ctx;
    LayoutInflater lInflater;
    /**
     * This is the same list object the fragment passes in, so changes made here are visible to the
     * fragment.
     */
    ArrayList<AchievementItem> achievementItems;

    public AchievementsAdapter(Context context, ArrayList<AchievementItem> items) {
        ctx = context;
        achievementItems = items;
        lInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Each server id unlocks a fixed row: ids 1, 6, 7 and 10 unlock rows 5, 0, 1 and 10, and other
     * ids are skipped. The list must hold at least eleven rows, or get(10) throws. For example,
     * ids [6, 3] unlock only row 0.
     */
    public void addGameItems(List<AchievementItem> achievementItems){
        for(int i = 0; i < achievementItems.size(); ++i){
            switch (achievementItems.get(i).getmId()){
                case 1:
                    setActive(this.achievementItems.get(5));
                    break;
                case 6:
                    setActive(this.achievementItems.get(0));
                    break;
                case 7:
                    setActive(this.achievementItems.get(1));
                    break;
                case 10:
                    setActive(this.achievementItems.get(10));
                    break;
            }
        }
    }

    // кол-во элементов
    @Override
    public int getCount() {
        return achievementItems.size();
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
        return achievementItems.get(position);
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the row view the ListView hands back; with attachToRoot false the list attaches a
        // new row itself.
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.achievement_item, parent, false);
        }

        TextView textView = view.findViewById(R.id.Itemname);
        textView.setText(achievementItems.get(position).getmName());

        ImageView imageView = view.findViewById(R.id.icon);
        imageView.setImageResource(getSource(position));

        // Each row is reset to dim first, because a recycled view may still have full opacity from
        // an unlocked row.
        setDisActiveView(textView, imageView);

        if(achievementItems.get(position).getmHidden().equals("false")){
            setActiveView(textView, imageView);
        }

        return view;
    }

    private void setActiveView(TextView textView, ImageView imageView){
        textView.setAlpha(1.0f);
        imageView.setAlpha(1.0f);
    }

    private void setDisActiveView(TextView textView, ImageView imageView){
        textView.setAlpha(0.3f);
        imageView.setAlpha(0.3f);
    }

    private void setActive(AchievementItem achievementItem){
        achievementItem.setmHidden("false");
    }

    /**
     * The position is ignored; every row gets the same drawable.
     */
    private int getSource(int position){
        return R.drawable.achievement_icon;
    }


}
