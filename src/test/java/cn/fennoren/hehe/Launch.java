/*
 * Drives the real start path end to end under Robolectric with native graphics. The splash is
 * built and shown, and the Intent it starts is taken from its shadow and used to build
 * HomeActivity. Once the feed has rows, the home screen is shown too. show advances the clock by
 * zero first, so pending layout and posted work run before the decor view is read. It then prints
 * the view texts and renders the decor view into a PNG under target/screens.
 */
package cn.fennoren.hehe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import cn.fennoren.hehe.home.controller.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on this machine (`mvn -q test -Dtest=Launch`): the host's part and no more. It
 * launches StartActivity as the launcher does, lets it open the home screen, waits for the feed,
 * prints the texts on each screen and saves each as target/screens/NAME.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppHarness {

	@Test
	public void start() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		show("start", start);
		// waitFor keeps asking the splash's shadow until a started Intent appears; that Intent
		// carries whatever extras the splash gives home.
		Intent intent = waitFor("the splash to open the home screen",
				() -> shadowOf(start).getNextStartedActivity());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		ListView list = home.findViewById(R.id.content_list);
		// Header views count toward getCount, so only a count above the header count means feed
		// rows have arrived.
		waitFor("the feed", () -> list.getAdapter().getCount() > list.getHeaderViewsCount());

		show("home", home);
	}

	private static void show(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		advance(0);
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
		System.out.print(texts(root));
		// The bitmap takes the decor view's laid-out size, which is only known after the activity
		// has been set up and the clock advanced.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		// mkdirs makes target/screens on the first run; its result is ignored because an existing
		// folder also returns false.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file);
	}
}
