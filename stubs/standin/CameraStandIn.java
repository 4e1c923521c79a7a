// Stand-in for the phone's camera (no camera here): it hands the scan screen a still picture in place of the
// preview. The picture is the image file named by the system property "camera.picture"
// (runs: -Dcamera.picture=/path/qr.png; tests: System.setProperty(CameraStandIn.PICTURE, path)).
package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class CameraStandIn {
	public static final String PICTURE = "camera.picture";

	/** The current picture, or null when no picture is set or the file cannot be read. */
	public static Bitmap takePicture() {
		String path = System.getProperty(PICTURE);
		if (path == null) {
			return null;
		}
		try (InputStream in = new FileInputStream(path)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}
}
