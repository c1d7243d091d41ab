/*
 * Builds the list of third-party dependencies from two classpath resources: an XML license summary
 * unmarshalled with JAXB and a text listing parsed line by line with regular expressions. The XML
 * step creates a map of dependencies keyed by artifact name. The text step then looks up each
 * listed artifact in that map and fills in its display name and URL. Missing or malformed
 * resources are logged rather than thrown and leave the map empty or partly filled, so
 * readDependencies can return an empty list.
 */
package de.galvevel.ixvinix.licenses;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThirdPartyLibraries {

    private final static Logger LOGGER = Logger.getLogger(ThirdPartyLibraries.class.getName());

    private final static String LICENSES_XML_FILE = "licenses.xml";

    private final static String LICENSES_TEXT_FILE = "THIRD-PARTY-LICENSES.txt";

    /**
     * Must match the whole first line of the text file; group 1 holds the dependency count, e.g.
     * 42 for the line "Lists of 42 third-party dependencies.".
     */
    private final static String LIST_PATTERN = "Lists of (\\d*) third-party dependencies.";

    /**
     * Matches one dependency line: five spaces, a braced license part (group 1) and the display
     * name (group 2). Then come, in square brackets, the artifact name (group 3) and the URL
     * (group 4), separated by " - ". Group 3 is greedy, so if the bracket holds more than one " -
     * " the split happens at the last one.
     */
    private final static String DEPENDENCY_PATTERN = " {5}(\\{.*}) (.*) \\[(.*) - (.*)]";

    /**
     * Read the list of third-party dependencies from the build time generated files licenses.xml and
     * THIRD-PARTY-LICENSES.txt. The dependencies and their licenses are read from the xml file, the dependency names
     * and links are read from the text file.
     *
     * @return a list of third-party dependencies.
     */
    public List<Dependency> readDependencies() {
        Map<String, Dependency> dependencies = readDependenciesFromXmlFile();
        // Must run after the XML step, because it only updates Dependency objects already in the
        // map and never adds new ones.
        addDependencyDataFromTextFile(dependencies);

        // Values come out in ascending artifact-name order, which is the TreeMap's key order.
        return new ArrayList<>(dependencies.values());
    }

    /**
     * Read the information about the local license file from the xml file.
     *
     * @return the information about the third-party dependencies and their license from the generated license.xml/
     */
    private Map<String, Dependency> readDependenciesFromXmlFile() {
        LicenseSummary licenseSummary = readLicensesSummaryFromXmlFile();
        // A later dependency with the same artifact name replaces the earlier one.
        Map<String, Dependency> dependencyMap = new TreeMap<>();

        // A missing or unreadable XML file gives a null summary here and so an empty map.
        if (licenseSummary != null && licenseSummary.getDependencies() != null) {
            Dependencies dependencies = licenseSummary.getDependencies();
            List<Dependency> dependencyList = dependencies.getDependency();

            if (dependencyList != null) {
                for (Dependency dependency : dependencyList) {
                    if (dependency.getLicenses() != null && dependency.getLicenses().getLicense() != null) {
                        // reset the local license link from a full path to a simple file name.
                        for (License license : dependency.getLicenses().getLicense()) {
                            String url = license.getUrl();
                            // Example: a URL containing the placeholder and ending in
                            // "/licenses/apache.txt" becomes "apache.txt"; URLs without the
                            // placeholder stay unchanged.
                            if (url != null && url.contains("${project.build.outputDirectory}")) {
                                url = url.substring(url.lastIndexOf('/') + 1);
                                license.setUrl(url);
                            }
                        }
                    }
                    dependencyMap.put(dependency.getArtifactName(), dependency);
                }
            }
            return dependencyMap;
        }
        return dependencyMap;
    }

    /**
     * Read the license summary from the xml file.
     *
     * @return the {@link LicenseSummary} from the file {@link #LICENSES_XML_FILE}.
     */
    private LicenseSummary readLicensesSummaryFromXmlFile() {
        LicenseSummary licenseSummary = null;
        ClassLoader classLoader = ThirdPartyLibraries.class.getClassLoader();

        // Looked up at the classpath root; null means the resource is absent, which is logged and
        // makes the method return null.
        InputStream stream = classLoader.getResourceAsStream(LICENSES_XML_FILE);
        if (stream == null) {
            LOGGER.severe("Fatal error, cannot find the license file " + LICENSES_XML_FILE);
        } else {
            try {
                JAXBContext context = JAXBContext.newInstance(LicenseSummary.class);
                Unmarshaller unmarshaller = context.createUnmarshaller();

                // A JAXB parse error is logged and leaves the result null.
                licenseSummary = (LicenseSummary) unmarshaller.unmarshal(stream);
            } catch (JAXBException e) {
                LOGGER.log(Level.SEVERE, "Fatal error while parsing the license file " + LICENSES_XML_FILE, e);
            } finally {
                // The stream is closed after both success and failure; a close error is only
                // logged.
                try {
                    stream.close();
                } catch (IOException e) {
                    LOGGER.log(Level.SEVERE, "Fatal error while closing the license file " + LICENSES_XML_FILE, e);
                }
            }
        }
        return licenseSummary;
    }

    private void addDependencyDataFromTextFile(Map<String, Dependency> dependencies) {
        ClassLoader classLoader = ThirdPartyLibraries.class.getClassLoader();

        InputStream stream = classLoader.getResourceAsStream(LICENSES_TEXT_FILE);
        if (stream == null) {
            LOGGER.severe("Fatal error, cannot find the license file " + LICENSES_TEXT_FILE);
        } else {
            // The text is decoded as UTF-8.
            InputStreamReader inputStreamReader = new InputStreamReader(stream, StandardCharsets.UTF_8);

            // Closing the reader also closes the stream. The outer catch handles errors from
            // closing, the inner one handles errors from reading.
            try (BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
                try {
                    // there should be a first part with the heading "Lists of third-party dependencies." and the count
                    // of dependencies, followed by a list of the dependencies.
                    // First the first line hast to be read:
                    String line = bufferedReader.readLine();

                    // A missing or empty first line stops processing, leaving the name and URL
                    // unset for every dependency.
                    if (line == null || line.isEmpty()) {
                        LOGGER.severe("Missing first line while reading the license file " + LICENSES_TEXT_FILE);
                        return;
                    }
                    // This fixed sentence means the listing has no entries, so there is nothing to
                    // attach.
                    if ("The project has no dependencies.".equals(line)) {
                        LOGGER.severe("Missing content in license file " + LICENSES_TEXT_FILE);
                        return;
                    }
                    Pattern firstLinepattern = Pattern.compile(LIST_PATTERN);
                    Matcher firstLinematcher = firstLinepattern.matcher(line);

                    if (firstLinematcher.matches()) {
                        String countString = firstLinematcher.group(1);

                        LOGGER.info("Encountered " + countString + " licenses in " + LICENSES_TEXT_FILE);

                        int count = Integer.parseInt(countString);

                        // A count mismatch is only a warning; the lines are still matched one by
                        // one.
                        if (count != dependencies.size()) {
                            LOGGER.warning("Strange difference between dependency count, xml file contains " + dependencies.size() + ", text file contains " + count);
                        }
                        Pattern licenseLinePattern = Pattern.compile(DEPENDENCY_PATTERN);

                        // Reads until end of file; every line that does not match, blank lines
                        // included, is logged and skipped.
                        while ((line = bufferedReader.readLine()) != null) {
                            Matcher licenseLineMatcher = licenseLinePattern.matcher(line);
                            if (licenseLineMatcher.matches()) {
                                String artifactName = licenseLineMatcher.group(3);

                                // Artifacts absent from the XML map are logged, not added, so
                                // every returned entry comes from the XML file.
                                if (dependencies.containsKey(artifactName)) {
                                    String name = licenseLineMatcher.group(2);
                                    String url = licenseLineMatcher.group(4);
                                    Dependency dependency = dependencies.get(artifactName);
                                    dependency.setName(name);
                                    dependency.setUrl(url);
                                } else {
                                    LOGGER.severe("Unknown license artifact encountered in license file " + LICENSES_TEXT_FILE + ": " + artifactName);
                                }
                            } else {
                                LOGGER.severe("Unknown license line encountered in license file " + LICENSES_TEXT_FILE + ": " + line);
                            }
                        }
                    } else {
                        // A first line in any other format ends processing without reading further
                        // lines.
                        LOGGER.severe("Wrong first line format encountered in license file " + LICENSES_TEXT_FILE + ": " + line);
                        return;
                    }
                } catch (IOException e) {
                    LOGGER.log(Level.SEVERE, "Fatal error while reading the license file " + LICENSES_TEXT_FILE, e);
                }
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE, "Fatal error while closing the license file " + LICENSES_TEXT_FILE, e);
            }
        }
    }

}
