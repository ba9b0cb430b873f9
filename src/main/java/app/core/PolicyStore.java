/*
 * Declares the contract for a store of app access policies and settings: per-package policies,
 * values keyed by SettingKey, rules, timestamps, counts, a commit step, and registration of
 * ResultCallback listeners. The nested AccessPolicy enum ties each policy to an integer code and
 * turns stored codes back into policies.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface PolicyStore {
	enum AccessPolicy {
		BasedOnCategory(-1),
		BlockAlways(0),
		AllowAlways(1),
		AllowWithTimeLimits(2);

		/**
		 * Integer form of the policy; fromCode maps it back to the constant.
		 */
		final int code;

		private AccessPolicy(int code) {
			this.code = code;
		}

		/**
		 * Filled by the static block, which runs only after every constant exists; an enum
		 * constructor may not refer to this static field, so it cannot register itself there.
		 */
		private static final SparseArray<AccessPolicy> byCode = new SparseArray<AccessPolicy>();
		static {
			for (AccessPolicy s : values()) {
				byCode.put(s.code, s);
			}
		}

		/**
		 * Any code with no policy, such as 5, falls back to BasedOnCategory, just as -1 itself
		 * does.
		 */
		public static AccessPolicy fromCode(int code) {
			AccessPolicy policy = byCode.get(code);
			return policy == null ? BasedOnCategory : policy;
		}
	}

	void storePolicy(String name, AccessPolicy type);
	void setValue(SettingKey key, int value);
	void setBoolean(SettingKey key, boolean value);
	boolean isFirstRun();
	void applySettings(Map<SettingKey, Object> allowedCategory);
	void deleteKey(String packageName);
	boolean hasKey(SettingKey activeTimeProfileId);
	PolicyRule getRule(int ruleId);
	boolean isDue(Calendar date);
	boolean isActive();
	AccessPolicy resolvePolicy(String pkg, String newCategory);
	boolean isAllowed(String packageName);
	int priorityOf(AccessPolicy accessPolicy);
	void reset();

	boolean isEnabledWhen(boolean result);

	ArrayList<String> getPackageList(boolean hasLaunchIntentForPackage);

	Set<String> getAllowedPackages();

	void addRule(PolicyRule rule);

	int getRetryCount();

	void setAutoStart(boolean b);

	void registerListener(ResultCallback activateADPincallback);

	boolean needsRefresh();

	boolean matches(Matcher matcher);

	void setLogging(boolean b);

	void unregisterListener(ResultCallback activateADPincallback);

	List<String> getKeys();

	boolean isReady();

	boolean isConfigured();

	void storeDate(String key, Date date);

	Date getTimestamp(String key);

	void commit();

	void storeInt(String lastPolicyReportKey, int count);

	List<PackageInfo> getInstalledPackages();

	void setMode(int i);

	void applyPolicies(Map<String, AccessPolicy> policies, AccessPolicy defaultAccessPolicy);

	boolean checkPermission(Context context);

	void setActive(boolean active);

	boolean matchesAll(Matcher<SettingKey> matcher);

	void removeEntry(String packageName);

	int getVersion();

	int getIntValue(SettingKey enumType);

	int countOf(String categoryId);

	Set<String> getPackageNames();

	int getCount();

	int daysSince(Calendar now);

	int getRemainingMinutes(Calendar now);

}
