/*
 * Gives typed access to the views of the fragment_setting_list layout: the logout button, the
 * cache-size and version-number texts, and five setting rows. Both inflate methods end in bind,
 * and callers can also pass an already inflated root to bind directly. bind is the only caller of
 * the private constructor and returns an instance only when all eight views are found, so every
 * field is non-null and final afterwards.
 */
package com.torrerex.storyline.biz_mainpage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrerex.storyline.biz_mainpage.R;

public final class FragmentSettingListBinding implements ViewBinding {
	/**
	 * Root of the layout, returned by getRoot. bind casts the root it receives to ConstraintLayout
	 * after all lookups succeed, so a layout with any other root type throws ClassCastException
	 * there.
	 */
	@NonNull
	private final ConstraintLayout rootView;

	@NonNull
	public final TextView btnLogout;

	@NonNull
	public final TextView cacheSize;

	@NonNull
	public final LinearLayout clearCache;

	@NonNull
	public final LinearLayout infoCollection;

	@NonNull
	public final LinearLayout messagePush;

	@NonNull
	public final LinearLayout privacySetting;

	@NonNull
	public final LinearLayout versionInfo;

	@NonNull
	public final TextView versionNumber;

	private FragmentSettingListBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnLogout,
			@NonNull TextView cacheSize, @NonNull LinearLayout clearCache, @NonNull LinearLayout infoCollection,
			@NonNull LinearLayout messagePush, @NonNull LinearLayout privacySetting, @NonNull LinearLayout versionInfo,
			@NonNull TextView versionNumber) {
		this.rootView = rootView;
		this.btnLogout = btnLogout;
		this.cacheSize = cacheSize;
		this.clearCache = clearCache;
		this.infoCollection = infoCollection;
		this.messagePush = messagePush;
		this.privacySetting = privacySetting;
		this.versionInfo = versionInfo;
		this.versionNumber = versionNumber;
	}

	@Override
	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static FragmentSettingListBinding inflate(@NonNull LayoutInflater inflater) {
		// With no parent, the inflater ignores the root's layout_ attributes, and the root stays
		// detached until a caller adds it.
		return inflate(inflater, null, false);
	}

	@NonNull
	public static FragmentSettingListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
			boolean attachToParent) {
		// Always passes false: with true the inflater would return the parent instead of the
		// layout root, and bind needs the root. The parent still supplies the root's layout
		// params, and addView attaches it separately when asked.
		View root = inflater.inflate(R.layout.fragment_setting_list, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static FragmentSettingListBinding bind(@NonNull View rootView) {
		int id;
		// The lookups run in a fixed order and leave the block at the first view not found, so id
		// still holds that view's id. For example, if btn_logout is found but cache_size is not,
		// the search stops at cache_size and the later ids are never checked.
		missingId: {
			id = R.id.btn_logout;
			TextView btnLogout = ViewBindings.findChildViewById(rootView, id);
			if (btnLogout == null) {
				break missingId;
			}

			id = R.id.cache_size;
			TextView cacheSize = ViewBindings.findChildViewById(rootView, id);
			if (cacheSize == null) {
				break missingId;
			}

			id = R.id.clear_cache;
			LinearLayout clearCache = ViewBindings.findChildViewById(rootView, id);
			if (clearCache == null) {
				break missingId;
			}

			id = R.id.info_collection;
			LinearLayout infoCollection = ViewBindings.findChildViewById(rootView, id);
			if (infoCollection == null) {
				break missingId;
			}

			id = R.id.message_push;
			LinearLayout messagePush = ViewBindings.findChildViewById(rootView, id);
			if (messagePush == null) {
				break missingId;
			}

			id = R.id.privacy_setting;
			LinearLayout privacySetting = ViewBindings.findChildViewById(rootView, id);
			if (privacySetting == null) {
				break missingId;
			}

			id = R.id.version_info;
			LinearLayout versionInfo = ViewBindings.findChildViewById(rootView, id);
			if (versionInfo == null) {
				break missingId;
			}

			id = R.id.version_number;
			TextView versionNumber = ViewBindings.findChildViewById(rootView, id);
			if (versionNumber == null) {
				break missingId;
			}

			return new FragmentSettingListBinding((ConstraintLayout) rootView, btnLogout, cacheSize, clearCache,
					infoCollection, messagePush, privacySetting, versionInfo, versionNumber);
		}
		// Turns the numeric id into its resource name so the message is readable.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
