#!/bin/sh
# Remakes the GeoIP test databases from the CSV files beside this script, with the generators
# of Debian's geoip-bin package. The first city block is a placeholder: the generator's first
# location reads back as "not found".
set -e
cd "$(dirname "$0")"
G=/usr/lib/geoip
$G/geoip-generator -o country.dat country.csv
$G/geoip-generator -t GEOIP_CITY_EDITION_REV1 -l city-locations.csv -o city.dat city-blocks.csv
$G/geoip-generator -t GEOIP_CITY_EDITION_REV1 -l city-locations-lyon.csv -o city-lyon.dat city-blocks.csv
$G/geoip-generator-asn -o asnum.dat asnum.csv
