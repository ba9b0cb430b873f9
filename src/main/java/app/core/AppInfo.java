/*
 * Holds an installed package's name, display label and installer package, plus a cache key made by
 * hashing the name. An instance is built from a PackageInfo, or from a package name looked up
 * through the application's PackageManager, and all four values are fixed at construction. toJson
 * gives callers the name, label and installer as a Gson object. encodeIcon looks the package up
 * again and renders its icon as a PNG data URI.
 */
package app.core;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;

import com.telteno.ms.engine.MobileSecurityApplication;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

import com.google.gson.JsonObject;

public final class AppInfo {
	private final String packageName;
	private final String label;
	private final String installer;
	public final String cacheKey;

	/**
	 * Throws NameNotFoundException when no package of that name is installed.
	 */
	public AppInfo(String packageName) throws PackageManager.NameNotFoundException {
		this(MobileSecurityApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0));
	}

	public AppInfo(PackageInfo info) {
		packageName = info.packageName;
		cacheKey = cacheKeyFor(packageName);

		PackageManager manager = MobileSecurityApplication.getInstance().getPackageManager();
		String str = info.applicationInfo.loadLabel(manager).toString();
		// Blankness is tested on the trimmed label, but the untrimmed text is kept, so a label of
		// only spaces falls back to the package name.
		label = TextUtils.isEmpty(str.trim()) ? packageName : str;

		installer = manager.getInstallerPackageName(packageName);
	}

	public final JsonObject toJson() {
		JsonObject json = new JsonObject();
		// A null field is stored as JSON null, so all three keys are always present.
		json.addProperty("package", packageName);
		json.addProperty("label", label);
		json.addProperty("app_store", installer);
		return json;
	}

	public final String encodeIcon() {
		try {
			PackageManager packageManager = MobileSecurityApplication.getInstance().getPackageManager();
			// The package is looked up afresh here, so an app removed since construction reaches
			// the catch and yields an empty string.
			PackageInfo info = packageManager.getPackageInfo(packageName, 0);
			Drawable drawable = info.applicationInfo.loadIcon(packageManager);
			Bitmap bitmap;

			if (drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				if (bitmapDrawable.getBitmap() != null) {
					bitmap = bitmapDrawable.getBitmap();
				} else {
					// Drawables with no intrinsic size report -1 for it, so they are drawn into a
					// 1x1 bitmap instead.
					if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
						bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
					} else {
						bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
					}

					Canvas canvas = new Canvas(bitmap);
					drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
					drawable.draw(canvas);
				}
			} else {
				if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
					bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				} else {
					bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
				}

				Canvas canvas = new Canvas(bitmap);
				drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				drawable.draw(canvas);
			}

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			// Base64.DEFAULT wraps its output with line breaks, so the returned data URI can span
			// several lines.
			return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
		} catch (Exception e) {
			return "";
		}
	}

	public static String cacheKeyFor(String packageName) {
		String hash = Hashing.hash(Hashing.HashAlgorithm.SHA256, packageName);
		// A null hash passes through as a null key; otherwise the key is "x" followed by the
		// lowercased hash.
		return hash == null ? hash : "x" + hash.toLowerCase(Locale.ENGLISH);
	}
}
