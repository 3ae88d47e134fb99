/*
 * Shows an intro overlay with a count, a message chosen by the user's mode, and a row of up to six
 * overlapping round member pictures. The member list arrives as a fragment argument through
 * newInstance, and the subclass NetworkIntroFragment_ fills memberList in onCreate and binds the
 * views in onViewCreated, so both are ready by onActivityCreated, where the screen is filled in.
 * The open-network button pops this fragment off the back stack and starts NetworkActivity; the
 * other clickable views only pop it.
 */
package com.dralavik.drd.ui.mynetwork;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.User;
import com.dralavik.drd.ui.helper.BaseFragment;
import com.dralavik.drd.ui.helper.ImageHelper;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_network_intro)
public class NetworkIntroFragment extends BaseFragment {

    /**
     * Must equal MEMBER_LIST_ARG in NetworkIntroFragment_, or the list is never read back from the
     * arguments.
     */
    private static final String KEY_NETWORK_MEMBERS = "KEY_NETWORK_MEMBERS";

    @ViewById(R.id.f_network_intro_text_count)
    TextView countTextView;

    @ViewById(R.id.f_network_intro_text_message)
    TextView messageTextView;

    @ViewById(R.id.f_network_intro_layout_members)
    LinearLayout picLayoutView;

    @FragmentArg(KEY_NETWORK_MEMBERS)
    ArrayList<User> memberList;

    /**
     * Puts the list into the arguments Bundle through the builder, so it is restored when the
     * system recreates the fragment.
     */
    public static NetworkIntroFragment newInstance(ArrayList<User> memberList) {
        return NetworkIntroFragment_.builder()
                .memberList(memberList)
                .build();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int mode = UserManager.getMode(getContext());
        // memberList must be set, since size() is called on it; for example 9 members shows "6"
        // and six pictures, while 0 members shows "0" and no pictures.
        int count = Math.min(memberList.size(), 6);
        // Concatenation turns the int into text; passing the int alone would pick the setText
        // overload that takes a string resource id.
        countTextView.setText("" + count);
        if (mode == Profile.MODE_DRIVER) {
            messageTextView.setText(R.string.network_intro_message_driver);
        } else {
            messageTextView.setText(R.string.network_intro_message_ped);
        }
        int picSize = getResources().getDimensionPixelSize(R.dimen.d5);
        // Negative start margin makes each picture overlap the previous one
        int startMargin = -1 * getResources().getDimensionPixelSize(R.dimen.d1);
        // The image is loaded at picSize minus twice this inset, so the white oval background
        // shows as a ring of this width around each picture.
        int inset = getResources().getDimensionPixelSize(R.dimen.d0_quarter);
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(picSize, picSize);
            ImageView pic = new ImageView(getContext());
            pic.setBackground(createPicBackground());
            pic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The first picture keeps a zero margin so the row starts flush and only the later
            // ones overlap.
            if (i > 0) {
                lp.setMarginStart(startMargin);
            }
            picLayoutView.addView(pic, lp);
            // Uses the gray profile drawable as the placeholder, so a member with no image still
            // gets a picture.
            ImageHelper.loadCircleImage(pic, memberList.get(i).getImage(),
                    picSize - inset * 2, ContextCompat.getDrawable(getContext(), R.drawable.ic_profile_gray));
        }
    }

    @Click(R.id.f_network_intro_button_open_network)
    void onOpenNetworkClicked() {
        // Pops the intro before starting the activity so that on return the overlay is gone.
        getFragmentManager().popBackStack();
        startActivity(NetworkActivity.newIntent(getContext()));
    }

    /**
     * The later button, the close icon and taps on the container all dismiss the intro the same
     * way.
     */
    @Click({R.id.f_network_intro_button_later, R.id.f_network_intro_image_close,
            R.id.f_network_intro_layout_container})
    void onLaterClicked() {
        getFragmentManager().popBackStack();
    }

    /**
     * A new drawable is made for each picture rather than one shared by every view.
     */
    private Drawable createPicBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.WHITE);
        return drawable;
    }

    @Nullable
    @Override
    public Class getFragmentContainerClass() {
        return null;
    }
}
