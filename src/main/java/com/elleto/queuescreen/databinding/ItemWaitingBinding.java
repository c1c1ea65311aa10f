/*
 * Inflates the item_waiting layout, a LinearLayout root holding a plain View dot and three
 * TextViews for index, number and window, and keeps typed references to them. bind looks up
 * dot_red, tv_index, tv_number and tv_window in that order. It returns a binding only when all
 * four exist, and otherwise throws a NullPointerException naming the first absent one.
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

/**
 * dotRed is held as a plain View, so any view class in the layout satisfies it, while the other
 * three must be TextViews or the lookup's cast fails.
 */
public final class ItemWaitingBinding implements ViewBinding {
	@NonNull
	private final LinearLayout rootView;
	@NonNull
	public final View dotRed;
	@NonNull
	public final TextView tvIndex;
	@NonNull
	public final TextView tvNumber;
	@NonNull
	public final TextView tvWindow;

	private ItemWaitingBinding(
			@NonNull LinearLayout rootView,
			@NonNull View dotRed,
			@NonNull TextView tvIndex,
			@NonNull TextView tvNumber,
			@NonNull TextView tvWindow
	) {
		this.rootView = rootView;
		this.dotRed = dotRed;
		this.tvIndex = tvIndex;
		this.tvNumber = tvNumber;
		this.tvWindow = tvWindow;
	}

	@NonNull
	public static ItemWaitingBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static ItemWaitingBinding inflate(
			@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent,
			boolean attachToParent
	) {
		// Never attached during inflation; parent, if given, only shapes layout params and must be
		// non-null when attachToParent is true.
		View root = inflater.inflate(R.layout.item_waiting, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static ItemWaitingBinding bind(@NonNull View rootView) {
		int id;
		// A break leaves id at the failed lookup; if dot_red is missing, for example, no other
		// view is searched and the error names dot_red.
		missingId: {
			id = R.id.dot_red;
			View dotRed = ViewBindings.findChildViewById(rootView, id);
			if (dotRed == null) {
				break missingId;
			}

			id = R.id.tv_index;
			TextView tvIndex = ViewBindings.findChildViewById(rootView, id);
			if (tvIndex == null) {
				break missingId;
			}

			id = R.id.tv_number;
			TextView tvNumber = ViewBindings.findChildViewById(rootView, id);
			if (tvNumber == null) {
				break missingId;
			}

			id = R.id.tv_window;
			TextView tvWindow = ViewBindings.findChildViewById(rootView, id);
			if (tvWindow == null) {
				break missingId;
			}

			return new ItemWaitingBinding((LinearLayout) rootView, dotRed, tvIndex, tvNumber,
					tvWindow);
		}
		// getResourceName yields the full resource name, which is appended to the fixed message
		// prefix.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}

	@Override
	@NonNull
	public LinearLayout getRoot() {
		return rootView;
	}
}
