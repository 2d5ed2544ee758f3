package com.quentindommerc.superlistview;

/**
 * Stand-in for the list library's callback (not served here): asked for more items when the list's
 * end is reached.
 */
public interface OnMoreListener {
    void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos);
}
