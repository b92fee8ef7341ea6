/*
 * Saves a bitmap as a full-quality JPEG into the shared picture collection under a timestamp name.
 * It then reads back the file path that the media store recorded and keeps it in file_name for
 * later use, such as attaching the photo to a share. The returned uri refers to the new gallery
 * entry.
 */
package travel.itours.miyama;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Stores the app's photos in the gallery. file_name is the path of the last one stored. */
public class ImageManager {
	public static String file_name;

	public static Uri addImageAsApplication(ContentResolver cr, Bitmap bitmap) throws IOException {
		long dateTaken = System.currentTimeMillis();
		// Names go down to the second, so two saves within the same second get the same name.
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(dateTaken)) + ".jpg";
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, name);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// From Android 10 the gallery refuses a path: it places the file under RELATIVE_PATH itself.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/itours");
		} else {
			File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "itours");
			// The folder has to exist before the media store is given a path inside it.
			dir.mkdirs();
			values.put(MediaStore.Images.Media.DATA, new File(dir, name).getPath());
		}
		Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		OutputStream out = cr.openOutputStream(uri);
		// 100 is the highest JPEG quality setting.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();

		// Reads back the DATA column, so file_name holds the path the store actually chose. On
		// Android 10 and later the store picks that path from RELATIVE_PATH.
		Cursor cursor = cr.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		cursor.moveToFirst();
		file_name = cursor.getString(0);
		cursor.close();
		return uri;
	}
}
