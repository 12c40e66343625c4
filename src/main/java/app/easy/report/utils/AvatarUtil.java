package app.easy.report.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像文件：拍照、裁剪和分享用的图片都放在 AVATAR_PATH 下
 */
public class AvatarUtil {

	public static final String AVATAR_PATH = Environment.getExternalStorageDirectory().getPath() + "/EasyReport/avatar";

	/** Receives an avatar bitmap downloaded for the given id. */
	public interface BitmapCallbacker {
		void onBitmapCallback(Bitmap bitmap, String id);
	}

	/** Creates the avatar folder when it is missing. */
	public static void createPath() {
		File dir = new File(AVATAR_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/** Loads AVATAR_PATH/name.jpg, or null when there is none. */
	public static Bitmap getTeamAvatar(Context context, String name) {
		return BitmapFactory.decodeFile(AVATAR_PATH + "/" + name + ".jpg");
	}

	/** Writes the bitmap as JPEG (quality 90) to AVATAR_PATH/name.jpg, replacing any old file; errors are only logged. */
	public static void saveBitmap(String name, Bitmap bitmap) {
		createPath();
		File f = new File(AVATAR_PATH, name + ".jpg");
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
