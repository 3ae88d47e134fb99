/*
 * Offers e-mail autocompletion on a form from a stored list of mail and password pairs kept
 * through PersistenceHelper. addLoggedItem stores a pair and replaces any earlier entry with the
 * same mail. initAdapter loads the list once. After that, each edit of two or more characters
 * refills the dropdown with entries whose mail starts with the typed text, and picking an entry
 * fills both fields. Call initAdapter before any typing, because mails and adapter stay null until
 * then.
 */
package com.dralavik.drd.ui.helper;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.dralavik.drd.controller.helper.PersistenceHelper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class AutocompleteMailPassword {

	AutoCompleteTextView editTextMail;
	EditText editTextPass;
	Context context;
	MailsList mails;

	public AutocompleteMailPassword(AutoCompleteTextView editTextMail, EditText editTextPass, Context context) {
		this.editTextMail = editTextMail;
		this.editTextPass = editTextPass;
		this.context = context;
	}

	ArrayAdapter<LoggedMail> adapter;

	public void initAdapter() {
		mails = loadPreviousLoggedUsers(context);
		// The adapter gets a copy of the loaded list, so the later adapter.clear() calls leave
		// mails intact for filterList to search.
		adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<LoggedMail>(mails));
		editTextMail.setAdapter(adapter);
		// The threshold of 2 matches the length check in onTextChanged, so the dropdown and the
		// refiltering begin at the same text length.
		editTextMail.setThreshold(2);
		editTextMail.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shorter text leaves the adapter unchanged; typing "a" keeps whatever results
				// were shown before.
				if (s.length() < 2) return;
				MailsList filteredList = filterList(s.toString());
				adapter.clear();
				adapter.addAll(filteredList);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		editTextMail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					editTextPass.requestFocus();
				}
				// Returning false lets the default editor action still run after focus has moved
				// to the password field.
				return false;
			}
		});
		editTextMail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards against the invalid position value -1.
				if (position == -1) return;
				LoggedMail mail = adapter.getItem(position);
				editTextMail.setText(mail.mail);
				editTextPass.setText(mail.password);
				// Clearing the adapter after a pick empties the dropdown; the next edit of two or
				// more characters refills it.
				adapter.clear();
				adapter.notifyDataSetChanged();
			}
		});
	}

	private MailsList filterList(String s) {
		MailsList filteredList = new MailsList();
		for (LoggedMail mail : mails) {
			// The match is a case-sensitive prefix test: "jo" matches an entry starting "john" but
			// not one starting "Jo".
			if (mail.mail.startsWith(s)) filteredList.add(mail);
		}
		return filteredList;
	}

	/**
	 * This concrete subclass gives loadObject a class to deserialize into.
	 */
	private static class MailsList extends ArrayList<LoggedMail> {
	}

	public static final String FILE_NAME = "mailPasswordFile.dat";

	public static void addLoggedItem(Context context, String mail, String pass) {
		try {
			LoggedMail toSave = new LoggedMail(mail, pass);
			MailsList loggedUsers = loadPreviousLoggedUsers(context);
			// remove uses LoggedMail.equals, which compares only the mail, so an older entry for
			// the same mail with another password is dropped and the new pair is appended at the
			// end.
			loggedUsers.remove(toSave);
			loggedUsers.add(toSave);
			// An IOException from loading or saving is swallowed, and nothing is reported to the
			// caller.
			PersistenceHelper.saveObject(context, "AAAAAAAAAAAAAAAAAAAE", loggedUsers);
		} catch (IOException e) {
		}
	}

	public static MailsList loadPreviousLoggedUsers(Context context) {
		try {
			MailsList list = PersistenceHelper.loadObject(context, "AAAAAAAAAAAAAAAAAAAE", MailsList.class);
			// Both a null load result and a read failure yield an empty list, so callers never
			// receive null.
			return list != null ? list : new MailsList();
		} catch (IOException e) {
			return new MailsList();
		}
	}

	private static class LoggedMail implements Serializable {
		private LoggedMail(String mail, String password) {
			this.mail = mail;
			this.password = password;
		}

		private LoggedMail() {
		}

		public String mail;
		public String password;

		@Override
		public boolean equals(Object other) {
			// A LoggedMail equals another when their mail strings match, whatever the passwords;
			// any other object falls back to identity comparison.
			if (!(other instanceof LoggedMail)) return super.equals(other);
			return mail.equals(((LoggedMail) other).mail);
		}

		@Override
		public String toString() {
			// ArrayAdapter shows toString in each dropdown row, so rows display only the mail.
			return mail;
		}
	}
}
