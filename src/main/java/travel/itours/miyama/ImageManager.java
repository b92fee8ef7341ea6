package travel.itours.miyama;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Stores the app's photos in the gallery. file_name is the path of the last one stored. */
public class ImageManager {
	public static String file_name;

	public static Uri addImageAsApplication(ContentResolver cr, Bitmap bitmap) throws IOException {
		long dateTaken = System.currentTimeMillis();
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(dateTaken)) + ".jpg";
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "itours");
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		file_name = file.getPath();

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, name);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATA, file_name);
		return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
}
