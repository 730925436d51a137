/*
 * Holds one platform's share content and the helpers that platform sharers use. HTSharePlugin
 * creates an instance, calls initWithPars once, then calls shareContent for each share.
 * shareContent loads the content fields from the argument map. A later call to
 * shareToSocialSuccess or shareToSocialFailure reports to the plugin singleton and then clears
 * those fields. The static helpers build rounded-corner backgrounds, shrink bitmaps until their
 * PNG is at most 32768 bytes, save PNGs, and load bitmaps from the network or from assets.
 */
package com.zaltevel.plugin.share;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.Log;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class BaseShare {

	/**
	 * Target key set by HTSharePlugin before each dispatch, e.g. "qzone" on the shared "qq"
	 * instance. It is copied into listener results and is not cleared by destroy.
	 */
	public String identifier;
	/**
	 * Cleared on every registered instance at the start of each accepted
	 * HTSharePlugin.shareContent and set only on the instance dispatched to, so it marks the most
	 * recent target.
	 */
	public boolean isActive;

	public boolean isHaveText;
	public boolean isHaveImage;
	public boolean isHaveLinkURL;

	protected Context mContext;
	protected String shareTitle;
	protected String shareText;
	protected String shareDescription;
	protected Bitmap shareImageData;
	protected String shareImageURL;
	protected Bitmap shareThumbImageData;
	protected String shareThumbImageURL;
	protected String shareLinkURL;
	protected String shareExtend;
	protected String shareImageLocalPath;
	protected String shareThumbLocalPath;

	/**
	 * The base versions only log; HTSharePlugin forwards each new intent and activity result to
	 * every registered instance.
	 */
	public void onNewIntent(Intent intent) {
		Log.i("HTShare", "HTBaseShare - onNewIntent");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("HTShare", "HTBaseShare - onActivityResult");
	}

	/**
	 * The base version only stores the context and returns false. HTSharePlugin logs a false
	 * result as an initialization failure but still registers the instance.
	 */
	public boolean initWithPars(Context context, Map<String, String> args) {
		this.mContext = context;
		return false;
	}

	/**
	 * Reads each key named by the HTSharePlugin content constants into its field. Absent keys
	 * leave null, and a value of another type makes the cast throw ClassCastException. Returns
	 * false in this base version; for single-target shares, HTSharePlugin hands this result back
	 * to its caller.
	 */
	public boolean shareContent(Map<String, Object> args, String identifier) {
		shareTitle = (String) args.get("title");
		shareText = (String) args.get("text");
		shareDescription = (String) args.get("description");
		shareImageData = (Bitmap) args.get("image_data");
		shareImageURL = (String) args.get("image_url");
		shareThumbImageData = (Bitmap) args.get("thumb_image_data");
		shareThumbImageURL = (String) args.get("thumb_image_url");
		shareLinkURL = (String) args.get("link_url");
		shareImageLocalPath = (String) args.get("image_local_path");
		shareThumbLocalPath = (String) args.get("thumb_local_path");
		shareExtend = (String) args.get("extend_key");

		return false;
	}

	/**
	 * Reports before destroy because the plugin reads shareExtend from this instance; clearing
	 * first would send a null extend key to the listener.
	 */
	public void shareToSocialSuccess(Map<String, String> result) {
		Log.i("HTShare", "HTBaseShare -> shareToSocialSuccess");
		HTSharePlugin.plugin().shareToSocialSuccess(this, result);
		destroy();
	}

	/**
	 * Same order as success, for the same reason; the plugin calls its listener only if one was
	 * set.
	 */
	public void shareToSocialFailure(String errorDescription) {
		Log.i("HTShare", "HTBaseShare -> shareToSocialFailure");
		HTSharePlugin.plugin().shareToSocialFailure(this, errorDescription);
		destroy();
	}

	/**
	 * Clears only the content fields; identifier, isActive and mContext are kept for the next
	 * share.
	 */
	private void destroy() {
		Log.i("HTShare", "HTBaseShare -> destroy()");
		this.shareTitle = null;
		this.shareText = null;
		this.shareDescription = null;
		this.shareImageData = null;
		this.shareImageURL = null;
		this.shareThumbImageData = null;
		this.shareThumbImageURL = null;
		this.shareLinkURL = null;
		this.shareImageLocalPath = null;
		this.shareThumbLocalPath = null;
		this.shareExtend = null;
	}

	/** 获取网路图片 **/
	protected Bitmap getBitmap(String url) {
		// Blocks on the network on the calling thread. Returns null on any IOException, and
		// BitmapFactory also returns null for data it cannot decode.
		Bitmap bit = null;
		try {
			URL u = new URL(url);
			URLConnection conn = u.openConnection();
			conn.connect();
			InputStream in = conn.getInputStream();
			bit = BitmapFactory.decodeStream(in);
			in.close();
			return bit;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static void setRoundCornerBackgroundDrawable(RelativeLayout layoutView, boolean isLandscape, double scaleW, double scaleH, float portraitRadius, float landscapeRadius, int bgColor, int strokeColor, int strokeWidth){
		if(isLandscape && !(scaleW > 1D)){
			setRoundCornerBackgroundDrawable(layoutView, 45.0F, Color.WHITE, 1);
		}else{
			setRoundCornerBackgroundDrawable(layoutView, 45.0F, Color.WHITE, 1);
		}
	}
	
	/**
	 * RoundRectShape takes eight radii, an x/y pair for each corner. The stroke layer is drawn
	 * over the fill and is always opaque white.
	 */
	public static void setRoundCornerBackgroundDrawable(RelativeLayout layoutView, float radius, int bgColor, int strokeWidth){
	    float[] radii = new float[8];
	    radii[0] = radius;
	    radii[1] = radius;
	    radii[2] = radius;
	    radii[3] = radius;
	    radii[4] = radius;
	    radii[5] = radius;
	    radii[6] = radius;
	    radii[7] = radius;
	    // Passing null for the inset and inner radii gives a solid rounded rectangle with no hole.
	    ShapeDrawable fillDrawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
	    setPaintAntiAlias(fillDrawable.getPaint());
	    fillDrawable.getPaint().setColor(bgColor);
	    ShapeDrawable strokeDrawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
	    setPaintAntiAlias(strokeDrawable.getPaint());
	    strokeDrawable.getPaint().setColor(Color.WHITE);
	    strokeDrawable.getPaint().setStyle(Paint.Style.STROKE);
	    strokeDrawable.getPaint().setStrokeWidth(strokeWidth);
	    LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{fillDrawable, strokeDrawable});
	    layoutView.setBackgroundDrawable(layerDrawable);
    }
	
	public static LayerDrawable getRoundCornerBackground(boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight, float radius, int backColor, int strokeColor, int strokeW){
		ShapeDrawable fillDrawable = new ShapeDrawable(new RoundRectShape(new float[]{radius, radius, radius, radius,
		radius, radius, radius, radius},null, null));
		setPaintAntiAlias(fillDrawable.getPaint());
		fillDrawable.getPaint().setColor(backColor);
		
		ShapeDrawable strokeDrawable = new ShapeDrawable(new RoundRectShape(new float[]{radius, radius, radius, radius,
		radius, radius, radius, radius},null, null));
		setPaintAntiAlias(strokeDrawable.getPaint());
		strokeDrawable.getPaint().setColor(Color.WHITE);
		strokeDrawable.getPaint().setStyle(Paint.Style.STROKE);
		strokeDrawable.getPaint().setStrokeWidth(strokeW);
		
		// The fill comes first so that the stroke is drawn on top of it.
		Drawable[] layers = { fillDrawable, strokeDrawable};
		return new LayerDrawable(layers);
	}
	
	/**
	 * Turns on antialiasing, dithering and bitmap filtering so that rounded edges and scaled
	 * images render smoothly.
	 */
	public static void setPaintAntiAlias(Paint paint){
	    paint.setAntiAlias(true);
	    paint.setDither(true);
	    paint.setFilterBitmap(true);
	}
	
	public static boolean isNullOrEmpty(String str) {
		return (str == null) || (str.isEmpty());
	}

	/**
	 * Scales the image until its lossless PNG encoding is at most 32768 bytes and returns the
	 * scaled bitmap, which is built with createBitmap rather than in place.
	 */
	public static Bitmap compressBitmap(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, baos);
		// PNG size grows roughly with pixel count, so the square root of the size ratio is used as
		// a per-side scale. E.g. a 131072-byte PNG gives sqrt(0.25) = 0.5, which halves width and
		// height; an 8192-byte PNG gives 2, which doubles them.
		float ratio = (float) Math.sqrt(32768F / baos.toByteArray().length);
		Matrix matrix = new Matrix();
		matrix.setScale(ratio, ratio);
		Bitmap bitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
		baos.reset();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

		// The first pass is only an estimate, so this loop corrects it. setScale replaces the
		// earlier ratio, so each pass shrinks the current bitmap by 0.9 per side (about 81% of its
		// pixels) and re-encodes it to measure again.
		while (baos.toByteArray().length > 32768) {
			System.out.println(baos.toByteArray().length);
			matrix.setScale(0.9F, 0.9F);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			Log.i("HTShare", "length=" + baos.toByteArray().length);
		}

		Log.i("HTShare", "width=" + bitmap.getWidth() + ", height=" + bitmap.getHeight() + ", length=" + baos.toByteArray().length);

		return bitmap;
	}

	/**
	 * Same scaling as compressBitmap, but returns the bytes of the final PNG encoding, which are
	 * at most 32768 long.
	 */
	public static byte[] compressBitmapToByteArray(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, baos);
		float ratio = (float) Math.sqrt(32768F / baos.toByteArray().length);
		Matrix matrix = new Matrix();
		matrix.setScale(ratio, ratio);
		Bitmap bitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
		baos.reset();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

		while (baos.toByteArray().length > 32768) {
			System.out.println(baos.toByteArray().length);
			matrix.setScale(0.9F, 0.9F);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			Log.i("HTShare", "length=" + baos.toByteArray().length);
		}
		
		Log.i("HTShare", "width=" + bitmap.getWidth() + ", height=" + bitmap.getHeight() + ", length=" + baos.toByteArray().length);
		
		return baos.toByteArray();
	}
	
	/**
	 * Any existing file at path is deleted before the PNG is written. A file that cannot be
	 * written throws.
	 */
	public static void saveBitmap(Bitmap bitmap, String path) throws IOException{
		File file = new File(path);
		
		if (file.exists()) {
			file.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Flushes only when encoding succeeded. A false result from compress still closes the
			// stream and returns without throwing.
			if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
				out.flush();
			}
			out.close();
		} catch (FileNotFoundException e) {
			// Both kinds of failure are logged and rethrown unchanged to the caller.
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Returns null when the asset cannot be opened or read. The name is relative to the assets
	 * directory, e.g. "HTPlugins/HTShare/share_qq.png".
	 */
	public static Bitmap getAssetsBitmap(Context context, String fileName) {
		Bitmap image = null;
		try {
			AssetManager am = context.getResources().getAssets();
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}
}
