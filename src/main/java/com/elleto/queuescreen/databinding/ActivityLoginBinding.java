/*
 * Inflates the activity_login layout and keeps typed references to ten of its views, so callers
 * can reach them without repeated id lookups. Both inflate overloads end in bind. bind resolves
 * every view in a fixed order and either returns a fully populated instance or throws, naming the
 * first absent id. Fields never change after construction, and getRoot returns the top-level
 * FrameLayout to hand to setContentView or a parent.
 */
package com.elleto.queuescreen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elleto.queuescreen.R;

/**
 * Every public field is final and set once by the private constructor, which only bind calls after
 * checking each view, so no field on a returned instance is null.
 */
public final class ActivityLoginBinding implements ViewBinding {
	@NonNull
	private final FrameLayout rootView;
	@NonNull
	public final Button btnLogin;
	@NonNull
	public final View decorLine;
	@NonNull
	public final EditText etPassword;
	@NonNull
	public final EditText etUsername;
	@NonNull
	public final LinearLayout logoArea;
	@NonNull
	public final ProgressBar progress;
	@NonNull
	public final TextView tvBrandSubtitle;
	@NonNull
	public final TextView tvBrandTitle;
	@NonNull
	public final TextView tvDeviceInfo;
	@NonNull
	public final TextView tvError;

	private ActivityLoginBinding(
			@NonNull FrameLayout rootView,
			@NonNull Button btnLogin,
			@NonNull View decorLine,
			@NonNull EditText etPassword,
			@NonNull EditText etUsername,
			@NonNull LinearLayout logoArea,
			@NonNull ProgressBar progress,
			@NonNull TextView tvBrandSubtitle,
			@NonNull TextView tvBrandTitle,
			@NonNull TextView tvDeviceInfo,
			@NonNull TextView tvError
	) {
		this.rootView = rootView;
		this.btnLogin = btnLogin;
		this.decorLine = decorLine;
		this.etPassword = etPassword;
		this.etUsername = etUsername;
		this.logoArea = logoArea;
		this.progress = progress;
		this.tvBrandSubtitle = tvBrandSubtitle;
		this.tvBrandTitle = tvBrandTitle;
		this.tvDeviceInfo = tvDeviceInfo;
		this.tvError = tvError;
	}

	@NonNull
	public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
		// Same as inflate(inflater, null, false); without a parent, the root view's XML layout
		// attributes have no container to build layout params from.
		return inflate(inflater, null, false);
	}

	@NonNull
	public static ActivityLoginBinding inflate(
			@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent,
			boolean attachToParent
	) {
		// The layout is always inflated detached: parent, if given, only lets the inflater build
		// matching layout params, and attachment is done by hand below.
		View root = inflater.inflate(R.layout.activity_login, parent, false);
		if (attachToParent) {
			// Precondition: parent must be non-null whenever attachToParent is true, or this call
			// throws a NullPointerException.
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static ActivityLoginBinding bind(@NonNull View rootView) {
		// id holds the last looked-up view id so a missing view can be reported by name
		int id;
		// A failed lookup breaks out of this labelled block with id still holding that lookup's
		// value; only a full run reaches the return. For example, if et_password is absent,
		// btn_login and decor_line resolve, the third check breaks out, and the exception names
		// et_password.
		missingId: {
			id = R.id.btn_login;
			Button btnLogin = ViewBindings.findChildViewById(rootView, id);
			if (btnLogin == null) {
				break missingId;
			}

			id = R.id.decor_line;
			View decorLine = ViewBindings.findChildViewById(rootView, id);
			if (decorLine == null) {
				break missingId;
			}

			id = R.id.et_password;
			EditText etPassword = ViewBindings.findChildViewById(rootView, id);
			if (etPassword == null) {
				break missingId;
			}

			id = R.id.et_username;
			EditText etUsername = ViewBindings.findChildViewById(rootView, id);
			if (etUsername == null) {
				break missingId;
			}

			id = R.id.logo_area;
			LinearLayout logoArea = ViewBindings.findChildViewById(rootView, id);
			if (logoArea == null) {
				break missingId;
			}

			id = R.id.progress;
			ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
			if (progress == null) {
				break missingId;
			}

			id = R.id.tv_brand_subtitle;
			TextView tvBrandSubtitle = ViewBindings.findChildViewById(rootView, id);
			if (tvBrandSubtitle == null) {
				break missingId;
			}

			id = R.id.tv_brand_title;
			TextView tvBrandTitle = ViewBindings.findChildViewById(rootView, id);
			if (tvBrandTitle == null) {
				break missingId;
			}

			id = R.id.tv_device_info;
			TextView tvDeviceInfo = ViewBindings.findChildViewById(rootView, id);
			if (tvDeviceInfo == null) {
				break missingId;
			}

			id = R.id.tv_error;
			TextView tvError = ViewBindings.findChildViewById(rootView, id);
			if (tvError == null) {
				break missingId;
			}

			// The cast requires the layout's root to be a FrameLayout; any other root class throws
			// ClassCastException here instead of the missing-view error.
			return new ActivityLoginBinding((FrameLayout) rootView, btnLogin, decorLine, etPassword,
					etUsername, logoArea, progress, tvBrandSubtitle, tvBrandTitle, tvDeviceInfo,
					tvError);
		}
		// getResourceName turns the numeric id into its full package:type/entry name for the
		// message.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}

	@Override
	@NonNull
	public FrameLayout getRoot() {
		return rootView;
	}
}
