/*
 * Runs the image side of a comment. setUploadImageViews wires the attach button and the preview.
 * The gallery result, decoded by onImageGallerySelected, is handed to setImageLoadedBitmap. That
 * bitmap is the one shared state: it drives the preview, the listener and isImageCommentLoaded,
 * and post compresses it to JPEG and sends it with the comment JSON as one multipart request. The
 * static helpers read an image address from a comment's JSON and show a bitmap full screen.
 */
package com.daldetor.commentimage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldetor.webservices.WSHttp;
import com.fennolin.guide.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The image a comment may carry instead of its text: picking it from the gallery (request code 4),
 * its preview in the comment box, and posting it with the comment to the web service. A tap on the
 * preview removes the image.
 */
public class CommentImageManager {

	/**
	 * Public and mutable. It is read only when setUploadImageViews runs, so changing it later does
	 * not affect an attach button that is already wired.
	 */
	public static boolean COMMENT_IMAGE_ENABLED = true;

	/** Request code of the gallery pick; the host activity hands its result to onImageGallerySelected. */
	public static final int REQUEST_IMAGE_GALLERY = 4;

	/**
	 * Both the JSON key read from comments and the name of the image part in the upload.
	 */
	private static final String TAG_IMAGE = "image";
	private static final int MAX_IMAGE_SIZE = 1024;

	/**
	 * Called with true when an image is attached and false when it is removed.
	 */
	public interface OnImageSelectedListener {
		void onCommentImageSelected(boolean haveImage);
	}

	/**
	 * The image that sendImageComment and replyImageComment post; null when none is attached.
	 */
	private Bitmap imageLoaded;
	private ImageView preview;
	private OnImageSelectedListener listener;

	/**
	 * Address of the image a comment from the web service carries, null when it has none.
	 */
	public static String getImageComment(JSONObject comment) {
		// isNull is true both for a missing key and for a JSON null, so neither case returns the
		// text "null".
		if (comment == null || comment.isNull(TAG_IMAGE)) {
			return null;
		}
		return comment.optString(TAG_IMAGE, null);
	}

	/**
	 * Shows the image on the whole screen; a tap closes it.
	 */
	public static void openImageComment(Context context, Bitmap image) {
		// FEATURE_NO_TITLE is requested before setContentView, as a window requires.
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ImageView view = new ImageView(context);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (image != null) {
			view.setImageBitmap(image);
		} else {
			// With no bitmap the dialog shows the no-photo drawable.
			view.setImageResource(R.drawable.nofoto);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * The picked image, no larger than MAX_IMAGE_SIZE on its longer side; null when it can't be
	 * read.
	 */
	public static Bitmap onImageGallerySelected(Activity activity, Intent data) {
		if (data == null || data.getData() == null) {
			return null;
		}
		Uri uri = data.getData();
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the size, without allocating pixels. A stream cannot be
			// rewound, so it is opened a second time for the real decode.
			options.inJustDecodeBounds = true;
			InputStream in = activity.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			// Example: a 3000x2000 image gives 1500 at sample 2, which is still too large, and 750
			// at sample 4, so it decodes at about 750x500.
			while (Math.max(options.outWidth, options.outHeight) / sample > MAX_IMAGE_SIZE) {
				sample *= 2;
			}
			// Fresh options, so inJustDecodeBounds is off for the real decode.
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = activity.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Wires the comment box's attach button (gallery) and its preview.
	 */
	public void setUploadImageViews(final Activity activity, LinearLayout root) {
		// Either view may be missing from the layout; each is wired only if it is found.
		View attach = root.findViewById(R.id.comment_image_attach);
		preview = (ImageView) root.findViewById(R.id.comment_image_preview);
		if (attach != null) {
			attach.setVisibility(COMMENT_IMAGE_ENABLED ? View.VISIBLE : View.GONE);
			attach.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
					pick.setType("image/*");
					activity.startActivityForResult(pick, REQUEST_IMAGE_GALLERY);
				}
			});
		}
		if (preview != null) {
			preview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideImageComment();
				}
			});
		}
	}

	public void setOnImageSelectedListener(OnImageSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * The only place that changes the attached image: it updates the preview and tells the
	 * listener, so null both hides the preview and reports that no image is attached.
	 */
	public void setImageLoadedBitmap(Bitmap image) {
		imageLoaded = image;
		if (preview != null) {
			preview.setImageBitmap(image);
			preview.setVisibility(image != null ? View.VISIBLE : View.GONE);
		}
		if (listener != null) {
			listener.onCommentImageSelected(image != null);
		}
	}

	public boolean isImageCommentLoaded() {
		return imageLoaded != null;
	}

	public void hideImageComment() {
		setImageLoadedBitmap(null);
	}

	/**
	 * Posts a new comment of an attraction with the image; the reply is that of
	 * WSHttp.sendComments.
	 */
	public String sendImageComment(String idGuide, int idAttraction, String lang, String commentJson) throws IOException {
		// Example: guide "g1", lang "en" and attraction 12 post to the server's
		// /Guides/g1/en/Attractions/12/Comments/Image. The parts are joined without encoding.
		return post(WSHttp.getServer() + "/Guides/" + idGuide + "/" + lang + "/Attractions/" + idAttraction
				+ "/Comments/Image", commentJson);
	}

	/**
	 * Posts a reply to a comment with the image; the reply is that of WSHttp.replyComments.
	 */
	public String replyImageComment(String idGuide, int idAttraction, String lang, String commentJson, int idComment)
			throws IOException {
		// Example: comment 5 on attraction 12 posts to
		// .../Attractions/12/Comments/5/Replies/Image.
		return post(WSHttp.getServer() + "/Guides/" + idGuide + "/" + lang + "/Attractions/" + idAttraction
				+ "/Comments/" + idComment + "/Replies/Image", commentJson);
	}

	/**
	 * An image must be attached, since imageLoaded is used without a check; callers test
	 * isImageCommentLoaded first. The call blocks until the reply arrives, so it must not run on
	 * the UI thread.
	 */
	private String post(String url, String commentJson) throws IOException {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// JPEG at quality 85, so any transparency is lost.
		imageLoaded.compress(Bitmap.CompressFormat.JPEG, 85, jpeg);
		HttpPost post = new HttpPost(url);
		// Two parts: the comment JSON as application/json under "comment", and the JPEG under the
		// image key with the file name comment.jpg.
		post.setEntity(MultipartEntityBuilder.create()
				.addTextBody("comment", commentJson, ContentType.APPLICATION_JSON)
				.addBinaryBody(TAG_IMAGE, jpeg.toByteArray(), ContentType.create("image/jpeg"), "comment.jpg")
				.build());
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(post);
			HttpEntity entity = response.getEntity();
			// The body is read as UTF-8 whatever the status, so an error reply is returned like a
			// success. A reply with no body gives null.
			return entity != null ? EntityUtils.toString(entity, "utf-8") : null;
		} finally {
			// In finally, so the connection is freed even when execute or reading the body throws.
			// The body is always read before this runs.
			client.getConnectionManager().shutdown();
		}
	}
}
