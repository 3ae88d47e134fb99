/*
 * Connects SingleButtonDialog's annotated fields to views under a given root and wires the
 * button's click to onDialogButtonClicked; unbind undoes both. ButterKnife.bind(this, rootView) in
 * the dialog uses the two-argument constructor, with the inflated layout as the source.
 */
package com.dralavik.drd.ui.home.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralavik.drd.R;

public class SingleButtonDialog_ViewBinding implements Unbinder {
  private SingleButtonDialog target;

  private View okButtonView;

  @UiThread
  public SingleButtonDialog_ViewBinding(SingleButtonDialog target) {
    // The one-argument form looks up views under the dialog window's decor view instead of a
    // supplied root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SingleButtonDialog_ViewBinding(final SingleButtonDialog target, View source) {
    this.target = target;

    View view;
    target.textViewDialogTitle = Utils.findRequiredViewAsType(source, R.id.textViewDialogTitle, "field 'textViewDialogTitle'", TextView.class);
    target.textViewDialogMessage = Utils.findRequiredViewAsType(source, R.id.textViewDialogMessage, "field 'textViewDialogMessage'", TextView.class);
    target.textViewDialogInfoText = Utils.findRequiredViewAsType(source, R.id.textViewDialogInfoText, "field 'textViewDialogInfoText'", TextView.class);
    target.imageViewDialogImage = Utils.findRequiredViewAsType(source, R.id.imageViewDialogImage, "field 'imageViewDialogImage'", ImageView.class);
    // The findRequired lookups throw if an id is missing or its view has the wrong type, and the
    // error message names the field concerned.
    view = Utils.findRequiredView(source, R.id.btn_dialog_ok, "field 'okButton' and method 'onDialogButtonClicked'");
    target.okButton = Utils.castView(view, R.id.btn_dialog_ok, "field 'okButton'", Button.class);
    okButtonView = view;
    // DebouncingOnClickListener ignores a second click that arrives in quick succession, so a
    // double tap does not dismiss twice or fire the listener twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDialogButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SingleButtonDialog target = this.target;
    // Calling unbind a second time throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewDialogTitle = null;
    target.textViewDialogMessage = null;
    target.textViewDialogInfoText = null;
    target.imageViewDialogImage = null;
    target.okButton = null;

    // The click listener is cleared so that the button view no longer refers back to the dialog.
    okButtonView.setOnClickListener(null);
    okButtonView = null;
  }
}
