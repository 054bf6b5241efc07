package be.renvotro.lomap2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Starts stubs/LomapServer.java once for the test run, on 127.0.0.1 at the port of api_url_project. */
final class StubServer {

	static final String URL = "http://127.0.0.1:18765/api";
	private static File data;

	static synchronized File start() throws Exception {
		if (data == null) {
			data = Files.createTempDirectory("stub-data").toFile();
			String java = System.getProperty("java.home") + "/bin/java";
			final Process server = new ProcessBuilder(java, "stubs/LomapServer.java", "18765", data.getPath(), "School", "Park")
					.inheritIO().start();
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			for (int i = 0; ; i++) {
				try (Socket s = new Socket("127.0.0.1", 18765)) {
					break;
				} catch (IOException e) {
					if (i == 200)
						throw e;
					Thread.sleep(100);
				}
			}
		}
		return data;
	}

	/** A form post of the test's own, to set up what the server holds. */
	static String post(String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(URL).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		}
	}
}
