#!/usr/bin/env bash
# Builds the project and runs all tests. First makes sure that the local PostgreSQL and MariaDB
# servers the tests use are installed (Debian's packages), running, and hold the test user
# "ixvinix" (password "ixvinix") with its database "ixvinix".
set -euo pipefail
cd "$(dirname "$0")"

missing=()
command -v pg_ctlcluster >/dev/null || missing+=(postgresql)
command -v mariadbd >/dev/null || missing+=(mariadb-server)
if [ ${#missing[@]} -gt 0 ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${missing[@]}"
fi

pg_version=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_lsclusters -h | grep -q . || pg_createcluster "$pg_version" main
pg_ctlcluster "$pg_version" main start 2>/dev/null || true
for i in $(seq 30); do pg_isready -q -h localhost && break; sleep 1; done
su postgres -c "psql -q -tc \"SELECT 1 FROM pg_roles WHERE rolname='ixvinix'\" | grep -q 1 || psql -q -c \"CREATE ROLE ixvinix LOGIN PASSWORD 'ixvinix'\""
su postgres -c "psql -q -tc \"SELECT 1 FROM pg_database WHERE datname='ixvinix'\" | grep -q 1 || createdb -O ixvinix ixvinix"

if ! mariadb-admin ping >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    (mariadbd-safe >/dev/null 2>&1 &)
    for i in $(seq 30); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS ixvinix; CREATE USER IF NOT EXISTS 'ixvinix'@'localhost' IDENTIFIED BY 'ixvinix'; CREATE USER IF NOT EXISTS 'ixvinix'@'127.0.0.1' IDENTIFIED BY 'ixvinix'; GRANT ALL ON ixvinix.* TO 'ixvinix'@'localhost'; GRANT ALL ON ixvinix.* TO 'ixvinix'@'127.0.0.1';"

mvn -B package

# The jar's manifest names the product: Version prints title, version and vendor, never "null".
version=$(java -cp "target/ixvinix-client-1.0.0.jar:target/lib/*" de.galvevel.ixvinix.api.Version)
echo "Version: $version"
case "$version" in *null*) echo "Version printed no manifest entries" >&2; exit 1;; esac
