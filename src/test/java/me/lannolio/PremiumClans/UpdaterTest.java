package me.lannolio.PremiumClans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The update check at the start, against a files API served on this machine. */
public class UpdaterTest {
	final Path update = Path.of("plugins/update/PremiumClans.jar");
	HttpServer site;
	String newest;

	@Before
	public void serveFiles() throws IOException {
		PremiumClansTest.installPlugin();
		Files.deleteIfExists(update);
		// Port 0 lets the system choose a free port, read back for the address.
		site = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		String address = "http://localhost:" + site.getAddress().getPort();
		// The supplier reads newest on each request, so tests can set it after this setup.
		serve("/servermods/files", () -> "[{\"name\":\"PremiumClans v1.0\",\"downloadUrl\":\"" + address + "/old.jar\"},{\"name\":\"" + newest
				+ "\",\"downloadUrl\":\"" + address + "/new.jar\"}]");
		serve("/new.jar", () -> "new build");
		site.start();
		System.setProperty("updater.address", address);
	}

	void serve(String path, java.util.function.Supplier<String> body) {
		site.createContext(path, exchange -> {
			byte[] bytes = body.get().getBytes();
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
	}

	@After
	public void stopSite() {
		site.stop(0);
		// Points later server runs away from the stopped site's address.
		System.setProperty("updater.address", "http://localhost:9");
	}

	@Test
	public void aNewerVersionIsDownloadedIntoTheUpdateFolder() throws IOException {
		newest = "PremiumClans v1.2";
		assertTrue(PremiumClansTest.run("stop").contains("[Updater] Downloaded PremiumClans v1.2"));
		assertEquals("new build", Files.readString(update));
	}

	@Test
	public void theSameVersionIsNotDownloaded() throws IOException {
		// 1.1 equals the plug-in's version, so isNewer is false and no file is written.
		newest = "PremiumClans v1.1";
		assertTrue(PremiumClansTest.run("stop").contains("[Updater] No newer version than 1.1 found."));
		assertFalse(Files.exists(update));
	}
}
