package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunReachesTheRegisterDialog() {
		Host host = new Host().launch();
		assertTrue(host.until(() -> Host.dialog() instanceof DialogRegister));
	}

	@Test
	public void registeringOpensTheBookList() {
		Host host = new Host().register("09121234567", "سارا");
		assertTrue(host.current() instanceof ActivityBookList);
	}
}
