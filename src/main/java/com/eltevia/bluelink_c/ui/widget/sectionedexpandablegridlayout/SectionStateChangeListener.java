package com.eltevia.bluelink_c.ui.widget.sectionedexpandablegridlayout;

/**
 * section 확장 class
 */
public interface SectionStateChangeListener {

    /**
     * section state 변경 이벤트
     *
     * @param section
     * @param expandState
     */
    void onSectionStateChanged(Section section, boolean expandState);

}
