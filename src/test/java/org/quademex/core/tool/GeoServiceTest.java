/*
 * Tests the shared geo lookup service against small databases loaded from the test classpath under
 * /geoip. The first test sets only a country database and calls initialize. It then adds city and
 * AS-number databases and calls initialize again. The second test points the city database at a
 * copy in a temporary directory and swaps that file by atomic moves. It expects each swap to show
 * up without another initialize, which is why the file watcher interval is shortened. Both tests
 * use the same service instance, so settings from the first stay in force in the second.
 */
package org.quademex.core.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * GeoService is one instance for the JVM, so the test without a city database runs first.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GeoServiceTest {

    @TempDir
    Path dir;

    private final GeoService geo = GeoService.getInstance();

    @BeforeAll
    static void shortInterval() {
        FileWatcher.getInstance().setInterval(20);
    }

    private static String database(String name) throws Exception {
        // This works only while the resources are plain files. A resource packed in a jar has a
        // jar: URI, which Paths.get cannot resolve without an open file system.
        return Paths.get(GeoServiceTest.class.getResource("/geoip/" + name).toURI()).toString();
    }

    /**
     * Puts a copy of a test database in place through a move, as a database update would.
     */
    private void install(String name, Path target) throws Exception {
        // For example "city-lyon.dat.tmp", in the same temporary directory as the target, so the
        // move can be atomic.
        Path temporary = dir.resolve(name + ".tmp");
        Files.copy(Paths.get(database(name)), temporary, StandardCopyOption.REPLACE_EXISTING);
        // The database is replaced in one step, so a reload never reads a partly copied file.
        Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    @Test
    @Order(1)
    void answersFromEachDatabase() throws Exception {
        geo.setCountryDatabaseFile(database("country.dat"));
        geo.initialize();
        assertEquals("FR", geo.getCountryCode("192.0.2.7"));
        // With no city database loaded, the city lookup falls back to the country name alone.
        assertEquals("France", geo.getCity("192.0.2.7"));
        assertEquals(GeoService.UnknownGeo, geo.getIspInfo("192.0.2.7"));
        // An incomplete address such as "192.0.2", and a host name on the next line, both get
        // UnknownGeo rather than an exception.
        assertEquals(GeoService.UnknownGeo, geo.getCountryCode("192.0.2"));
        assertEquals(GeoService.UnknownGeo, geo.getCity("example.org"));

        geo.setCityDatabaseFile(database("city.dat"));
        geo.setAsnumDatabaseFile(database("asnum.dat"));
        geo.initialize();
        assertEquals("Paris, France", geo.getCity("192.0.2.7"));
        // This address has a country but no city in the test database, so only "Japan" comes back.
        assertEquals("Japan", geo.getCity("198.51.100.9"));
        assertEquals(GeoService.UnknownGeo, geo.getCity("203.0.113.5"));
        assertEquals("JP", geo.getCountryCode("198.51.100.9"));
        assertEquals("AS64496 Example Net", geo.getIspInfo("192.0.2.7"));
        // The ISP code is the leading AS number of the ISP text, so "AS64496 Example Net" gives
        // "AS64496".
        assertEquals("AS64496", geo.getIspCode("192.0.2.7"));
        assertEquals(GeoService.UnknownGeo, geo.getIspCode("198.51.100.9"));
        // The octet 256 makes the address invalid, and the result is UnknownGeo.
        assertEquals(GeoService.UnknownGeo, geo.getIspCode("256.1.1.1"));
    }

    @Test
    @Order(2)
    void reloadsAReplacedCityDatabase() throws Exception {
        Path city = dir.resolve("city.dat");
        // The database is copied into the temporary directory so that it can be replaced without
        // touching the test resources.
        install("city.dat", city);
        geo.setCityDatabaseFile(city.toString());
        geo.initialize();
        assertEquals("Paris, France", geo.getCity("192.0.2.7"));

        install("city-lyon.dat", city);
        awaitCity("Lyon, France");
        // Switching back proves that the reload happens on every replacement, not just the first.
        install("city.dat", city);
        awaitCity("Paris, France");
    }

    private void awaitCity(String expected) throws InterruptedException {
        // Polls up to 500 times with 20 ms sleeps, about ten seconds in all, and stops as soon as
        // the answer matches. The assertion after the loop then reports the last value on a
        // timeout.
        for (int i = 0; i < 500 && !expected.equals(geo.getCity("192.0.2.7")); i++) {
            Thread.sleep(20);
        }
        assertEquals(expected, geo.getCity("192.0.2.7"));
    }
}
