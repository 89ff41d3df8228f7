/*
 * Static helpers. Toasts use the application context, so they need no activity; the dialog needs
 * one. The reflection lookups return a fallback instead of throwing. There is also bounded image
 * decoding and tiled backgrounds.
 */
package com.syvezo.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Toast;

import com.syvezo.common.WaybookApp;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Utils {
	public enum RepeatBGMode {
		X, Y, XY
	}

	public static void showShort(String message) {
		Toast.makeText(WaybookApp.getInstance(), message, Toast.LENGTH_SHORT).show();
	}

	public static void showShort(int resId) {
		Toast.makeText(WaybookApp.getInstance(), resId, Toast.LENGTH_SHORT).show();
	}

	public static void showLong(int resId) {
		Toast.makeText(WaybookApp.getInstance(), resId, Toast.LENGTH_LONG).show();
	}

	public static void showMessageBox(Context context, int messageId) {
		new AlertDialog.Builder(context).setMessage(messageId)
				.setPositiveButton(android.R.string.ok, null).create().show();
	}

	/**
	 * Calls a public static method of a class that may be absent from this build; returns its
	 * result, or null when the class or method is missing.
	 */
	public static Object invokeStaticMethod(String className, String methodName, Object... args) {
		try {
			for (Method m : Class.forName(className).getMethods()) {
				// Matches by name and argument count only. With several overloads of the same
				// arity, the first one found is invoked. Arguments that don't fit its types, and
				// exceptions thrown by the method itself, both end in null.
				if (m.getName().equals(methodName) && m.getParameterTypes().length == args.length)
					return m.invoke(null, args);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** A static field's value, or defValue when the class or field is missing. */
	public static Object getStaticProperty(String className, String fieldName, Object defValue) {
		try {
			// getField finds public fields only, inherited ones included; a non-public or missing
			// field gives defValue.
			Field f = Class.forName(className).getField(fieldName);
			return f.get(null);
		} catch (Exception e) {
			return defValue;
		}
	}

	/** Decodes an image file scaled down (by powers of two) to about width x height at least. */
	public static Bitmap getBitmapFromFile(File file, int width, int height) {
		if (file == null || !file.exists())
			return null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the header, which fills outWidth and outHeight without
		// allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		int sample = 1;
		// Doubles the sample while halving once more still leaves at least the requested size.
		// Example, 1600x1200 for 300x300: 800x600 and 400x300 pass, 200x150 fails, so the sample
		// is 4.
		while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height)
			sample *= 2;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getPath(), opts);
	}

	/** Sets a drawable as the view's background, tiled along X, Y or both. */
	public static void setRepeatingBackground(Context context, View view, int drawableId,
			RepeatBGMode mode) {
		if (view == null)
			return;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
		if (bitmap == null)
			return;
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		// Each axis repeats unless the mode names only the other axis: X tiles horizontally, Y
		// vertically, XY both.
		if (mode != RepeatBGMode.Y)
			drawable.setTileModeX(Shader.TileMode.REPEAT);
		if (mode != RepeatBGMode.X)
			drawable.setTileModeY(Shader.TileMode.REPEAT);
		view.setBackgroundDrawable(drawable);
	}
}
