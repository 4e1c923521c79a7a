package com.elnenix.sskcloud;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elnenix.sskcloud.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): the box stand-in on 127.0.0.1, then AirCloudApp and MainActivity through
 * their lifecycle as Android starts them; writes target/start.png and prints the texts shown.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {
	@Test
	public void start() throws Exception {
		boxFile("Music/song.mp3", "ID3");
		boxFile("Photos/readme.txt", "photos of the box");
		boxFile("notes.txt", "hello from the box");
		MainActivity activity = startApp();
		View root = activity.getWindow().getDecorView();
		waitFor("the box's listing", () -> texts(root).contains("notes.txt"));
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Shown: " + texts(root));
		assertTrue(texts(root).contains("Music"));
	}
}
