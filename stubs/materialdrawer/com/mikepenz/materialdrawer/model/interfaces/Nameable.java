// Stand-in for MaterialDrawer: an item that shows a name.
package com.mikepenz.materialdrawer.model.interfaces;

public interface Nameable {
    Nameable withName(int nameRes);
}
