/*
 * Answers city, country-code and ISP lookups for IP addresses from up to three MaxMind GeoIP
 * databases. It returns "-" when an address is invalid, a database is absent or a lookup fails.
 * After the file paths are set, initialize loads each configured database into memory and
 * registers a FileObserver for it with the shared FileWatcher. A change, creation or deletion of
 * the file reruns that database's load, which swaps in a new LookupService and a new observer.
 * City and country lookups fall back on each other, so either database alone can answer both.
 */
package org.quademex.core.tool;

import com.maxmind.geoip.Country;
import com.maxmind.geoip.Location;
import com.maxmind.geoip.LookupService;

import java.io.File;
import java.io.IOException;

import org.quademex.core.tool.filemonitor.FileListener;
import org.quademex.core.tool.filemonitor.FileObserver;
import org.quademex.core.util.IpAddressUtils;
import org.quademex.core.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeoService {
    private static final Logger logger = LoggerFactory.getLogger(GeoService.class);

    public static final String UnknownGeo = "-";

    private String countryDatabaseFile;
    private String cityDatabaseFile;
    private String asnumDatabaseFile;
    /**
     * Volatile because the FileWatcher thread replaces these while request threads read them. They
     * are only ever assigned new instances, never reset to null, so a null check followed by use
     * stays valid.
     */
    private volatile LookupService cityLookupService;
    private volatile LookupService countryLookupService;
    private volatile LookupService asnumLookupService;
    // One observer per database: a reload replaces the observer of the earlier load.
    private FileObserver cityObserver;
    private FileObserver countryObserver;
    private FileObserver asnumObserver;

    public void setCountryDatabaseFile(String countryDatabaseFile) {
        this.countryDatabaseFile = countryDatabaseFile;
    }

    public void setCityDatabaseFile(String cityDatabaseFile) {
        this.cityDatabaseFile = cityDatabaseFile;
    }

    public void setAsnumDatabaseFile(String asnumDatabaseFile) {
        this.asnumDatabaseFile = asnumDatabaseFile;
    }

    private GeoService() {
    }

    public static GeoService getInstance() {
        return instance;
    }

    /**
     * Prefers the city database and falls back on the country database when the city one is
     * missing or throws. A lookup that returns null still ends in the first branch as "-", without
     * trying the other database.
     */
    public String getCity(String ipAddress) {
        if (!IpAddressUtils.isIpAddress(ipAddress)) {
            return UnknownGeo;
        }

        if (cityLookupService != null) {
            try {
                Location location = cityLookupService.getLocation(ipAddress);
                return location2String(location);
            } catch (Exception e) {
                logger.error("ip2location by city failed", e);
            }
        }

        if (countryLookupService != null) {
            try {
                Country country = countryLookupService.getCountry(ipAddress);
                return country2String(country);
            } catch (Exception e) {
                logger.error("ip2location by country  failed", e);
            }
        }

        return UnknownGeo;
    }

    /**
     * Mirror of getCity: tries the country database first and the city database second, with the
     * same null and failure handling.
     */
    public String getCountryCode(String ipAddress) {
        if (!IpAddressUtils.isIpAddress(ipAddress)) {
            return UnknownGeo;
        }

        if (countryLookupService != null) {
            try {
                Country country = countryLookupService.getCountry(ipAddress);
                return countryCode(country);
            } catch (Exception e) {
                logger.error("ip2location by country failed", e);
            }
        }

        if (cityLookupService != null) {
            try {
                Location location = cityLookupService.getLocation(ipAddress);
                return countryCode(location);
            } catch (Exception e) {
                logger.error("ip2location by city  failed", e);
            }
        }

        return UnknownGeo;
    }

    public String getIspInfo(String ipAddress) {
        if (!IpAddressUtils.isIpAddress(ipAddress)) {
            return UnknownGeo;
        }

        // Unlike city and country, the ISP lookup has no fallback database.
        if (asnumLookupService == null) {
            logger.error("asnum database file not configured");
            return UnknownGeo;
        }

        try {
            String org = asnumLookupService.getOrg(ipAddress);

            // An empty organisation string maps to "-".
            if (StringUtils.isEmpty(org)) {
                return UnknownGeo;
            }

            return org;
        } catch (Exception e) {
            logger.error("ip2location by country failed", e);
            return UnknownGeo;
        }
    }

    /**
     * Returns the first space-separated token of the ISP text: "AS64500 Example Net" has its first
     * space at index 7, giving "AS64500". Text without a space is returned whole.
     */
    public String getIspCode(String ipAddress) {
        String info = getIspInfo(ipAddress);
        if (StringUtils.isEmpty(info) || UnknownGeo.equals(info))
            return UnknownGeo;
        String s = info.trim();
        int idx = s.indexOf(' ');
        if (idx > 0)
            return s.substring(0, idx);
        else
            return s;

    }

    /**
     * Must run after the file setters. The three databases load independently, so one missing or
     * unreadable file leaves the others working.
     */
    public void initialize() {
        initializeCityDatabase();
        initializeCountryDatabase();
        initializeAsnumDatabase();
    }

    private String location2String(Location location) {
        if (location == null) {
            return UnknownGeo;
        }

        String city = location.city;
        String country = location.countryName;
        // For city "Lyon" and country "France" this yields "Lyon, France"; an empty city, or a
        // city equal to the country name, gives just the country name.
        if (StringUtils.notEmpty(city) && !city.equals(country)) {
            return new StringBuilder(city).append(", ").append(country).toString();
        } else {
            return country;
        }
    }

    private String country2String(Country country) {
        return country != null ? country.getName() : UnknownGeo;
    }

    private String countryCode(Location location) {
        return location != null ? location.countryCode : UnknownGeo;
    }

    private String countryCode(Country country) {
        return country != null ? country.getCode() : UnknownGeo;
    }

    private void initializeCityDatabase() {
        if (StringUtils.isEmpty(cityDatabaseFile)) {
            logger.info("city database file not configured");
            return ;
        }

        try {
            File databaseFile = new File(cityDatabaseFile);
            // A missing file returns without logging or registering an observer, so a file created
            // later is not loaded until this runs again. When reached from a delete event, the
            // previous service and observer stay in place, so recreating the file still triggers a
            // reload.
            if (!databaseFile.exists()) {
                return ;
            }

            logger.info(new StringBuilder("city database file: ").append(cityDatabaseFile).toString());
            // GEOIP_MEMORY_CACHE reads the whole database into memory, so later edits to the file
            // reach lookups only through the watcher's reload.
            cityLookupService = new LookupService(databaseFile, LookupService.GEOIP_MEMORY_CACHE);
            initializeCityDatabaseWatcher(databaseFile);
        } catch (IOException e) {
            logger.error("read city geo database failed", e);
        }
    }

    /**
     * Removes the observer from the previous load before adding one for the new file; on the first
     * load the field is still null, which removeObserver ignores. This may happen while the
     * watcher is iterating its observers, which its copy-on-write list allows.
     */
    private void initializeCityDatabaseWatcher(File databaseFile) {
        FileWatcher.getInstance().removeObserver(cityObserver);
        FileWatcher.getInstance().addObserver(cityObserver =
                new FileObserver(databaseFile).addListener(new FileListener() {
                    @Override
                    public void onDelete(File file) {
                        initializeCityDatabase();
                    }

                    @Override
                    public void onCreate(File file) {
                        initializeCityDatabase();
                    }

                    @Override
                    public void onChange(File file) {
                        initializeCityDatabase();
                    }
                }));
    }


    /**
     * Same load-and-watch sequence as the city database, applied to the country file and its
     * fields.
     */
    private void initializeCountryDatabase() {
        if (StringUtils.isEmpty(countryDatabaseFile)) {
            logger.info("country database file not configured");
            return ;
        }

        try {
            File databaseFile = new File(countryDatabaseFile);
            if (!databaseFile.exists()) {
                return ;
            }

            logger.info(new StringBuilder("country database file: ").append(countryDatabaseFile).toString());
            countryLookupService = new LookupService(databaseFile, LookupService.GEOIP_MEMORY_CACHE);
            initializeCountryDatabaseWatcher(databaseFile);
        } catch (IOException e) {
            logger.error("read country geo database failed", e);
        }
    }

    private void initializeCountryDatabaseWatcher(File databaseFile) {
        FileWatcher.getInstance().removeObserver(countryObserver);
        FileWatcher.getInstance().addObserver(countryObserver =
                new FileObserver(databaseFile).addListener(new FileListener() {
                    @Override
                    public void onDelete(File file) {
                        initializeCountryDatabase();
                    }

                    @Override
                    public void onCreate(File file) {
                        initializeCountryDatabase();
                    }

                    @Override
                    public void onChange(File file) {
                        initializeCountryDatabase();
                    }
                }));
    }


    /**
     * Same load-and-watch sequence, for the ISP database that getIspInfo reads.
     */
    private void initializeAsnumDatabase() {
        if (StringUtils.isEmpty(asnumDatabaseFile)) {
            logger.info("asnum database file not configured");
            return ;
        }

        try {
            File databaseFile = new File(asnumDatabaseFile);
            if (!databaseFile.exists()) {
                return ;
            }

            logger.info(new StringBuilder("asnum database file: ").append(asnumDatabaseFile).toString());
            asnumLookupService = new LookupService(databaseFile, LookupService.GEOIP_MEMORY_CACHE);
            initializeAsnumDatabaseWatcher(databaseFile);
        } catch (IOException e) {
            logger.error("read asnum geo database failed", e);
        }
    }

    private void initializeAsnumDatabaseWatcher(File databaseFile) {
        FileWatcher.getInstance().removeObserver(asnumObserver);
        FileWatcher.getInstance().addObserver(asnumObserver =
                new FileObserver(databaseFile).addListener(new FileListener() {
                    @Override
                    public void onDelete(File file) {
                        initializeAsnumDatabase();
                    }

                    @Override
                    public void onCreate(File file) {
                        initializeAsnumDatabase();
                    }

                    @Override
                    public void onChange(File file) {
                        initializeAsnumDatabase();
                    }
                }));
    }

    /**
     * Eager singleton behind a private constructor. Its setters and initialize must be called
     * before lookups return anything but "-".
     */
    private static final GeoService instance = new GeoService();
}
