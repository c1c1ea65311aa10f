/*
 * Inflates the item_history layout and binds its three TextViews for number, time and window under
 * a LinearLayout root. bind resolves them in that order and throws a NullPointerException naming
 * the first absent id. inflate attaches to a parent only when asked, and then that parent must be
 * non-null.
 */
package com.elleto.queuescreen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elleto.queuescreen.R;

public final class ItemHistoryBinding implements ViewBinding {
	@NonNull
	private final LinearLayout rootView;
	@NonNull
	public final TextView tvNumber;
	@NonNull
	public final TextView tvTime;
	@NonNull
	public final TextView tvWindow;

	private ItemHistoryBinding(
			@NonNull LinearLayout rootView,
			@NonNull TextView tvNumber,
			@NonNull TextView tvTime,
			@NonNull TextView tvWindow
	) {
		this.rootView = rootView;
		this.tvNumber = tvNumber;
		this.tvTime = tvTime;
		this.tvWindow = tvWindow;
	}

	@NonNull
	public static ItemHistoryBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static ItemHistoryBinding inflate(
			@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent,
			boolean attachToParent
	) {
		// Inflated detached; a given parent only supplies layout params, and addView below does
		// any attaching.
		View root = inflater.inflate(R.layout.item_history, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static ItemHistoryBinding bind(@NonNull View rootView) {
		int id;
		// id is assigned before each lookup, so after a break it identifies the missing view; with
		// tv_time absent, for example, tv_number resolves and the message names tv_time.
		missingId: {
			id = R.id.tv_number;
			TextView tvNumber = ViewBindings.findChildViewById(rootView, id);
			if (tvNumber == null) {
				break missingId;
			}

			id = R.id.tv_time;
			TextView tvTime = ViewBindings.findChildViewById(rootView, id);
			if (tvTime == null) {
				break missingId;
			}

			id = R.id.tv_window;
			TextView tvWindow = ViewBindings.findChildViewById(rootView, id);
			if (tvWindow == null) {
				break missingId;
			}

			// Requires item_history's root to be a LinearLayout; otherwise the cast throws
			// ClassCastException.
			return new ItemHistoryBinding((LinearLayout) rootView, tvNumber, tvTime, tvWindow);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}

	@Override
	@NonNull
	public LinearLayout getRoot() {
		return rootView;
	}
}
