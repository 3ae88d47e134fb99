/*
 * Binds the cash-out screen's views to the fields of a CashOutFragment and routes taps on four of
 * those views to the fragment's click methods. The constructor looks up every view by id in the
 * given source view, and each view that gets a listener is also kept in a field of this class.
 * unbind() then reverses the work once: it clears the fragment's view fields, detaches each
 * listener and drops its own references, so a second call fails.
 */
package com.dralavik.drd.ui.cash_out.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralavik.drd.R;

public class CashOutFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind() runs; a null value is how unbind() recognises that the
   * bindings were already cleared.
   */
  private CashOutFragment target;

  /**
   * This field and the three that follow keep the views that received click listeners, so unbind()
   * can detach exactly those listeners later.
   */
  private View view2131230991;

  private View view2131230977;

  private View view2131230978;

  private View view2131230981;

  @UiThread
  public CashOutFragment_ViewBinding(final CashOutFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout or the view has the wrong type; the
    // quoted text names the field or method in that error message.
    target.textViewBalanceText = Utils.findRequiredViewAsType(source, R.id.f_cash_out_tv_your_balance_val, "field 'textViewBalanceText'", TextView.class);
    target.textViewBalance = Utils.findRequiredViewAsType(source, R.id.f_cash_out_tv_balance, "field 'textViewBalance'", TextView.class);
    target.textViewCanCash = Utils.findRequiredViewAsType(source, R.id.f_cash_out_tv_can_cash, "field 'textViewCanCash'", TextView.class);
    target.textViewOuiBalance = Utils.findRequiredViewAsType(source, R.id.f_cash_out_tv_dralavik_balance, "field 'textViewOuiBalance'", TextView.class);
    target.editTextCashOutNumber = Utils.findRequiredViewAsType(source, R.id.f_cash_out_et_cash_out, "field 'editTextCashOutNumber'", EditText.class);
    target.textViewCurrencySign = Utils.findRequiredViewAsType(source, R.id.f_cash_out_tv_currency, "field 'textViewCurrencySign'", TextView.class);
    // The read-more text is both a field and a click target, so it is found once, cast for the
    // field, then reused to attach the listener.
    view = Utils.findRequiredView(source, R.id.f_cash_out_tv_read_more, "field 'textViewReadMore' and method 'onReadMoreClicked'");
    target.textViewReadMore = Utils.castView(view, R.id.f_cash_out_tv_read_more, "field 'textViewReadMore'", TextView.class);
    view2131230991 = view;
    // The debouncing listener suppresses a rapid repeat tap, so one quick double tap calls
    // onReadMoreClicked once instead of twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReadMoreClicked();
      }
    });
    target.textViewUpperCurrency = Utils.findRequiredViewAsType(source, R.id.f_cash_out_tv_upper_currency, "field 'textViewUpperCurrency'", TextView.class);
    view = Utils.findRequiredView(source, R.id.f_cash_out_btn_cash_out, "field 'btnCashOut' and method 'onCashOutClicked'");
    target.btnCashOut = Utils.castView(view, R.id.f_cash_out_btn_cash_out, "field 'btnCashOut'", Button.class);
    view2131230977 = view;
    // Taps on the cash-out button reach onCashOutClicked through the same debouncing wrapper,
    // which guards against duplicate cash-out requests from repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCashOutClicked();
      }
    });
    // The four layout containers are only shown or hidden, so they are bound as plain View without
    // a type check.
    target.layoutDataContainer = Utils.findRequiredView(source, R.id.f_cash_out_ll_data_container, "field 'layoutDataContainer'");
    target.layoutRetryContainer = Utils.findRequiredView(source, R.id.f_cash_out_ll_retry_container, "field 'layoutRetryContainer'");
    target.layoutWalletDetails = Utils.findRequiredView(source, R.id.f_cash_out_layout_cash_out, "field 'layoutWalletDetails'");
    target.layoutOuiWallet = Utils.findRequiredView(source, R.id.f_cash_out_layout_oui_wallet, "field 'layoutOuiWallet'");
    // The retry container is also a field; it is looked up again here to attach a listener.
    view = Utils.findRequiredView(source, R.id.f_cash_out_ll_retry_container, "method 'onRetryClicked'");
    view2131230978 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetryClicked();
      }
    });
    // Both "read more" texts call onReadMoreClicked, so either one opens the same content.
    view = Utils.findRequiredView(source, R.id.f_cash_out_tv_read_more_u, "method 'onReadMoreClicked'");
    view2131230981 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReadMoreClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local and the field is nulled first, so a repeated unbind() sees
    // null and throws instead of touching the views again.
    CashOutFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewBalanceText = null;
    target.textViewBalance = null;
    target.textViewCanCash = null;
    target.textViewOuiBalance = null;
    target.editTextCashOutNumber = null;
    target.textViewCurrencySign = null;
    target.textViewReadMore = null;
    target.textViewUpperCurrency = null;
    target.btnCashOut = null;
    target.layoutDataContainer = null;
    target.layoutRetryContainer = null;
    target.layoutWalletDetails = null;
    target.layoutOuiWallet = null;

    // Setting each listener to null removes the anonymous listener that refers to the fragment, so
    // the views no longer keep it reachable after unbinding.
    view2131230991.setOnClickListener(null);
    view2131230991 = null;
    view2131230977.setOnClickListener(null);
    view2131230977 = null;
    view2131230978.setOnClickListener(null);
    view2131230978 = null;
    view2131230981.setOnClickListener(null);
    view2131230981 = null;
  }
}
