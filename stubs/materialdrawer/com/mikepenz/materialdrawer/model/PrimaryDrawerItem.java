// Stand-in for MaterialDrawer: a drawer row with an icon and a name.
package com.mikepenz.materialdrawer.model;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

public class PrimaryDrawerItem implements IDrawerItem, Nameable {
    private int mNameRes;
    private Drawable mIcon;
    private int mIdentifier = -1;
    private boolean mEnabled = true;

    @Override
    public PrimaryDrawerItem withName(int nameRes) {
        mNameRes = nameRes;
        return this;
    }

    public PrimaryDrawerItem withIcon(Drawable icon) {
        mIcon = icon;
        return this;
    }

    /**
     * The identifier is stored but never read here, while MaterialDrawer items give it back
     * through getIdentifier.
     */
    public PrimaryDrawerItem withIdentifier(int identifier) {
        mIdentifier = identifier;
        return this;
    }

    public PrimaryDrawerItem setEnabled(boolean enabled) {
        mEnabled = enabled;
        return this;
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    protected float getTextSize() {
        return 16;
    }

    /**
     * A 48dp row: the 24dp icon, then the name. The row is shaded while it is the selected one.
     */
    @Override
    public View getView(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView view = new TextView(context);
        view.setText(mNameRes);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSize());
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setMinHeight((int) (48 * density));
        view.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
        if (mIcon != null) {
            mIcon.setBounds(0, 0, (int) (24 * density), (int) (24 * density));
            view.setCompoundDrawables(mIcon, null, null, null);
            view.setCompoundDrawablePadding((int) (32 * density));
        }
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(0x22000000));
        view.setBackground(background);
        view.setEnabled(mEnabled);
        return view;
    }
}
