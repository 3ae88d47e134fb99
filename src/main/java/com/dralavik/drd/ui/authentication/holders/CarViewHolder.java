/*
 * Drives the car step of the sign-up profile form: brand, model and number inputs, a company-car
 * switch and a grid of tappable color circles. Typed text goes into a Car that is created on the
 * first non-empty entry and stored on the Profile. The switch and the picked color are copied into
 * that car only when canGotoNextStep runs. The constructor starts an asynchronous brand fetch that
 * fills the brand dropdown whenever it answers. Calls go constructor, initiateView, then bindData,
 * because bindData and the text callbacks use the bound views and the profile.
 */
package com.dralavik.drd.ui.authentication.holders;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.TrackersManager;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.model.BusinessGroup;
import com.dralavik.drd.model.Car;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.helper.ImageHelper;
import com.dralavik.drd.ui.widget.OuiSwitchCompat;
import com.dralavik.drd.ui.widget.OuiTextInputLayout;
import com.dralavik.drd.utils.DeviceUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CarViewHolder extends ProfileSection {

    /**
     * ARGB color values offered in the grid, one circle per entry in this order. Each value also
     * becomes its circle's tag.
     */
    private static final int[] COLORS = {-16777216, -11842998, -5460820, -1, -7466475, -851948, -15263415,
            -14787170, -10116404, -238554, -658613, -327765, -14655187, -12150470, -8504985, -1871736,
            -1783941, -12179430};

    /**
     * Distinct single-bit ids (1, 2, 4, 8) for the fields reported through updateFieldState and
     * checked by isFieldValid.
     */
    private static final int FIELD_BRAND = 1;
    private static final int FIELD_MODEL = 1 << 1;
    private static final int FIELD_NUMBER = 1 << 2;
    private static final int FIELD_COLOR = 1 << 3;

    @BindView(R.id.f_signup_car_step_edit_brand)
    OuiTextInputLayout brandInputLayout;

    @BindView(R.id.f_signup_car_step_edit_model)
    OuiTextInputLayout modelInputLayout;

    @BindView(R.id.f_signup_car_step_edit_number)
    OuiTextInputLayout numberInputLayout;

    @BindView(R.id.f_signup_car_step_grid_colors)
    GridLayout colorsGridView;

    @BindView(R.id.f_signup_car_step_text_color)
    TextView colorsTitleTextView;

    @BindView(R.id.f_signup_car_step_switch_company_car)
    OuiSwitchCompat companyCarSwitch;

    private ArrayAdapter<String> brandAdapter;

    /**
     * Pixel sizes read once in the constructor. Together with screenWidth they size every color
     * circle in initiateView.
     */
    private int colorCircleStrokeWith;
    private int colorCirclePadding;

    private int screenWidth;
    private int colorCircleWidth;

    private Car car;
    private Profile profile;
    /**
     * Copied into the car by canGotoNextStep. It stays Color.WHITE until bindData reads a stored
     * car or a circle is tapped.
     */
    private int carColor = Color.WHITE;

    /**
     * One watcher serves all three inputs and dispatches on which layout reported the change.
     */
    private final OuiTextInputLayout.TextWatcher textWatcher = new OuiTextInputLayout.TextWatcher() {
        @Override
        public void afterTextChanged(View view, Editable editable) {
            if (view == brandInputLayout) {
                onBrandTextChanged(editable);
            } else if (view == modelInputLayout) {
                onModelTextChanged(editable);
            } else if (view == numberInputLayout) {
                onNumberTextChanged(editable);
            }
        }
    };

    /**
     * Reads only resources and the screen width here; views are bound later in initiateView.
     */
    public CarViewHolder(Context context) {
        colorCircleStrokeWith = context.getResources().getDimensionPixelSize(R.dimen.d0_eighth);
        colorCirclePadding = context.getResources().getDimensionPixelSize(R.dimen.d0_half);

        screenWidth = DeviceUtils.getScreenWidth(context);

        // Made before the fetch, so brands that arrive before the view is built have a list to go to.
        brandAdapter = new ArrayAdapter<>(context, R.layout.item_dropdown_popup_list_row,
                R.id.i_dropdown_popup_text_name);
        retrieveCarBrands();
    }

    /**
     * Returns true when no car has been started or every tracked field is valid, and false
     * otherwise.
     */
    @Override
    public boolean canGotoNextStep(boolean isSwipe) {
        // Copied before validation, so the car holds the switch and color even when the step is
        // refused.
        if (car != null) {
            car.setBusinessCar(companyCarSwitch.isChecked());
            car.setColor(carColor);
        }

        if (car != null && !isAllFieldsValid()) {
            // Invalid markers appear only on a swipe, and any other attempt is refused silently.
            // For example, a swipe with a brand but no model marks the model, and also the color
            // title if no circle was picked, then returns false.
            if (isSwipe) {
                if (!isFieldValid(FIELD_BRAND)) {
                    updateTextInputLayoutState(FIELD_BRAND, brandInputLayout, OuiTextInputLayout.STATE_INVALID);
                }
                if (!isFieldValid(FIELD_MODEL)) {
                    updateTextInputLayoutState(FIELD_MODEL, modelInputLayout, OuiTextInputLayout.STATE_INVALID);
                }
                if (!isFieldValid(FIELD_COLOR)) {
                    ImageHelper.setCompoundRightVectorDrawable(colorsTitleTextView, R.drawable.ic_field_invalid_x_red);
                    colorsTitleTextView.setTextColor(ContextCompat.getColor(colorsTitleTextView.getContext(), R.color.colorRed));
                }
            }
            return false;
        } else {

            return true;
        }
    }

    @Override
    public View initiateView(ViewGroup parent) {
        Context context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        View carInfoView = inflater.inflate(R.layout.item_signup_car_info, parent, false);
        ButterKnife.bind(this, carInfoView);

        brandInputLayout.setTextChangedListener(textWatcher);
        modelInputLayout.setTextChangedListener(textWatcher);
        numberInputLayout.setTextChangedListener(textWatcher);

        brandInputLayout.setHint(R.string.authentication_signup_field_hint_car_brand);
        modelInputLayout.setHint(R.string.authentication_signup_field_hint_car_model);
        numberInputLayout.setHint(R.string.authentication_signup_field_hint_car_number);

        brandInputLayout.setEditorInputType(InputType.TYPE_CLASS_TEXT);
        modelInputLayout.setEditorInputType(InputType.TYPE_CLASS_TEXT);
        numberInputLayout.setEditorInputType(InputType.TYPE_CLASS_TEXT);
        // The number is the last input, so its keyboard offers a Done action.
        numberInputLayout.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Brand suggestions come from brandAdapter, which the fetch started in the constructor
        // fills.
        brandInputLayout.setPopupMode(brandAdapter, R.drawable.ic_field_drop_down_arrow_gray);

        // Each circle gets an equal share of the grid's inner width, less its padding and stroke
        // on both sides. With a 1080 px screen, 64 px of grid padding, 6 columns, 8 px padding and
        // 2 px stroke: (1080 - 64) / 6 = 169 after integer division, 169 - 16 = 153, 153 - 4 = 149
        // px.
        int screenMargins = colorsGridView.getPaddingStart() + colorsGridView.getPaddingEnd();
        colorCircleWidth = (screenWidth - screenMargins) / colorsGridView.getColumnCount();
        colorCircleWidth -= colorCirclePadding * 2;
        colorCircleWidth -= colorCircleStrokeWith * 2;
        // The same value is passed as fill and stroke color, so an unselected circle's ring
        // matches its fill.
        for (int color : COLORS) {
            addColor(context, color, color);
        }

        // No circle is picked yet, so the color field starts not valid.
        updateFieldState(FIELD_COLOR, false);

        return carInfoView;
    }

    @Override
    public void bindData(Profile profile) {
        this.profile = profile;

        // The company-car switch is shown only when the profile has a business group.
        companyCarSwitch.setVisibility(profile.getBusinessGroup() != null ? View.VISIBLE : View.GONE);

        // The profile's own car object is kept, so later edits go straight into it.
        if (profile.getCar() != null) {
            car = profile.getCar();
            companyCarSwitch.setChecked(car.isBusinessCar());
            modelInputLayout.setText(car.getModel());
            brandInputLayout.setText(car.getBrand());
            numberInputLayout.setText(car.getNumber());

            carColor = car.getColor();

            View targetColorView = null;
            // Finds the circle whose tag equals the stored color. The Integer tag is compared with
            // the boxed color by value. A stored Color.WHITE is skipped, so it selects no circle
            // and the color field stays not valid.
            for (int position = 0; position < colorsGridView.getChildCount(); position++) {
                View colorView = colorsGridView.getChildAt(position);
                if (carColor != Color.WHITE && colorView.getTag() instanceof Integer &&
                        colorView.getTag().equals(carColor)) {
                    targetColorView = colorView;
                    break;
                }
            }

            if (targetColorView != null) {
                // Reuses the tap path, so the circles, title marker and field state update as they
                // would for a user tap.
                targetColorView.callOnClick();
            }
        } else {
            // The profile has no car but this holder built one earlier, so it is put back on the
            // profile before the inputs are emptied.
            if (car != null) {
                profile.setCar(car);
            }

            companyCarSwitch.setChecked(false);
            modelInputLayout.setText("");
            brandInputLayout.setText("");
            numberInputLayout.setText("");
        }
    }

    /**
     * Builds one circle as two layers: the color below and a gray overlay above that turns
     * transparent when the circle is activated or selected. The circle is tagged with realColor,
     * wired to onColorSelected and appended to the grid.
     */
    private ImageView addColor(Context context, int realColor, int brightenColor) {
        int body = ContextCompat.getColor(context, R.color.colorMiddleGrayOverlay);
        Drawable bodyBackground = createCircleDrawable(body, colorCircleWidth, body, colorCircleStrokeWith);

        StateListDrawable bodyBackgroundStateList = new StateListDrawable();
        // StateListDrawable uses the first matching entry, so these states are listed before the
        // empty catch-all.
        bodyBackgroundStateList.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(Color.argb(0, 0, 0, 0)));
        bodyBackgroundStateList.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(Color.argb(0, 0, 0, 0)));
        bodyBackgroundStateList.addState(new int[]{}, bodyBackground);

        Drawable background = createCircleDrawable(realColor, colorCircleWidth, brightenColor, colorCircleStrokeWith);
        // A selected circle's stroke takes realColor; other states use brightenColor.
        Drawable selectedBackground = createCircleDrawable(realColor, colorCircleWidth, realColor, colorCircleStrokeWith);

        StateListDrawable backgroundStateList = new StateListDrawable();
        backgroundStateList.addState(new int[]{android.R.attr.state_activated}, background);
        backgroundStateList.addState(new int[]{android.R.attr.state_selected}, selectedBackground);
        backgroundStateList.addState(new int[]{}, background);

        LayerDrawable backgroundDrawable = new LayerDrawable(new Drawable[]{backgroundStateList, bodyBackgroundStateList});
        ImageView circleView = new ImageView(context);
        circleView.setImageDrawable(backgroundDrawable);

        // Every circle starts selected and activated, so the whole palette shows in full color
        // until the first pick.
        circleView.setSelected(true);
        circleView.setActivated(true);

        int paddingSide = context.getResources().getDimensionPixelSize(R.dimen.d0_half);
        circleView.setPadding(paddingSide, paddingSide, paddingSide, paddingSide);

        circleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onColorSelected(view);
            }
        });
        circleView.setTag(realColor);
        colorsGridView.addView(circleView);

        return circleView;
    }

    /**
     * Records the tapped color, marks only that circle selected and clears activated on all
     * circles, so the others fall back to the gray overlay.
     */
    private void onColorSelected(View view) {

        carColor = (int) view.getTag();

        // Dot half the circle padding wide, for example 8 px when the padding is 16 px, set as the
        // picked circle's background.
        Drawable checkPointDrawable = new GradientDrawable();
        ((GradientDrawable) checkPointDrawable).setShape(GradientDrawable.OVAL);
        ((GradientDrawable) checkPointDrawable).setColor(ContextCompat.getColor(view.getContext(), R.color.colorPrimary));
        ((GradientDrawable) checkPointDrawable).setSize(colorCirclePadding / 2, colorCirclePadding / 2);

        for (int position = 0; position < colorsGridView.getChildCount(); position++) {
            View child = colorsGridView.getChildAt(position);
            if (view == child) {
                child.setSelected(true);

                child.setBackground(checkPointDrawable);
            } else {
                child.setSelected(false);
                child.setBackground(null);
            }
            child.setActivated(false);
        }

        // Replaces any red marker set by canGotoNextStep with a green check.
        ImageHelper.setCompoundRightVectorDrawable(colorsTitleTextView, R.drawable.ic_field_valid_check_green);
        colorsTitleTextView.setTextColor(ContextCompat.getColor(colorsTitleTextView.getContext(), R.color.colorTextPrimary));
        updateFieldState(FIELD_COLOR, true);
    }

    /**
     * Oval with the given fill and stroke whose intrinsic width and height both equal
     * circleDiameter.
     */
    public static Drawable createCircleDrawable(int fillColor, int circleDiameter, int strokeColor, int strokeWidth) {
        Drawable backgroundDrawable = new GradientDrawable();
        ((GradientDrawable) backgroundDrawable).setShape(GradientDrawable.OVAL);
        ((GradientDrawable) backgroundDrawable).setColor(fillColor);
        ((GradientDrawable) backgroundDrawable).setStroke(strokeWidth, strokeColor);
        ((GradientDrawable) backgroundDrawable).setSize(circleDiameter, circleDiameter);

        return backgroundDrawable;
    }

    @Override
    public int getFirstFocusableId() {
        return R.id.f_signup_car_step_edit_brand;
    }

    /**
     * Empty text only resets the field state; the car keeps whatever brand it had.
     */
    private void onBrandTextChanged(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            updateTextInputLayoutState(FIELD_BRAND, brandInputLayout, OuiTextInputLayout.STATE_NORMAL);
        } else {
            createCarIfRequired();

            car.setBrand(text.toString());
            updateTextInputLayoutState(FIELD_BRAND, brandInputLayout, OuiTextInputLayout.STATE_VALID);
        }
    }

    private void onModelTextChanged(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            updateTextInputLayoutState(FIELD_MODEL, modelInputLayout, OuiTextInputLayout.STATE_NORMAL);
        } else {
            createCarIfRequired();

            car.setModel(text.toString());
            updateTextInputLayoutState(FIELD_MODEL, modelInputLayout, OuiTextInputLayout.STATE_VALID);
        }
    }

    /**
     * The number field has no tracked state, and empty text is ignored.
     */
    private void onNumberTextChanged(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            createCarIfRequired();

            car.setNumber(text.toString());
        }
    }

    /**
     * Needs the profile from bindData. The new car is stored on it at once, so later edits reach
     * the profile.
     */
    private void createCarIfRequired() {
        if (car == null) {
            car = new Car();
            profile.setCar(car);
        }
    }

    /**
     * Runs asynchronously, and Retrofit on Android delivers both callbacks on the main thread, so
     * the adapter is changed there.
     */
    private void retrieveCarBrands() {
        ApiManager.getInstance().getDralaVikService().fetchCarBrands().enqueue(new Callback<List<String>>() {
            @Override
            public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                // Error responses carry no body
                List<String> brands = response.body();
                if (brands != null) {
                    brandAdapter.addAll(brands);
                }
            }

            @Override
            public void onFailure(Call<List<String>> call, Throwable t) {
                TrackersManager.trackHandledException(t);
            }
        });
    }
}
