// Stand-in for MaterialDrawer: a drawer row with a smaller name.
package com.mikepenz.materialdrawer.model;

public class SecondaryDrawerItem extends PrimaryDrawerItem {
    @Override
    protected float getTextSize() {
        return 14;
    }
}
