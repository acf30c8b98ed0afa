/*
 * Stand-in for Bigkoo ConvenientBanner's com.bigkoo.convenientbanner.holder.CBViewHolderCreator:
 * makes one Holder for each banner page.
 */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
