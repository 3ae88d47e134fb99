/*
 * Shows one store item passed in as a Parcelable argument and lets the user buy it with the hopiz
 * balance. onCreateView finds the views and binds the item to them. A checkbox switches the shown
 * price to the Facebook-share discount price, and for LOTTERY items plus and minus buttons choose
 * a quantity between 1 and the stock count. buyItem checks for an existing unlimited subscription
 * and for enough balance, may start a Facebook share first, and ends in a confirmation dialog.
 * That dialog calls EStoreManager.purchaseItem and logs a tracking event.
 */
package com.dralavik.drd.ui.balance.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.TrackersManager;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.legacy.EStoreManager;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.StoreItem;
import com.dralavik.drd.ui.balance.HopStoreActivity;
import com.dralavik.drd.ui.helper.BaseFragment;
import com.dralavik.drd.ui.helper.ClipboardHelper;
import com.dralavik.drd.ui.helper.ImageHelper;
import com.dralavik.drd.ui.helper.TextFormatHelper;

import java.util.Date;

public class StoreItemDetailsFragment extends BaseFragment implements View.OnClickListener {
  private static final String KEY_STORE_ITEM = "KEY_STORE_ITEM";

  View imageViewExitDetails;

  ImageView imageViewItemPic;

  TextView textViewItemName;

  TextView textViewItemDetails;

  TextView textViewItemPrice;

  View imageViewMinus;

  View imageViewPlus;

  TextView textViewNumber;

  Button buttonBuyNow;

  TextView facebookDiscountMessage;

  CheckBox facebookShareToggle;

  View layoutNumberControllers;

  /**
   * Unit label appended after every price; it is read in onCreateView before bindViews needs it.
   */
  String hopizWord;

  private StoreItem item;

  /**
   * Chooses between the buy and coming-soon labels and gates buyItem.
   */
  boolean canBuyItem = true;
  /**
   * Mirrors the share checkbox. It is read by the price logic in buyItem, showBuyPopup and
   * userHasEnoughHopiz, and passed to purchaseItem.
   */
  boolean hasFBDiscount = false;
  boolean canBuyMultiple = false;
  final String PASS_DRALAVIK_PIETON = "pass dralavik pieton";
  /**
   * num is the quantity to buy and starts at 1; maxNum is its upper bound, replaced by the stock
   * count in bindViews.
   */
  int num = 1, maxNum = 1;

  //##############################################################################################
  // Fragment
  //##############################################################################################

  public static StoreItemDetailsFragment newInstance(@NonNull StoreItem item) {
    // The item travels as a Parcelable argument so it comes back with the fragment; onCreate reads
    // it under the same key.
    Bundle args = new Bundle();
    args.putParcelable(KEY_STORE_ITEM, item);
    StoreItemDetailsFragment fragment = new StoreItemDetailsFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (this.getArguments() != null) {
      item = getArguments().getParcelable(KEY_STORE_ITEM);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
    View view = layoutInflater.inflate(R.layout.fragment_store_item_details, container, false);

    initViews(view);

    // Read before bindViews because every price text built there ends with this word.
    hopizWord = getString(R.string.hopiz);

    if (item != null) bindViews();

    return view;
  }

  private void logItemEvent(String event, int number) {
    // Reports the event with the current profile and this item; showBuyPopup passes the bought
    // quantity as the number.
    TrackersManager.onStoreItemEvent(UserManager.getProfile(), item, event, number);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  private void initViews(View view) {
    imageViewExitDetails = view.findViewById(R.id.imageViewExitDetails);
    layoutNumberControllers = view.findViewById(R.id.layoutNumberControllers);
    imageViewMinus = view.findViewById(R.id.imageViewMinus);
    imageViewPlus = view.findViewById(R.id.imageViewPlus);
    buttonBuyNow = view.findViewById(R.id.buttonBuyNow);
    facebookDiscountMessage = view.findViewById(R.id.facebookDiscountMessage);
    facebookShareToggle = view.findViewById(R.id.facebookShareToggle);
    imageViewItemPic = view.findViewById(R.id.imageViewItemPic);
    textViewItemName = view.findViewById(R.id.textViewItemName);
    textViewItemDetails = view.findViewById(R.id.textViewItemDetails);
    textViewItemPrice = view.findViewById(R.id.textViewItemPrice);
    textViewNumber = view.findViewById(R.id.textViewNumber);

    imageViewExitDetails.setOnClickListener(this);
    imageViewMinus.setOnClickListener(this);
    imageViewPlus.setOnClickListener(this);
    buttonBuyNow.setOnClickListener(this);
    facebookDiscountMessage.setOnClickListener(this);
    // The root view also gets this listener. Its clicks reach onClick and act only if its id
    // matches one of the cases there.
    view.setOnClickListener(this);

    facebookShareToggle.setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton v, boolean chk) {
            // Shows a unit price, not a total: the discount price only when the box is checked and
            // the item has one, otherwise the regular price. The quantity is not applied here.
            hasFBDiscount = chk;
            if (hasFBDiscount) {
              if (item.hasFbShareDiscountPrice()) {
                textViewItemPrice.setText(
                    item.getFbShareDiscountPrice() + " " + hopizWord);
              } else {
                textViewItemPrice.setText(
                    item.getPrice() + " " + hopizWord);
              }
            } else {
              textViewItemPrice.setText(
                  item.getPrice() + " " + hopizWord);
            }
          }
        });
  }

  private void bindViews() {
    textViewItemName.setText(item.getName());
    textViewItemDetails.setText(item.getItemDetails());
    // Computed for every item but shown only when a share discount price exists. For a price of 50
    // and a discount price of 40, the message ends in 10, the hopiz word and "!".
    int discount = item.getPrice() - item.getFbShareDiscountPrice();
    if (item.hasFbShareDiscountPrice()) {
      facebookDiscountMessage.setText(
          getActivity().getResources().getString(R.string.facebook_discount) + " " + (discount)
              + " " + hopizWord + " !");
    } else {
      facebookDiscountMessage.setText(
          getActivity().getResources().getString(R.string.facebook_lottery_bounus));
    }

    textViewItemPrice.setText(item.getPrice() + " " + hopizWord);
    ImageHelper.loadImage(imageViewItemPic, item.getImage());
    // Only LOTTERY items show the quantity controls; every other product type hides them.
    canBuyMultiple = "LOTTERY".equals(item.getProductType());
    layoutNumberControllers.setVisibility(canBuyMultiple ? View.VISIBLE : View.GONE);
    // The stock count caps the plus button, so with a stock of 0 or 1 the quantity cannot rise
    // above 1.
    maxNum = item.getStockCount();
    buttonBuyNow.setText(
        getString(canBuyItem ? R.string.buy_now_uc : R.string.coming_soon)
            .toUpperCase());
  }

  //##############################################################################################
  // UI
  //##############################################################################################

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.f_store_item_details_layout_overlay:
        getFragmentManager().popBackStack();
        break;
      case R.id.imageViewExitDetails:
        getActivity().onBackPressed();
        break;
      case R.id.imageViewMinus:
        // Minus stops at 1 and rewrites the text even when nothing changed. Plus stops at maxNum,
        // so with a stock of 3 the count goes 1, 2, 3 and further taps do nothing.
        if (num > 1) num--;
        textViewNumber.setText("" + num);
        break;
      case R.id.imageViewPlus:
        if (num < maxNum) {
          num++;
          textViewNumber.setText("" + num);
        }
        break;
      case R.id.buttonBuyNow:
        buyItem();
        break;
      case R.id.facebookDiscountMessage:
        // performClick toggles the checkbox, which fires its change listener and updates the price
        // just as a direct tap would.
        facebookShareToggle.performClick();
        break;
      default:
        break;
    }
  }

  //##############################################################################################
  // buy
  //##############################################################################################

  private void buyItem() {
    if (!canBuyItem) {
      Toast.makeText(getActivity(), R.string.coming_soon, Toast.LENGTH_LONG).show();
      return;
    }
    Profile profile = UserManager.getProfile();
    // An UNLIMITED_PASS buyer with a valid subscription gets a dialog showing the end date and no
    // purchase. Every other case goes on to the balance check.
    if (item.getProductType().equals("UNLIMITED_PASS")
        && profile.hasValidSubscription()) {
      // The profile value goes to the Date constructor, which reads it as epoch milliseconds.
      Date subsEndDate = new Date(profile.getUnlimitedHopsEndDate());
      new AlertDialog.Builder(getContext()).setMessage(
          getString(R.string.you_are_already_in_subsc,
              TextFormatHelper.formatSubscriptionEndDate(subsEndDate)))
          .setPositiveButton(android.R.string.ok, null)
          .show();
    } else if (userHasEnoughHopiz()) {
      // With the discount chosen, the buy dialog opens only through the first Runnable given to
      // shareTextToFacebook. The second Runnable does nothing, so on that path the purchase stops.
      if (hasFBDiscount) {
        ((HopStoreActivity) getActivity()).shareTextToFacebook(item, new Runnable() {
          @Override
          public void run() {
            showBuyPopup();
          }
        }, new Runnable() {
          @Override
          public void run() {
            // do nothing
          }
        });
        // The copy and the toast run as soon as shareTextToFacebook returns, not after the share
        // finishes.
        ClipboardHelper.copyText(getActivity(), item.getFbShareMessage());
        Toast.makeText(getActivity(), R.string.code_copied, Toast.LENGTH_LONG).show();
      } else {
        showBuyPopup();
      }
    } else {
      Toast.makeText(getActivity(), R.string.dont_have_enough_hopiz, Toast.LENGTH_LONG).show();
    }
  }

  private void showBuyPopup() {
    // The total is num times the unit price, which is the discount price only if the box is
    // checked and the item has one. For 3 items at 20 the message gets 60.
    String confirmMessage = (hasFBDiscount && item.hasFbShareDiscountPrice()) ?
        getString(R.string.purchase_confirmation_message,
            "" + (num * item.getFbShareDiscountPrice())) :
        getString(R.string.purchase_confirmation_message,
            "" + (num * item.getPrice()));
    new AlertDialog.Builder(getContext())
        .setMessage(confirmMessage)
        .setNegativeButton(R.string.cancel, null)
        .setPositiveButton(R.string.confirmer, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The purchase and the tracking event run only on the confirm button; cancel closes
            // the dialog and sends nothing.
            EStoreManager.getInstance()
                .purchaseItem(getActivity(), num, item, hasFBDiscount);
            logItemEvent("Hop_Store_present_bought", num);
          }
        })
        .show();
  }

  private boolean userHasEnoughHopiz() {
    Profile profile = UserManager.getProfile();
    // Uses the discount price whenever the box is checked. For example, 2 items at 30 against a
    // balance of 50 gives 60, which is too much, so buyItem shows the not-enough toast.
    int priceOfRequest = hasFBDiscount ? num * item.getFbShareDiscountPrice() : num * item.getPrice();

    return priceOfRequest <= profile.getHopizCount();
  }

  /**
   * No container interface type is declared for this fragment.
   */
  @Nullable @Override public Class getFragmentContainerClass() {
    return null;
  }
}
