/*
 * Base activity that reports itself to TrackingHelper as event 0 when resumed and event 1 when
 * paused, and listens to ServiceStateManager only while resumed. Subclasses supply getViewName,
 * which the DataPipelineTracker case for event 0 reads as the screen name. onPostCreate swaps in a
 * custom action bar when the theme uses ActionBarNoIconStyle, then runs an installation check.
 */
package com.telteno.ms.tracking;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telteno.ms.R;
import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.settings.ServiceState;
import com.telteno.ms.ui.UiHelper;

import app.core.InstallChecker;
import app.core.ServiceError;
import app.core.ServiceStateManager;
import app.core.TaskUtils;

public abstract class TrackableActivity extends FragmentActivity implements
		ServiceStateManager.Listener {

	@Override
	public void onResume() {
		super.onResume();
		// Added after super.onResume and removed in onPause, so service state changes only reach a
		// resumed activity.
		ServiceStateManager.getInstance()
				.addListener(this);
		TrackingHelper.getInstance()
				.trackEvent(0,
						this);
	}

	@Override
	public void onPause() {
		// The pause is tracked before the listener is removed and before super.onPause.
		TrackingHelper.getInstance()
				.trackEvent(1,
						this);
		ServiceStateManager.getInstance()
				.removeListener(this);

		// on API 28 and later, finish and remove the task when required
		Context context = MobileSecurityApplication.getContext();
		// TaskUtils decides from the ActivityManager whether to close the whole task;
		// finishAndRemoveTask is requested before super.onPause runs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && TaskUtils.shouldRemoveTask(
				(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)))
			finishAndRemoveTask();

		super.onPause();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		TypedValue actionBarStyle = new TypedValue();
		// The custom bar is used only when the theme's actionBarStyle resolves to a reference
		// equal to the R.style.ActionBarNoIconStyle resource id.
		boolean hasActionBarStyle = getTheme().resolveAttribute(
				android.R.attr.actionBarStyle, actionBarStyle, true);
		TypedValue splitActionBar = new TypedValue();
		boolean hasSplitActionBarTrue = getTheme().resolveAttribute(
				R.attr.splitActionBar, splitActionBar, true);
		if (hasActionBarStyle
				&& actionBarStyle.type == TypedValue.TYPE_REFERENCE
				&& actionBarStyle.data == R.style.ActionBarNoIconStyle) {
			// Split mode needs the attribute to resolve to a boolean with a non-zero value; a
			// missing attribute or any other type counts as false.
			boolean splitActionbar = hasSplitActionBarTrue
					&& splitActionBar.type == TypedValue.TYPE_INT_BOOLEAN
					&& splitActionBar.data != 0;
			ActionBar bar = getActionBar();
			if (bar != null) {
				// Customize ActionBar style
				LayoutInflater inflater = (LayoutInflater) this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View customActionBarView = inflater.inflate(
						R.layout.main_actionbar_custom_no_icon, null);
				// In split mode the custom view shows the activity title and hides its divider.
				if (splitActionbar) {
					TextView textView = (TextView) customActionBarView
							.findViewById(R.id.title);
					textView.setVisibility(View.VISIBLE);
					textView.setText(getTitle());

					customActionBarView.findViewById(R.id.divider)
							.setVisibility(View.GONE);
				}
				bar.setCustomView(
						customActionBarView,
						new ActionBar.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT,
								Gravity.CENTER_VERTICAL
										| Gravity.LEFT));
				bar.setDisplayHomeAsUpEnabled(true);
				bar.setDisplayShowHomeEnabled(true);
				bar.setHomeButtonEnabled(true);
			}
		}
		// Runs for every subclass, whether or not the action bar was customized.
		InstallChecker.checkInstallation(
				MobileSecurityApplication.getContext(), this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// The home/up button finishes this activity; other items go to the superclass, whose
		// result is returned.
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	protected abstract String getViewName();

	@Override
	public void onServiceStateChanged(ServiceState newState, ServiceError error) {
		// Hands this activity to UiHelper on every state change; neither the new state nor the
		// error is passed on.
		UiHelper.handleServiceStateChange(this);
	}
}
