/*
 * Callbacks the grid adapter fires for taps on section headers, key rows, and their share and
 * cancel buttons.
 */
package com.eltevia.bluelink_c.ui.widget.sectionedexpandablegridlayout;

public interface ItemClickListener {

    void sectionClicked(Section section);

    void itemClicked(Item item, int i);

    void itemCancelBtnClicked(Item item);

    void itemShareBtnClicked(Item item);

    void sectionShareBtnClicked(Section section);

}
