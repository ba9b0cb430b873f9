/*
 * Forwards app tracking events to the AnalyticsReporter and keeps the reporter's context up to
 * date. The constructor initializes the reporter, pushes tenant and license properties, and
 * registers with EventSource, DoormanHelper, RefreshSource and ApplicationSettings. After that,
 * doorman responses reconfigure the endpoint, refresh callbacks request new tokens, and a tenant
 * id change resends tenant info. trackEvent is a synchronized switch on integer event ids; each
 * case reads its positional args and sends a view, action, event, error or property, and ids
 * without a case do nothing.
 */
package com.telteno.ms.tracking;

import android.content.Context;
import android.text.TextUtils;

import com.telteno.ms.accessibility.FsAccessibility;
import com.telteno.ms.doorman.DoormanHelper;
import com.telteno.ms.doorman.DoormanHelperListener;
import com.telteno.ms.doorman.DoormanServicesJSON;
import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.FsmsUpdateInformation;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

import app.core.AnalyticsReporter;
import app.core.EngineState;
import app.core.EventSource;
import app.core.FeatureStatus;
import app.core.Matcher;
import app.core.NotificationHelper;
import app.core.RefreshSource;
import app.core.ScanStatistics;
import app.core.TenantInfo;
import app.core.TrackedError;
import app.core.TrackingProperties;
import app.core.UserIdentity;

import org.json.JSONException;
import org.json.JSONObject;

public class DataPipelineTracker implements ITrackingHelper,
		EventSource.Listener, Matcher, RefreshSource.Listener {

	/**
	 * Records whether event 0 has started the reporter; it is read and written only inside the
	 * synchronized trackEvent.
	 */
	private boolean started = false;
	/**
	 * Pushes the analytics endpoint, headers and params from every doorman services response into
	 * the reporter, and has the services loaded again when the analytics ttl runs out.
	 */
	private final DoormanHelperListener doormanListener =
			new DoormanHelperListener() {
		@Override
		public final void onServicesUpdated(DoormanServicesJSON services) {
            // Reads the endpoint, headers and params from services.allowed_apis.dis2.analytics; if
            // any level of that chain is null, this throws NullPointerException inside the
            // callback.
            AnalyticsReporter.configure(services.allowed_apis.dis2.analytics.serviceUrl,
					services.allowed_apis.dis2.analytics.headers,
					services.allowed_apis.dis2.analytics.params);
			RefreshSource.scheduleRefresh(services.allowed_apis.dis2.analytics.ttl);
		}
	};

	@Override
	public void onSettingChanged(Object setting) {
		// The cast throws ClassCastException for anything that is not an ApplicationSettings.Key;
		// only a TENANT_ID change resends tenant info, and other keys are ignored.
		if ((ApplicationSettings.Key) setting == ApplicationSettings.Key.TENANT_ID) {
			MobileSecurityApplication.getContext();
			sendTenantInfo();
		}
	}

	/**
	 * Package-private, so instances can only be created from com.telteno.ms.tracking. The reporter
	 * is initialized before tenant and license info are pushed to it, and the settings listener is
	 * registered last, after the first tenant info has been sent.
	 */
	DataPipelineTracker(Context context) {
		EventSource.setListener(this);

		// Initialize the analytics reporter
		AnalyticsReporter.initialize(context);

		// send the initial tenant info
		sendTenantInfo();

		// receive the analytics service configuration from doorman
		DoormanHelper.getInstance().listeners.add(doormanListener);

		RefreshSource.addListener(this);

		// send initial license information
		sendLicenseInfo();

		ApplicationSettings.getInstance().addListener(this);
	}

	@Override
	public synchronized void trackEvent(int eventId, Object... args) {
		switch (eventId) {
		case 0: {
			// Event 0 is the only place the reporter is started, and the flag limits that to one
			// start call; events that arrive before the first event 0 reach a reporter that has
			// not been started.
			if (!started) {
				AnalyticsReporter.start();
				started = true;
			}

			// Only a TrackableActivity provides a screen name; the view is reported as the prefix
			// plus that name, so "home" becomes "msclient:view:home", and nothing is sent when the
			// name is null.
			if (args[0] instanceof TrackableActivity) {
				// send the screen view event for an activity
				String viewName = ((TrackableActivity) args[0]).getViewName();
				if (viewName != null) {
					AnalyticsReporter.trackView("msclient:view:" + viewName);
				}
			}
		}

			break;
		case 5: {
			// Views tracked through TrackingHelper.ITrackableView use the same "msclient:view:"
			// prefix as the activities in case 0.
			if (args[0] instanceof TrackingHelper.ITrackableView) {
				TrackingHelper.ITrackableView trackable = (TrackingHelper.ITrackableView) args[0];
				String viewName = trackable.getTrackedViewName();

				AnalyticsReporter.trackView("msclient:view:" + viewName);
			}
		}

			break;
		case 6: {
			// send latest license information
			sendLicenseInfo();

			// Only an automatic heartbeat (args[0] equal to "automatic") adds the malware feature
			// status and the notification state report; calling equals on the literal means a null
			// args[0] causes no exception.
			if ("automatic".equals(args[0])) {
                // Infection and PUA counts from the engine's current scan statistics go out as a
                // single "malware" entry; the first list passed to sendFeatureStatus is empty.
                AbstractMap virusParameters = new HashMap<>();
                ScanStatistics engineNotification = EngineState.getInstance()
                        .scanStatistics;
                virusParameters.put("msclient.featurestatus.av_infection_count",
                        engineNotification.infectionCount);
                virusParameters.put("msclient.featurestatus.av_pua_count",
                        engineNotification.puaCount);

                FeatureStatus.Entry virusCountEvent =
                        new FeatureStatus.Entry("malware", virusParameters);

                LinkedList<FeatureStatus.Entry> events = new LinkedList<>();
                events.add(virusCountEvent);

                AnalyticsReporter.sendFeatureStatus(new LinkedList(), events);

				NotificationHelper notificationHelper =
						new NotificationHelper(MobileSecurityApplication.getContext());
				notificationHelper.reportNotificationState();
			}

			JSONObject params = new JSONObject();
			try {
				// The time since the previous heartbeat is read here, before onHeartbeatSent is
				// called at the end of this case.
				params.put("time_since_last_heartbeat", TrackingHelper.getTimeSinceLastHeartbeat());
			} catch (JSONException ignored) {
			}
			AnalyticsReporter.sendEvent("alive", params, null, true);

			JSONObject ignoredUIEventCount = new JSONObject();
			try {
				ignoredUIEventCount.put("ignored_system_ui_event_count",
						FsAccessibility.getIgnoredSystemUiEventCount());
			} catch (JSONException ignored) {
			}

            JSONObject ignoredCtbarServiceCount = new JSONObject();
			try {
				ignoredCtbarServiceCount.put("ignored_coctailbar_service_event_count",
						FsAccessibility.getIgnoredCocktailBarEventCount());
			} catch (JSONException ignored) {
			}

			// The two ignored-event counters are sent as two separate events with the same name,
			// each carrying one key.
			AnalyticsReporter.sendEvent(
					"msclient:ignored_accessibility_events",
					ignoredUIEventCount, null, true);
           		AnalyticsReporter.sendEvent(
					"msclient:ignored_accessibility_events",
					ignoredCtbarServiceCount, null, true);
			// The counters are reset only after both JSON objects have been filled from them, so
			// each heartbeat reports the counts collected since the previous heartbeat.
			FsAccessibility.resetIgnoredSystemUiEventCount();
			FsAccessibility.resetIgnoredCocktailBarEventCount();

			// Called last, after every event of this heartbeat has been handed to the reporter.
			TrackingHelper.onHeartbeatSent();
		}
			break;
		case 22:
			sendLicenseInfo();
			break;
		case 11: {
			JSONObject params = new JSONObject();
			try {
				// In org.json, putting a null value removes the key, so a null block type or
				// browser leaves that key out. The third argument matches the boolean
				// SafeBrowserTracker adds for event 11.
				params.put("block_type", args[0]);
				params.put("blocked_browser", args[1]);
				params.put("digiparenting_enabled", args[2]);
			} catch (JSONException ignored) {
			}
			AnalyticsReporter.trackAction("msclient:view:browser", "block_page", params);
		}
			break;
        case 25:
            AnalyticsReporter.sendEvent("msclient.action.app_process_created",
                    null, null, false);
            break;
		case 26: {
			// args[0] is cast to String and becomes the value of the "install" tracking property.
			AnalyticsReporter.addProperty(new TrackingProperties.Entry("install", (String) args[0]));
		}
			break;
		case 31:
			JSONObject obj = new JSONObject();
			try {
				// The key and value are both constants, so the catch only logs.
				obj.put("type", "completed");
			} catch (JSONException e ) {
				e.printStackTrace();
			}
			AnalyticsReporter.sendEvent("registration", obj, null, true);
			break;
		case 45: {
			String identity = (String) args[0];
			// TextUtils.isEmpty covers both null and "", so an empty identity changes nothing. The
			// identity is set before the state is marked COMPLETED, and pending events are sent
			// only after both.
			if (!TextUtils.isEmpty(identity)) {
				AnalyticsReporter.setIdentity(new UserIdentity(identity));
				AnalyticsReporter.setRegistrationState(AnalyticsReporter.RegistrationState.COMPLETED);
				AnalyticsReporter.sendPending();
			}
		}
			break;
		case 41: {
			JSONObject params = new JSONObject();
			try {
				// Lowercased with Locale.US so the result does not depend on the device language;
				// a null type becomes the text "null" through String.valueOf. The second key here
				// is "opt-out", not the "url" that buildPushNotificationParams uses.
				params.put("push_notification_type", String.valueOf(args[0]).toLowerCase(Locale.US));
				params.put("opt-out", args[1]);
				params.put("pns_campaign_id", args[2]);
			} catch (JSONException ignored) {
			}
			AnalyticsReporter.sendEvent(
					"msclient:push_notification:received",
					params, null, true);
		}
			break;
		case 42:
			// Cases 42, 43, 55 and 44 share buildPushNotificationParams, so their args must be
			// type, url and campaign id, in that order.
			AnalyticsReporter.trackActionEvent("msclient:view:dialog:push_notification",
					"back_button", buildPushNotificationParams(args), true);
			break;
		case 43:
			AnalyticsReporter.trackActionEvent("msclient:view:dialog:push_notification",
					"action_button", buildPushNotificationParams(args), true);
			break;
		case 55:
			AnalyticsReporter.trackActionEvent("msclient:view:dialog:push_notification",
					"close_button", buildPushNotificationParams(args), true);
			break;
		case 44:
			AnalyticsReporter.trackActionEvent(
					"msclient:system:push_notification",
					"notification", buildPushNotificationParams(args), true);
			break;
		case 54:
			AnalyticsReporter.sendEvent("family_rules_not_supported",
					null, null, false);
			break;
		case 47:
			AnalyticsReporter.sendEvent("family_rules_enabled_child",
					null, null, false);
			break;
		case 53:
			AnalyticsReporter.sendEvent("family_rules_enabled_adult",
					null, null, false);
			break;
		case 48:
			AnalyticsReporter.trackView("msclient:view:digiparenting_switch_user_init");
			break;
		case 49: {
			JSONObject result = new JSONObject();
			try {
				result.put("result", args[0]);
			} catch (JSONException ignored) { }
			// When args[0] is "error", args[1] is cast to String and used as the error message;
			// otherwise no error is attached. A null args[0] throws NullPointerException at the
			// equals call.
			AnalyticsReporter.sendEvent("msclient:digiparenting:switch_user:finish",
					result, args[0].equals("error") ? new TrackedError((String) args[1],
							TrackedError.Type.OTHER) : null,
					false);
		}
			break;
		case 50:
			JSONObject result = new JSONObject();
			try {
				result.put("digiparenting_enabled", args[0]);
			} catch (JSONException ignored) { }
			AnalyticsReporter.sendEvent("msclient:parental_control:time_limit_reached",
					result, null, false);
			break;
		case 51:
			AnalyticsReporter.sendEvent(
					"msclient:digiparenting:cosmos_refresh_push_msg_received",
					new JSONObject(), null, false);
			break;
		case 52: {
			JSONObject out = new JSONObject();
			try {
				out.put("response_code", args[0]);
			} catch (JSONException ignored) {
            }

			AnalyticsReporter.sendEvent(
					"msclient:digiparenting:cosmos_settings_received",
					out, null, false);
		}
			break;
		case 57: {
			JSONObject params = new JSONObject();
			try {
				params.put("version", args[0]);
			} catch (JSONException ignored) { }

			// Cases 56 to 60 all send only the license terms version from args[0]; 56 records the
			// view, and the others record which button or link on it was used.
			AnalyticsReporter.trackAction("license_terms", "ok_button",
					params);
		}
			break;
		case 56:{
			JSONObject params = new JSONObject();
			try {
				params.put("version", args[0]);
			} catch (JSONException ignored) {
			}
			AnalyticsReporter.trackViewWithParams("license_terms", params);
		}
			break;
		case 58: {
			JSONObject params = new JSONObject();
			try {
				params.put("version", args[0]);
			} catch (JSONException ignored) {
			}
			AnalyticsReporter.trackAction("license_terms",
					"messageEulaChangedViewSkipButton", params);
		}
			break;
		case 59: {
			JSONObject params = new JSONObject();
			try {
				params.put("version", args[0]);
			} catch (JSONException ignored) {
			}
			AnalyticsReporter.trackAction("license_terms",
					"messageEulaChangedViewLicenseTermsLinkAction", params);

		}
			break;
		case 60: {
			JSONObject params = new JSONObject();

			try {
				params.put("version", args[0]);
			} catch (JSONException ignored) {
			}
			AnalyticsReporter.trackAction("license_terms",
					"messageEulaChangedViewPrivacyTermsLinkAction", params);
		}
			break;
		case 61:
			try {
				String message = (String) args[0];
				Throwable cause = (Throwable) args[1];
				// Both casts are inside the try, so a wrong type or a missing argument is
				// swallowed and no error is reported.
				AnalyticsReporter.reportError(new TrackedError(message, cause));
			} catch (Exception ignored) {
			}
			break;
		case 62: {
			JSONObject params = new JSONObject();
			try {
				params.put("package_name", args[0]);
			} catch (JSONException ignored) {
			}
			AnalyticsReporter.sendEvent(
					"msclient:tampering_check:wrong_certificate",
					params, null, true);
			// Each tampering-check event is flushed right after it is sent, as is the file-scan
			// failure in case 67.
			AnalyticsReporter.flush();
		}
			break;
		case 63: {
			JSONObject params = new JSONObject();
			try {
				params.put("expected_package_name", args[0]);
				params.put("current_package_name", args[1]);
			} catch (JSONException ignored) {
			}
			AnalyticsReporter.sendEvent(
					"msclient:tampering_check:wrong_package_name",
					params, null, true);
			AnalyticsReporter.flush();
		}
			break;
		case 64: {
			JSONObject params = new JSONObject();
			try {
				params.put("package_name", args[0]);
				params.put("installer_name", args[1]);
			} catch (JSONException ignored) {
			}
			AnalyticsReporter.sendEvent(
					"msclient:tampering_check:wrong_installer_name",
					params, null, true);
			AnalyticsReporter.flush();
		}
			break;
        case 65: {
            try {
                JSONObject params = new JSONObject();
                // The send is inside the catch-all too, so an exception from the reporter is also
                // swallowed here, as in case 66.
                params.put("fcm_status", args[0]);
                params.put("fcm_error", args[1]);
                AnalyticsReporter.sendEvent(
                        "msclient:fcm_registration_completed",
                        params, null, false);
            } catch (Exception ignored) {
            }
        }
        break;
		case 66: {
            try {
                JSONObject params = new JSONObject();
                params.put("fail_reason", args[0]);
                AnalyticsReporter.sendEvent(
                        "msclient:push_service_registration_completed",
                        params, null, false);
            } catch (Exception ignored) {
            }
        }
        break;
		case 67: {
			JSONObject params = new JSONObject();
			try {
				params.put("error", args[0]);
				params.put("job_type", args[1]);
			} catch (JSONException ignored) {
			}

			AnalyticsReporter.sendEvent(
					"msclient:ultralight:file_scan_failed",
					params, null, true);
			AnalyticsReporter.flush();
		}
			break;
		case 68: {
			JSONObject params = new JSONObject();
			try {
				params.put("forced", args[0]);
				params.put("source", args[1]);
			} catch (JSONException ignored) { }

			AnalyticsReporter.sendEvent(
					"msclient:cosmos_manager:cosmos_settings_request",
					params, null, false);
		}
			break;
		case 69:
			AnalyticsReporter.sendEvent(
					"msclient:action:ccr_credentials_from_msp_received",
					null, null, false);
			break;
        case 70: {
			JSONObject params = new JSONObject();
			try {
				// Expects eight positional args, args[0] to args[7], in exactly this key order.
				params.put("is_background_restricted", args[0]);
				params.put("app_standby_bucket", args[1]);
				params.put("is_power_save_mode", args[2]);
				params.put("is_device_idle_mode", args[3]);
				params.put("is_interactive", args[4]);
                params.put("battery_percentage", args[5]);
                params.put("is_ignoring_battery_optimizations", args[6]);
                params.put("when", args[7]);
			} catch (JSONException ignored) { }

			AnalyticsReporter.sendEvent(
					"current_power_settings",
					params, null, false);
        }
        break;
		case 71: {
			JSONObject failedUserAgent = new JSONObject();
			try {
				failedUserAgent.put("failed_user_agent", args[0]);
			} catch (JSONException ignored) { }

			AnalyticsReporter.sendEvent(
					"safe_browser_user_agent_regular_expression_failed",
					failedUserAgent, null, false);
        }
		break;
		case 72:
            AnalyticsReporter.sendEvent(
					"huawei_ultra_battery_exploitation_detected",
                    null, null, false);
            break;
        case 73:
            AnalyticsReporter.trackScreen(
					"msclient:view:huawei_ultra_battery_instructions");
            break;
        case 74:
            AnalyticsReporter.trackActionEvent(
					"msclient:view:huawei_ultra_battery_instructions",
					"settings_button",
                    null,
                    false);
            break;
        case 75:
            AnalyticsReporter.trackActionEvent(
					"msclient:view:huawei_ultra_battery_instructions",
					"continue_button",
                    null,
                    false);
            break;
        case 76:
            AnalyticsReporter.trackScreen(
					"msclient:view:huawei_ultra_battery_instructions_followup");
            break;
        case 77:
            AnalyticsReporter.trackActionEvent(
					"msclient:view:huawei_ultra_battery_instructions_followup",
					"yes_button",
                    null,
                    false);
            break;
        case 78:
            AnalyticsReporter.trackActionEvent(
					"msclient:view:huawei_ultra_battery_instructions_followup",
					"no_button",
                    null,
                    false);
            break;
        case 79:
            AnalyticsReporter.sendEvent(
					"guest_mode_exploitation_detected",
                    null, null, false);
            break;
        case 80: {
            // args[0] must already be a JSONObject; it is cast and passed straight through with no
            // keys added.
            JSONObject notificationState = (JSONObject) args[0];

            AnalyticsReporter.sendEvent(
                    "notification_channel_status",
                    notificationState, null, false);
        }
        break;
        case 81:
            AnalyticsReporter.sendEvent(
                    "time_zone_exploitation_detected",
                    null,
                    null,
                    false);
			break;
		case 82: {
			JSONObject data = new JSONObject();
			try {
				data.put("activity_variant", args[0]);

				// activity_variant is always put, and pressed_button only when a button was given.
				if (args[1] != null) {
					data.put("pressed_button", args[1]);
				}
			} catch (JSONException e) {
			}

			AnalyticsReporter.sendEvent("background_restriction_warning_activity", data, null, false);
		}
		break;
        case 83:
			AnalyticsReporter.sendEvent(
					"pc_settings_cleared_bug_detected",
                    null,
                    null,
                    true);
			break;
        case 84:
            AnalyticsReporter.sendEvent(
					"pc_settings_cleared_bug_instructions_shown",
                null,
                null,
                false);
			break;
        case 85:
            AnalyticsReporter.sendEvent(
					"pc_settings_cleared_bug_fixed",
                null,
                null,
                true);
			break;
		}
	}

	/**
	 * Shared by the push notification dialog events and the system tap event. args[0] is the type,
	 * lowercased with Locale.US as in case 41; args[1] is the url and args[2] the campaign id. A
	 * JSONException is swallowed, so keys put before the failure stay in the returned object.
	 */
	private static JSONObject buildPushNotificationParams(Object[] args) {
		JSONObject params = new JSONObject();
		try {
			params.put("push_notification_type", String.valueOf(args[0]).toLowerCase(Locale.US));
			params.put("url", args[1]);
			params.put("pns_campaign_id", args[2]);
		} catch (JSONException e) {
		}
		return params;
	}

	/**
	 * Builds the license properties from FsmsUpdateInformation and passes them to the reporter
	 * under version "v1.0". The expiration is sent as epoch milliseconds in decimal text; a date
	 * 1,500 ms after the epoch gives "1500". A null license type or expiration date throws
	 * NullPointerException, which the JSONException catch does not handle.
	 */
	private static void sendLicenseInfo() {
		FsmsUpdateInformation info =
				FsmsUpdateInformation.getInstance(MobileSecurityApplication.getContext());

		final JSONObject event = new JSONObject();
		try {
			event.put("license", info.getLicenseType().toString());
			event.put("expires_at", Long.valueOf(info.getExpirationDate().getTime()).toString());
		} catch (JSONException ignored) {
		}
		AnalyticsReporter.setProperties(new TrackingProperties("v1.0", event));
	}

	private static void sendTenantInfo() {
		// The tenant id is read from settings at call time, so onSettingChanged picks up a new
		// TENANT_ID by calling this again. The language is the default locale's language code,
		// such as "en" for an English locale.
		String tenantId = ApplicationSettings.getInstance()
				.getString(ApplicationSettings.Key.TENANT_ID);
		Object[] args = {"safe", tenantId};
		AnalyticsReporter.setTenantInfo(new TenantInfo("safe", tenantId,
                Locale.getDefault().getLanguage()));
	}

	@Override
	public void onEvent(int arg0, String arg1, String arg2) {
		Object[] args = {arg0, arg1, arg2};
	}

	@Override
	public void onEvent(String arg0, String arg1) {
		Object[] args = {6, arg0, arg1};
	}

	@Override
	public void setAnalyticsEnabled(boolean enabled) {
		AnalyticsReporter.setEnabled(enabled);
	}

	@Override
	public void onDoormanRefresh() {
		DoormanHelper.getInstance().client.requestTokens();
	}
}
