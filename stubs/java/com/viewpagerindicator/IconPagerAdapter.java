// Stand-in for ViewPagerIndicator's IconPagerAdapter: the adapter side of IconPageIndicator.
package com.viewpagerindicator;

public interface IconPagerAdapter {
    int getIconResId(int index);

    int getCount();
}
