/*
 * Tests reading third-party dependency data, both the built list from the classpath and partial or
 * malformed license files. The first test checks that the count in the first line of the generated
 * text file matches the parsed list. It also inspects one known entry and requires a name and at
 * least one license for each entry, with no test libraries listed. The second test loads
 * ThirdPartyLibraries in a separate class loader whose resources come from a temporary directory.
 * It rewrites the files between calls and compares a compact text of what was read, using
 * reflection because those classes differ from the test's own.
 */
package de.galvevel.ixvinix.licenses;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ThirdPartyLibrariesTest {

	@Test
	void readsTheBuiltListOfRuntimeDependencies() throws Exception {
		List<Dependency> deps = new ThirdPartyLibraries().readDependencies();
		// Only the first line of the text file is used, and it is decoded with the platform
		// charset.
		String first = new String(getClass().getClassLoader().getResourceAsStream("THIRD-PARTY-LICENSES.txt").readAllBytes())
				.lines().findFirst().get();
		assertEquals("Lists of " + deps.size() + " third-party dependencies.", first);
		Dependency hjson = deps.stream().filter(d -> d.getArtifactName().startsWith("org.hjson:hjson:")).findFirst().get();
		assertEquals("Hjson Library", hjson.getName());
		assertEquals("https://github.com/hjson/hjson-java", hjson.getUrl());
		assertEquals("The MIT License (MIT)", hjson.getLicenses().getLicense().get(0).getName());
		for (Dependency d : deps) {
			// The artifact name is the assertion message, so a failure names the offending
			// dependency.
			assertNotNull(d.getName(), d.getArtifactName());
			assertFalse(d.getLicenses().getLicense().isEmpty(), d.getArtifactName());
			assertFalse(d.getArtifactName().startsWith("org.junit"), "test dependency listed");
		}
	}

	/** The class under test is loaded again, seeing the license files of {@code dir} only. */
	@Test
	void missingOrMalformedFilesGivePartialOrEmptyList(@TempDir Path dir) throws Exception {
		// This is the location of the compiled classes, so the new loader can define the licenses
		// package classes itself from the same place.
		URL classes = ThirdPartyLibraries.class.getProtectionDomain().getCodeSource().getLocation();
		try (URLClassLoader cl = new URLClassLoader(new URL[] { classes }, getClass().getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// Only classes of the licenses package skip the parent-first lookup. Defining them
				// in this loader gives the reader a fresh class tied to this loader instead of the
				// one the test already uses.
				if (!name.startsWith("de.galvevel.ixvinix.licenses.")) {
					return super.loadClass(name, resolve);
				}
				// Locking per name and checking findLoadedClass first keeps a class from being
				// defined twice, which would throw LinkageError.
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					return c != null ? c : findClass(name);
				}
			}

			@Override
			public InputStream getResourceAsStream(String name) {
				try {
					// Resources are looked up in the temporary directory only. A missing file
					// yields null, like a missing classpath resource.
					return Files.newInputStream(dir.resolve(name));
				} catch (IOException e) {
					return null;
				}
			}
		}) {
			Object reader = cl.loadClass(ThirdPartyLibraries.class.getName()).getConstructor().newInstance();
			Files.writeString(dir.resolve("licenses.xml"), """
					<licenseSummary><dependencies>
					<dependency><groupId>g</groupId><artifactId>a</artifactId><version>1</version>
					<licenses><license><name>L</name><url>${project.build.outputDirectory}/licenses/l.txt</url></license></licenses></dependency>
					<dependency><groupId>g</groupId><artifactId>b</artifactId><version>2</version></dependency>
					</dependencies></licenseSummary>""");
			// With no text file, only the XML is used: names stay null, and the license URL is
			// reduced to l.txt. Dependency b has no licenses, so only its name part is printed.
			assertEquals("g:a:1=null l.txt|g:b:2=null", read(reader));

			Files.writeString(dir.resolve("THIRD-PARTY-LICENSES.txt"), "Lists of 2 third-party dependencies.\n"
					+ "     {L} Alpha [g:a:1 - http://a]\n     {L} Unknown [g:x:1 - http://x]\nwrong line\n");
			// A valid first line lets the matching line give g:a:1 the name Alpha. The line for
			// the unknown artifact g:x:1 and the malformed line are ignored.
			assertEquals("g:a:1=Alpha l.txt|g:b:2=null", read(reader));

			Files.writeString(dir.resolve("THIRD-PARTY-LICENSES.txt"), "Lists of third-party dependencies\n     {L} Alpha [g:a:1 - http://a]\n");
			// A first line without the expected count makes the whole text file count for nothing,
			// so the names fall back to null even though the Alpha line is present.
			assertEquals("g:a:1=null l.txt|g:b:2=null", read(reader));

			Files.writeString(dir.resolve("licenses.xml"), "<licenseSummary><dependencies>");
			// Truncated XML gives an empty list instead of an exception.
			assertEquals("", read(reader));
		}
	}

	/** "artifact=name url..." of each dependency read, joined by '|'. */
	private static String read(Object reader) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Each step goes through reflection, because these objects belong to classes of the other
		// loader and cannot be cast to the test's own types.
		for (Object d : (List<?>) call(reader, "readDependencies")) {
			sb.append(sb.length() == 0 ? "" : "|").append(call(d, "getArtifactName")).append('=').append(call(d, "getName"));
			Object lic = call(d, "getLicenses");
			if (lic != null) {
				for (Object l : (List<?>) call(lic, "getLicense")) {
					sb.append(' ').append(call(l, "getUrl"));
				}
			}
		}
		return sb.toString();
	}

	private static Object call(Object o, String method) throws Exception {
		// getMethod finds only public methods, so each name called here must be a public
		// no-argument method.
		return o.getClass().getMethod(method).invoke(o);
	}
}
