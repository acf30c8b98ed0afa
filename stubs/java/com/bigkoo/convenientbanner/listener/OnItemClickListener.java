/*
 * Stand-in for Bigkoo ConvenientBanner's com.bigkoo.convenientbanner.listener.OnItemClickListener:
 * told the position of the banner page the user tapped.
 */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
