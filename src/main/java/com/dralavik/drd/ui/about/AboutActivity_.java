/*
 * Subclass of AboutActivity that sets its layout and wires click handlers through the
 * AndroidAnnotations view notifier, plus an intent builder that launches it. onCreate installs
 * this activity's notifier while it registers itself and while the superclass onCreate runs,
 * restores the previous notifier, and then sets the layout. Each setContentView override notifies
 * listeners, which leads to onViewChanged: it looks up views by id, attaches click listeners that
 * call the superclass actions, and then calls initiateViews. IntentBuilder_ starts the activity
 * from a context, a platform fragment or a support fragment.
 */
package com.dralavik.drd.ui.about;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.dralavik.drd.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AboutActivity_ extends AboutActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Belongs to this instance. Listeners registered while it is the current notifier are called
     * each time the content view changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current. init_ must run while this one is
        // installed so that the registration lands here, and restoring the old one afterwards
        // leaves other objects unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Runs inside the swap, so registrations made during the superclass onCreate also attach
        // to this activity's notifier.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored. The override below triggers onViewChanged once
        // the layout is inflated.
        setContentView(R.layout.activity_about);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each overload calls super first, so views exist when onViewChanged runs. onViewChanged then
     * repeats after every content change.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Factory overloads: a context starts the activity directly, and a fragment routes
     * startForResult through that fragment.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    /**
     * A lookup returns null when the current layout lacks that id, and a listener is attached only
     * to views that were found. Each listener calls the matching AboutActivity method, such as
     * openFAQ or onLogoutClicked.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        View legal = hasViews.internalFindViewById(R.id.a_about_text_legal);
        View facebookImage = hasViews.internalFindViewById(R.id.a_about_image_facebook);
        View twitterImage = hasViews.internalFindViewById(R.id.a_about_image_twitter);
        View fAQ = hasViews.internalFindViewById(R.id.a_about_text_faq);
        View howItWorksText = hasViews.internalFindViewById(R.id.a_about_text_how_it_works);
        View dralaVikLogo = hasViews.internalFindViewById(R.id.a_about_image_dralavik);
        View contactUs = hasViews.internalFindViewById(R.id.a_about_text_contact_us);
        View rateApp = hasViews.internalFindViewById(R.id.a_about_text_rate_app);
        View logouts = hasViews.internalFindViewById(R.id.a_about_text_logouts);
        if (legal != null) {
            legal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutActivity_.this.openTermsAndConditions();
                }
            });
        }
        if (facebookImage != null) {
            facebookImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutActivity_.this.openFacebookPage();
                }
            });
        }
        if (twitterImage != null) {
            twitterImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutActivity_.this.openTwitterPage();
                }
            });
        }
        if (fAQ != null) {
            fAQ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutActivity_.this.openFAQ();
                }
            });
        }
        if (howItWorksText != null) {
            howItWorksText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutActivity_.this.onOpenHowItWorks();
                }
            });
        }
        if (dralaVikLogo != null) {
            dralaVikLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutActivity_.this.onDralaVikLogoClicked();
                }
            });
        }
        if (contactUs != null) {
            contactUs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutActivity_.this.sendMail();
                }
            });
        }
        if (rateApp != null) {
            rateApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutActivity_.this.openApplicationOnPlayStore();
                }
            });
        }
        if (logouts != null) {
            logouts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutActivity_.this.onLogoutClicked();
                }
            });
        }
        // Runs after all listeners are set and again on every later content view change.
        initiateViews();
    }

    /**
     * Stores at most one fragment, depending on the constructor used. That stored fragment decides
     * how startForResult launches.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AboutActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the launch context, and the fragment is kept
            // so that results return to it.
            super(fragment.getActivity(), AboutActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), AboutActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Tries the support fragment first, without options, then the platform fragment with
         * lastOptions. Next it tries an Activity context through ActivityCompat. Any other context
         * falls back to a plain startActivity, in which case requestCode is dropped and no result
         * comes back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
