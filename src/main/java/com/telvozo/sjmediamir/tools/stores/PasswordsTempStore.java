/*
 * Keeps id and password pairs in memory in a single eagerly created instance, so callers can check
 * whether a pair was already entered. Entries last until clear is called or the process ends. add
 * appends without checking for duplicates, and isPut only needs one matching entry.
 */
package com.telvozo.sjmediamir.tools.stores;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class PasswordsTempStore {

	private static class PasswordItem {

		private String id;
		private String password;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}
	}

	private static PasswordsTempStore ourInstance = new PasswordsTempStore();

	private List<PasswordItem> passwordItems;

	private PasswordsTempStore() {
		passwordItems = new ArrayList<PasswordItem>();
	}

	public static PasswordsTempStore getInstance() {
		return ourInstance;
	}

	public boolean isPut(String id, @NonNull String password) {
		for (PasswordItem passwordItem : passwordItems) {
			// Both password and id are compared ignoring case, and password is dereferenced, so it
			// must not be null; a null id matches only entries stored with a null id.
			if (password.equalsIgnoreCase(passwordItem.getPassword())) {
				if (id == null ? passwordItem.getId() == null : id.equalsIgnoreCase(passwordItem.getId())) {
					return true;
				}
			}
		}
		return false;
	}

	public void add(String id, String password) {
		PasswordItem passwordItem = new PasswordItem();
		passwordItem.setId(id);
		passwordItem.setPassword(password);

		passwordItems.add(passwordItem);
	}

	public void clear() {
		passwordItems.clear();
	}
}
