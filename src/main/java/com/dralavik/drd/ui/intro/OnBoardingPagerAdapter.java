/*
 * Supplies the pages of a three-step onboarding pager, picking a pedestrian or driver table of
 * image and text resources by mode. instantiateItem inflates one step view per position through
 * the private holder, sends its clicks to the single page-click callback and records its measured
 * height. The host can read that height back with getPageHeight to size the pager. Heights are
 * only known for pages that have been instantiated, so getPageHeight returns 0 for a position not
 * yet built.
 */
package com.dralavik.drd.ui.intro;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.viewpager.widget.PagerAdapter;

import com.dralavik.drd.R;
import com.dralavik.drd.model.Profile;
import com.viewpagerindicator.IconPagerAdapter;

public class OnBoardingPagerAdapter extends PagerAdapter implements IconPagerAdapter, View.OnClickListener {

    /**
     * Each row is one page: the first image, an optional second image where 0 means none, and the
     * description text. The number of rows sets getCount.
     */
    private static final int RESOURCE_MAP_PED[][] = new int[][] {
            {R.drawable.img_onboarding_ped_step1_1, R.drawable.img_onboarding_ped_step1_2, R.string.onboarding_ped_step1_desc},
            {R.drawable.img_onboarding_ped_step2_1, R.drawable.img_onboarding_ped_step2_2, R.string.onboarding_ped_step2_desc},
            {R.drawable.img_onboarding_ped_step3_1, 0, R.string.onboarding_ped_step3_desc}
    };
    private static final int RESOURCE_MAP_DRIVER[][] = new int[][] {
            {R.drawable.img_onboarding_driv_step1_1, R.drawable.img_onboarding_driv_step1_2, R.string.onboarding_driver_step1_desc},
            {R.drawable.img_onboarding_driv_step2_1, R.drawable.img_onboarding_driv_step2_2, R.string.onboarding_driver_step2_desc},
            {R.drawable.img_onboarding_driv_step3_1, 0, R.string.onboarding_driver_step3_desc}
    };

    /**
     * Points at one of the two static tables, chosen once in the constructor; the rows are never
     * modified.
     */
    private int[][] resources;
    /**
     * Measured height per page index, filled in as pages are instantiated; it has the same length
     * as resources.
     */
    private int[] pageHeights;
    private onPageClickListener onPageClickListener = null;

    OnBoardingPagerAdapter(@Profile.Mode int mode, onPageClickListener onPageClickListener) {
        // Any mode other than MODE_PEDESTRIAN, including an undefined one, falls back to the
        // driver table.
        resources = mode == Profile.MODE_PEDESTRIAN ? RESOURCE_MAP_PED : RESOURCE_MAP_DRIVER;
        pageHeights = new int[resources.length];
        this.onPageClickListener = onPageClickListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        @DrawableRes int tip1Resource = resources[position][0];
        @DrawableRes int tip2Resource = resources[position][1];
        @StringRes int descriptionResource = resources[position][2];

        OnBoardingStepViewHolder itemView =
                new OnBoardingStepViewHolder(container, tip1Resource, tip2Resource, descriptionResource);
        itemView.itemView.setOnClickListener(this);

        // Measuring with UNSPECIFIED in both directions gives the view's natural height,
        // independent of the container's current size.
        itemView.itemView.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        pageHeights[position] = itemView.itemView.getMeasuredHeight();
        // The first two pages always share the taller of their two heights
        pageHeights[0] = pageHeights[1] = Math.max(pageHeights[0], pageHeights[1]);

        // The view itself is returned as the page key, which isViewFromObject compares by identity
        // and destroyItem removes.
        container.addView(itemView.itemView);
        return itemView.itemView;
    }

    @Override
    public int getIconResId(int index) {
        // Every page index gets the same indicator drawable.
        return R.drawable.selector_view_pager_circle;
    }

    @Override
    public int getCount() {
        return  resources.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public int getPageHeight(int position) {
        return pageHeights[position];
    }

    @Override
    public void onClick(View view) {
        // Clicks on any page reach one callback that carries no position; with a null listener,
        // taps do nothing.
        if (onPageClickListener != null) { onPageClickListener.onPageClickLister(); }
    }

    public interface onPageClickListener {
        void onPageClickLister();
    }

    private static final class OnBoardingStepViewHolder {
        private View itemView;
        private ImageView tip1ImageView, tip2ImageView;
        private TextView descriptionTextView;
        private View spaceView;

        OnBoardingStepViewHolder(ViewGroup parent,
                                 @DrawableRes int tip1Resource,
                                 @DrawableRes int tip2Resource,
                                 @StringRes int descriptionResource) {

            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_onboarding_step, parent, false);
            descriptionTextView = itemView.findViewById(R.id.vh_onboarding_step_text_desc);
            tip1ImageView = itemView.findViewById(R.id.vh_onboarding_step_image_view_1);
            tip2ImageView = itemView.findViewById(R.id.vh_onboarding_step_image_view_2);
            spaceView = itemView.findViewById(R.id.vh_onboarding_step_view_space);

            // Resource ids are positive, so 0 in the table means there is no second image. For
            // step 3 the second image is hidden and the spacer is shown in its place.
            if (tip2Resource > 0) {
                spaceView.setVisibility(View.GONE);
                tip2ImageView.setImageResource(tip2Resource);
            } else {
                tip2ImageView.setVisibility(View.GONE);
                spaceView.setVisibility(View.VISIBLE);
            }
            descriptionTextView.setText(descriptionResource);
            tip1ImageView.setImageResource(tip1Resource);
        }
    }
}
