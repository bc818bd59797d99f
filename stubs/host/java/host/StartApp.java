/*
 * The start command (README): runs the app as its host would, under Robolectric against the backend replacement,
 * through the splash's timed hand-offs, prints what is on screen and writes target/start.png.
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.seconds=12]
 */
package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Host host = new Host().launch();
		System.out.println(host.describe());
		host.run(Long.getLong("start.seconds", 12) * 1000);
		System.out.println(host.describe());
		host.screenshot("target/start.png");
		System.out.println("screenshot: target/start.png");
	}
}
