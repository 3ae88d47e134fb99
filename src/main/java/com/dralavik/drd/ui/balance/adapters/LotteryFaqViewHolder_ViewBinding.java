/*
 * Connects LotteryFaqViewHolder's annotated fields and click methods to views in the inflated row,
 * as ButterKnife.bind does in the holder's constructor, and undoes all of it in unbind. Views are
 * looked up by id in source and must exist. Both click listeners drop rapid repeat clicks.
 */
package com.dralavik.drd.ui.balance.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralavik.drd.R;

public class LotteryFaqViewHolder_ViewBinding implements Unbinder {
  private LotteryFaqViewHolder target;

  private View answerClickView;

  private View titleContainerView;

  @UiThread
  public LotteryFaqViewHolder_ViewBinding(final LotteryFaqViewHolder target, View source) {
    this.target = target;

    View view;
    // One view serves both as the answerTextView field and as the click target for
    // OnAnswerClicked.
    view = Utils.findRequiredView(source, R.id.i_lottery_faq_vh_text_answer, "field 'answerTextView' and method 'OnAnswerClicked'");
    target.answerTextView = Utils.castView(view, R.id.i_lottery_faq_vh_text_answer, "field 'answerTextView'", TextView.class);
    answerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnAnswerClicked(p0);
      }
    });
    target.questionTextView = Utils.findRequiredViewAsType(source, R.id.i_lottery_faq_vh_text_title, "field 'questionTextView'", TextView.class);
    target.arrowIconView = Utils.findRequiredView(source, R.id.i_lottery_faq_vh_image_title_arrow, "field 'arrowIconView'");
    view = Utils.findRequiredView(source, R.id.i_lottery_faq_vh_layout_title, "method 'onTitleContainerClick'");
    titleContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTitleContainerClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LotteryFaqViewHolder target = this.target;
    // A second unbind call throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.answerTextView = null;
    target.questionTextView = null;
    target.arrowIconView = null;

    // Listeners are detached through the saved views, since the holder's fields are already null
    // at this point.
    answerClickView.setOnClickListener(null);
    answerClickView = null;
    titleContainerView.setOnClickListener(null);
    titleContainerView = null;
  }
}
