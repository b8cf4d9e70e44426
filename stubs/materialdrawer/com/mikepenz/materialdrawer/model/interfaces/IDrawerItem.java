// Stand-in for MaterialDrawer: an item of the drawer's list.
package com.mikepenz.materialdrawer.model.interfaces;

import android.content.Context;
import android.view.View;

public interface IDrawerItem {
    boolean isEnabled();

    View getView(Context context);
}
