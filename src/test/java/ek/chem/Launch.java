package ek.chem;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, which plays the host: it creates ChemPalActivity, lets the
 * element loader finish, writes a PNG of the screen to target/launch.png and prints the screen's
 * texts. Run it alone: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class Launch {
	@Test
	public void start() throws Exception {
		ChemPalActivity activity = AppStart.launch();
		View screen = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/launch.png; it shows:");
		System.out.print(AppStart.texts(screen));
	}
}
