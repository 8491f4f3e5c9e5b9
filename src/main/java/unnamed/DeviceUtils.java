/*
 * Static helpers the SDK uses for device facts, files and images: screen class and density, a
 * hashed device id, the app's version and meta-data, Google accounts, APK install, files under the
 * SDK's storage folder, phone masking and scaled image reading. Most of them read from a Context
 * or Activity passed in. storagePath is the only shared static state, and readFile resolves paths
 * against it.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Device and file helpers of the SDK.
 */
public final class DeviceUtils {
	/** The SDK's folder on the external storage; files kept for a package (config.sdk) lie in its folder here. */
	public static String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "gamesdk" + File.separator;

	/** "phone", "tablet7" or "tablet10", from the screen's smallest width. */
	public static String getDeviceType(Context context) {
		int width = context.getResources().getConfiguration().smallestScreenWidthDp;
		// Thresholds are in dp: a smallest width of 600 gives tablet7, 720 or more gives tablet10,
		// and 411 gives phone.
		return width >= 720 ? "tablet10" : width >= 600 ? "tablet7" : "phone";
	}

	public static int dpToPx(Context context, int dp) {
		// Rounds to the nearest pixel: 10 dp at density 1.5 gives 15 px, and 3 dp at 1.5 gives
		// 4.5, which rounds to 5.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/** The device's ANDROID_ID, hashed with MD5. */
	public static String getHashedDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			StringBuilder hex = new StringBuilder();
			// String.valueOf turns a null id into the text "null", which is then hashed like any
			// other id.
			for (byte b : MessageDigest.getInstance("MD5").digest(String.valueOf(id).getBytes(StandardCharsets.UTF_8))) {
				// Each byte becomes two lowercase hex digits, so the 16-byte digest always gives
				// 32 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void installApk(Activity activity, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}

	public static boolean isPlayServicesAvailable(Activity activity) {
		try {
			// Only the installed package is checked, not its version or state.
			activity.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads a file that the SDK keeps for the package, such as config.sdk. */
	public static String readFile(String packageName, String fileName) throws IOException {
		File file = new File(storagePath + packageName, fileName);
		// The buffer is sized from the file length; readFully throws EOFException if the file
		// turns out shorter when read.
		byte[] data = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(data);
		} finally {
			in.close();
		}
		return new String(data, StandardCharsets.UTF_8);
	}

	/** The phone number with its middle digits masked; the length stays the same. */
	public static String formatPhone(String phone) {
		// Null and numbers shorter than 7 characters come back unchanged.
		if (phone == null || phone.length() < 7) {
			return phone;
		}
		StringBuilder masked = new StringBuilder(phone);
		// The first three and last three characters are kept: 0912345678 becomes 091****678.
		for (int i = 3; i < phone.length() - 3; i++) {
			masked.setCharAt(i, '*');
		}
		return masked.toString();
	}

	/** The Facebook application id of the manifest's meta-data, which the SDK's Facebook sessions use; empty without one. */
	public static String getFacebookAppId(Context context) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			Object appId = metaData == null ? null : metaData.get("com.facebook.sdk.ApplicationId");
			// A non-string meta-data value comes back as its toString text.
			return appId == null ? "" : appId.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static Account[] getGoogleAccounts(AccountManager accountManager) {
		return accountManager.getAccountsByType("com.google");
	}

	public static String[] getAccountNames(Account[] accounts) {
		String[] names = new String[accounts.length];
		for (int i = 0; i < accounts.length; i++) {
			names[i] = accounts[i].name;
		}
		return names;
	}

	public static String newImageFileName() {
		// The name is set to the second, so two calls within the same second give the same name.
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
	}

	/** The image at uri, scaled down by powers of two to fit maxWidth x maxHeight, as JPEG bytes. */
	public static byte[] readScaledImage(Context context, Uri uri, int maxWidth, int maxHeight) throws IOException {
		ContentResolver resolver = context.getContentResolver();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first pass reads only the size: outWidth and outHeight are set without building a
		// bitmap.
		decode(resolver, uri, options);
		options.inSampleSize = 1;
		// The sample size doubles until both sides fit. A 3000 x 2000 image with a 1024 limit goes
		// 1, 2, 4 and decodes at 750 x 500.
		while (options.outWidth / options.inSampleSize > maxWidth || options.outHeight / options.inSampleSize > maxHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = decode(resolver, uri, options);
		// A null result from the second decode means the stream held no decodable image.
		if (bitmap == null) {
			throw new IOException("Not an image: " + uri);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Whatever the source format was, the result is re-encoded as JPEG at quality 90.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	private static Bitmap decode(ContentResolver resolver, Uri uri, BitmapFactory.Options options) throws IOException {
		InputStream in = resolver.openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
