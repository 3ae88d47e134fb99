/*
 * Binds PedestrianPassActivity's annotated fields to views under a root view and attaches click
 * listeners that call its handlers; unbind undoes all of it. The one-argument constructor uses the
 * activity window's decor view as the root. Each view is found once and then both cast into a
 * field and given a listener. References to the clickable views are kept only so unbind can remove
 * their listeners, and unbind marks the binding as cleared by nulling target.
 */
package com.dralavik.drd.ui.balance;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralavik.drd.R;

public class PedestrianPassActivity_ViewBinding
    implements Unbinder
{

    /**
     * Set in the constructor and nulled by unbind; null means the bindings are already cleared.
     */
    private PedestrianPassActivity target;
    /**
     * These clickable views are held only so unbind can remove their listeners.
     */
    private View squarefreepassView;
    private View freePassSendTextView;
    private View okButtonView;
    private View freePassContainerView;
    private View buyButtonView;

    @UiThread
    public PedestrianPassActivity_ViewBinding(PedestrianPassActivity target) {
        // The decor view as root lets lookups reach any view in the activity's window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PedestrianPassActivity_ViewBinding(final PedestrianPassActivity target, View source) {
        this.target = target;
        // The description string names the field in the error that required lookups raise when a
        // view is missing or of the wrong type.
        target.noSubscriptionLayout = Utils.findRequiredView(source, R.id.a_ped_pass_layout_no_subscription, "field 'noSubscriptionLayout'");
        target.unlimitedSubscriptionLayout = Utils.findRequiredView(source, R.id.a_ped_pass_layout_unlimited_subscription, "field 'unlimitedSubscriptionLayout'");
        target.hopizBalance = Utils.findRequiredViewAsType(source, R.id.a_ped_pass_text_hopiz_balance, "field 'hopizBalance'", TextView.class);
        target.buyLayout = Utils.findRequiredView(source, R.id.a_ped_pass_layout_buy, "field 'buyLayout'");
        target.endDateTextView = Utils.findRequiredViewAsType(source, R.id.a_ped_pass_text_end_date, "field 'endDateTextView'", TextView.class);
        // One lookup supplies both the field and the click target, so the description names both.
        View view = Utils.findRequiredView(source, R.id.a_ped_pass_layout_square_freepass, "field 'squarefreepass' and method 'onFreePassLayoutSquareClicked'");
        target.squarefreepass = Utils.castView(view, R.id.a_ped_pass_layout_square_freepass, "field 'squarefreepass'", LinearLayout.class);
        squarefreepassView = view;
        // DebouncingOnClickListener suppresses rapid repeated clicks before forwarding to the
        // handler.
        view.setOnClickListener(new DebouncingOnClickListener() {


            public void doClick(View clickedView) {
                target.onFreePassLayoutSquareClicked();
            }
        });
        target.freepassLayout = Utils.findRequiredViewAsType(source, R.id.a_ped_pass_layout_freepass, "field 'freepassLayout'", LinearLayout.class);
        target.freePassText = Utils.findRequiredViewAsType(source, R.id.a_ped_pass_text, "field 'freePassText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.a_ped_pass_text_send, "field 'freePassSendText' and method 'onFreePassSendTextClicked'");
        target.freePassSendText = Utils.castView(view, R.id.a_ped_pass_text_send, "field 'freePassSendText'", TextView.class);
        freePassSendTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {


            public void doClick(View clickedView) {
                target.onFreePassSendTextClicked();
            }
        });
        // The OK button and, below, the container both route to onFreePassContainerCLicked.
        view = Utils.findRequiredView(source, R.id.a_ped_pass_button_ok, "field 'okButton' and method 'onFreePassContainerCLicked'");
        target.okButton = Utils.castView(view, R.id.a_ped_pass_button_ok, "field 'okButton'", Button.class);
        okButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {


            public void doClick(View clickedView) {
                target.onFreePassContainerCLicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.a_ped_pass_layout_free_pass_container, "field 'freePassContainer' and method 'onFreePassContainerCLicked'");
        target.freePassContainer = Utils.castView(view, R.id.a_ped_pass_layout_free_pass_container, "field 'freePassContainer'", LinearLayout.class);
        freePassContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {


            public void doClick(View clickedView) {
                target.onFreePassContainerCLicked();
            }
        });
        // The buy button has no field; it only gets a listener that passes the clicked view to
        // onClick.
        view = Utils.findRequiredView(source, R.id.a_ped_pass_button_buy, "method 'onClick'");
        buyButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {


            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PedestrianPassActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared first, so the binding counts as cleared before the fields are
        // nulled.
        this.target = null;
        target.noSubscriptionLayout = null;
        target.unlimitedSubscriptionLayout = null;
        target.hopizBalance = null;
        target.buyLayout = null;
        target.endDateTextView = null;
        target.squarefreepass = null;
        target.freepassLayout = null;
        target.freePassText = null;
        target.freePassSendText = null;
        target.okButton = null;
        target.freePassContainer = null;
        // The listeners capture target, so clearing them stops the views from keeping the activity
        // reachable.
        squarefreepassView.setOnClickListener(null);
        squarefreepassView = null;
        freePassSendTextView.setOnClickListener(null);
        freePassSendTextView = null;
        okButtonView.setOnClickListener(null);
        okButtonView = null;
        freePassContainerView.setOnClickListener(null);
        freePassContainerView = null;
        buyButtonView.setOnClickListener(null);
        buyButtonView = null;
    }

}
