/*
 * Shows the invite screen with a back arrow and two buttons, one opening a mail through
 * SharingHelper and one a share chooser, both carrying the same invitation text.
 */
package com.dralavik.drd.ui.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.dralavik.drd.R;
import com.dralavik.drd.ui.helper.BaseActivity;

/**
 * Invites friends with a message that links to the app's store page, by mail or through any app
 * that shares text.
 */
public class InviteFriendActivity extends BaseActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, InviteFriendActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        initializeToolbar((Toolbar) findViewById(R.id.common_toolbar));
        setToolbarTile(getString(R.string.invite_friend_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.a_invite_friend_button_mail).setOnClickListener(v -> SharingHelper.sendMail(this, getInvitation()));
        // A plain-text send wrapped in a chooser with no title, so the user picks the app each
        // time.
        findViewById(R.id.a_invite_friend_button_share).setOnClickListener(v -> startActivity(Intent.createChooser(
                new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, getInvitation()), null)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts as back, returning to whatever screen opened this one.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private String getInvitation() {
        // The store page address is formatted with this app's package name, then put into the
        // message; the text is rebuilt on every click.
        return getString(R.string.invite_friend_message, getString(R.string.url_store_page, getPackageName()));
    }
}
