/*
 * Inflates the activity_main layout and exposes twenty of its views as final typed fields. They
 * include a status dot, count, time and version labels, the current number and window, empty-state
 * views and two RecyclerViews. Both inflate overloads funnel into bind, which looks the views up
 * one by one in a fixed order. It builds an instance only when all are present, and otherwise
 * throws with the name of the first missing id. getRoot returns the outer FrameLayout, which is
 * separate from the rootLayout field, a LinearLayout found within it.
 */
package com.elleto.queuescreen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elleto.queuescreen.R;

/**
 * Each field is set once from bind's lookups, so a returned instance never holds a null view. A
 * field's declared type is what the lookup result is cast to. btnLogout, for instance, must be a
 * TextView or a subclass in the layout, and a mismatch throws ClassCastException in bind.
 */
public final class ActivityMainBinding implements ViewBinding {
	@NonNull
	private final FrameLayout rootView;
	@NonNull
	public final TextView btnLogout;
	@NonNull
	public final View dotStatus;
	@NonNull
	public final LinearLayout emptyHistoryLayout;
	@NonNull
	public final LinearLayout rootLayout;
	@NonNull
	public final RecyclerView rvHistory;
	@NonNull
	public final RecyclerView rvWaiting;
	@NonNull
	public final TextView tvAvgWait;
	@NonNull
	public final TextView tvBrokerInfo;
	@NonNull
	public final TextView tvCallHint;
	@NonNull
	public final TextView tvCurrentNumber;
	@NonNull
	public final TextView tvCurrentWindow;
	@NonNull
	public final TextView tvDatetime;
	@NonNull
	public final TextView tvEmptyHistory;
	@NonNull
	public final TextView tvEmptyWaiting;
	@NonNull
	public final TextView tvHistoryCount;
	@NonNull
	public final TextView tvQueueCount;
	@NonNull
	public final TextView tvStatus;
	@NonNull
	public final TextView tvTitle;
	@NonNull
	public final TextView tvTodayCount;
	@NonNull
	public final TextView tvVersion;

	/**
	 * Takes the views in the same order bind resolves them; code outside this class cannot call
	 * it.
	 */
	private ActivityMainBinding(
			@NonNull FrameLayout rootView,
			@NonNull TextView btnLogout,
			@NonNull View dotStatus,
			@NonNull LinearLayout emptyHistoryLayout,
			@NonNull LinearLayout rootLayout,
			@NonNull RecyclerView rvHistory,
			@NonNull RecyclerView rvWaiting,
			@NonNull TextView tvAvgWait,
			@NonNull TextView tvBrokerInfo,
			@NonNull TextView tvCallHint,
			@NonNull TextView tvCurrentNumber,
			@NonNull TextView tvCurrentWindow,
			@NonNull TextView tvDatetime,
			@NonNull TextView tvEmptyHistory,
			@NonNull TextView tvEmptyWaiting,
			@NonNull TextView tvHistoryCount,
			@NonNull TextView tvQueueCount,
			@NonNull TextView tvStatus,
			@NonNull TextView tvTitle,
			@NonNull TextView tvTodayCount,
			@NonNull TextView tvVersion
	) {
		this.rootView = rootView;
		this.btnLogout = btnLogout;
		this.dotStatus = dotStatus;
		this.emptyHistoryLayout = emptyHistoryLayout;
		this.rootLayout = rootLayout;
		this.rvHistory = rvHistory;
		this.rvWaiting = rvWaiting;
		this.tvAvgWait = tvAvgWait;
		this.tvBrokerInfo = tvBrokerInfo;
		this.tvCallHint = tvCallHint;
		this.tvCurrentNumber = tvCurrentNumber;
		this.tvCurrentWindow = tvCurrentWindow;
		this.tvDatetime = tvDatetime;
		this.tvEmptyHistory = tvEmptyHistory;
		this.tvEmptyWaiting = tvEmptyWaiting;
		this.tvHistoryCount = tvHistoryCount;
		this.tvQueueCount = tvQueueCount;
		this.tvStatus = tvStatus;
		this.tvTitle = tvTitle;
		this.tvTodayCount = tvTodayCount;
		this.tvVersion = tvVersion;
	}

	@NonNull
	public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
		// Equivalent to inflate(inflater, null, false), so the root's XML layout attributes are
		// not turned into layout params.
		return inflate(inflater, null, false);
	}

	@NonNull
	public static ActivityMainBinding inflate(
			@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent,
			boolean attachToParent
	) {
		// attachToParent false is always passed to the inflater, so parent only supplies layout
		// params; the optional addView below does the actual attachment.
		View root = inflater.inflate(R.layout.activity_main, parent, false);
		if (attachToParent) {
			// Requires a non-null parent whenever attachToParent is true; otherwise this throws
			// NullPointerException.
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	public static ActivityMainBinding bind(@NonNull View rootView) {
		// id holds the last looked-up view id so a missing view can be reported by name
		int id;
		// The first failed lookup exits this block with id left at that view; reaching the return
		// means all twenty were found. Example: if only tv_status is absent, the sixteen lookups
		// before it succeed, the check after it breaks out, and the exception names tv_status, so
		// tv_title and later views are never searched.
		missingId: {
			id = R.id.btn_logout;
			TextView btnLogout = ViewBindings.findChildViewById(rootView, id);
			if (btnLogout == null) {
				break missingId;
			}

			id = R.id.dot_status;
			View dotStatus = ViewBindings.findChildViewById(rootView, id);
			if (dotStatus == null) {
				break missingId;
			}

			id = R.id.empty_history_layout;
			LinearLayout emptyHistoryLayout = ViewBindings.findChildViewById(rootView, id);
			if (emptyHistoryLayout == null) {
				break missingId;
			}

			id = R.id.root_layout;
			// root_layout is looked up inside rootView like any other child and is a different
			// object from the FrameLayout passed in as rootView.
			LinearLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
			if (rootLayout == null) {
				break missingId;
			}

			id = R.id.rv_history;
			RecyclerView rvHistory = ViewBindings.findChildViewById(rootView, id);
			if (rvHistory == null) {
				break missingId;
			}

			id = R.id.rv_waiting;
			RecyclerView rvWaiting = ViewBindings.findChildViewById(rootView, id);
			if (rvWaiting == null) {
				break missingId;
			}

			id = R.id.tv_avg_wait;
			TextView tvAvgWait = ViewBindings.findChildViewById(rootView, id);
			if (tvAvgWait == null) {
				break missingId;
			}

			id = R.id.tv_broker_info;
			TextView tvBrokerInfo = ViewBindings.findChildViewById(rootView, id);
			if (tvBrokerInfo == null) {
				break missingId;
			}

			id = R.id.tv_call_hint;
			TextView tvCallHint = ViewBindings.findChildViewById(rootView, id);
			if (tvCallHint == null) {
				break missingId;
			}

			id = R.id.tv_current_number;
			TextView tvCurrentNumber = ViewBindings.findChildViewById(rootView, id);
			if (tvCurrentNumber == null) {
				break missingId;
			}

			id = R.id.tv_current_window;
			TextView tvCurrentWindow = ViewBindings.findChildViewById(rootView, id);
			if (tvCurrentWindow == null) {
				break missingId;
			}

			id = R.id.tv_datetime;
			TextView tvDatetime = ViewBindings.findChildViewById(rootView, id);
			if (tvDatetime == null) {
				break missingId;
			}

			id = R.id.tv_empty_history;
			TextView tvEmptyHistory = ViewBindings.findChildViewById(rootView, id);
			if (tvEmptyHistory == null) {
				break missingId;
			}

			id = R.id.tv_empty_waiting;
			TextView tvEmptyWaiting = ViewBindings.findChildViewById(rootView, id);
			if (tvEmptyWaiting == null) {
				break missingId;
			}

			id = R.id.tv_history_count;
			TextView tvHistoryCount = ViewBindings.findChildViewById(rootView, id);
			if (tvHistoryCount == null) {
				break missingId;
			}

			id = R.id.tv_queue_count;
			TextView tvQueueCount = ViewBindings.findChildViewById(rootView, id);
			if (tvQueueCount == null) {
				break missingId;
			}

			id = R.id.tv_status;
			TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
			if (tvStatus == null) {
				break missingId;
			}

			id = R.id.tv_title;
			TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
			if (tvTitle == null) {
				break missingId;
			}

			id = R.id.tv_today_count;
			TextView tvTodayCount = ViewBindings.findChildViewById(rootView, id);
			if (tvTodayCount == null) {
				break missingId;
			}

			id = R.id.tv_version;
			TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
			if (tvVersion == null) {
				break missingId;
			}

			// rootView is cast to FrameLayout; a layout whose top-level view has another class
			// fails here with ClassCastException.
			return new ActivityMainBinding((FrameLayout) rootView, btnLogout, dotStatus,
					emptyHistoryLayout, rootLayout, rvHistory, rvWaiting, tvAvgWait, tvBrokerInfo,
					tvCallHint, tvCurrentNumber, tvCurrentWindow, tvDatetime, tvEmptyHistory,
					tvEmptyWaiting, tvHistoryCount, tvQueueCount, tvStatus, tvTitle, tvTodayCount,
					tvVersion);
		}
		// Only the first missing id is reported, even when several views are absent.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}

	@Override
	@NonNull
	public FrameLayout getRoot() {
		// Returns the same FrameLayout that bind received, not the inner rootLayout.
		return rootView;
	}
}
