#!/bin/bash
# Starts the servers that read-files needs on this machine, installing what a fresh machine lacks; a server
# that already runs is left alone. Their logs go to /tmp/read-files/, whichever checkout started them.
#  - ClickHouse: the stand-in in stubs/clickhouse (chdb behind ClickHouse's HTTP interface) on 127.0.0.1:8123,
#    with the sqlflow schema of src/main/resources/schema/sqlflow.sql.
#  - Redshift: a PostgreSQL cluster "redshift" on port 5439 with the database mio
#    (src/main/resources/schema/mio.sql) and the login roles that the code names.
#  - Mail: python3-aiosmtpd on 127.0.0.1:8025, printing each message it receives to
#    /tmp/read-files/smtp.log.
set -e
cd "$(dirname "$0")"
SCHEMA=../src/main/resources/schema
LOGS=/tmp/read-files
mkdir -p $LOGS

listening() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
wait_for() {
    for _ in $(seq 120); do listening "$1" && return 0; sleep 1; done
    echo "nothing listens on port $1; see $LOGS/" >&2
    return 1
}

missing=()
command -v curl >/dev/null || missing+=(curl)
command -v npm >/dev/null || missing+=(nodejs npm)
command -v pg_createcluster >/dev/null || missing+=(postgresql)
/usr/bin/python3 -c 'import aiosmtpd' 2>/dev/null || missing+=(python3-aiosmtpd)
if [ ${#missing[@]} -gt 0 ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${missing[@]}"
fi

if ! listening 8123; then
    [ -d clickhouse/node_modules/chdb ] || (cd clickhouse && npm install --no-audit --no-fund)
    nohup node clickhouse/server.js >>$LOGS/clickhouse.log 2>&1 &
    wait_for 8123
fi
curl -sfS --data-binary @"$SCHEMA/sqlflow.sql" http://127.0.0.1:8123/

if ! listening 5439; then
    version=$(ls /usr/lib/postgresql | sort -n | tail -1)
    pg_lsclusters -h | awk '$2 == "redshift"' | grep -q . || pg_createcluster "$version" redshift -p 5439 >/dev/null
    pg_ctlcluster "$version" redshift start
    wait_for 5439
fi
su postgres -c "psql -p 5439 -q -v ON_ERROR_STOP=1" <<'SQL'
DO $$ BEGIN
    IF NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'redshift_user') THEN
        CREATE ROLE redshift_user LOGIN PASSWORD 'REDSHIFT_PASSWORD';
    END IF;
    IF NOT EXISTS (SELECT FROM pg_roles WHERE rolname = '<db_user>') THEN
        CREATE ROLE "<db_user>" LOGIN PASSWORD '<db_password>';
    END IF;
END $$;
SELECT 'CREATE DATABASE mio OWNER redshift_user' WHERE NOT EXISTS (SELECT FROM pg_database WHERE datname = 'mio')
\gexec
SQL
PGPASSWORD=REDSHIFT_PASSWORD PGOPTIONS='-c client_min_messages=warning' psql -h 127.0.0.1 -p 5439 \
    -U redshift_user -d mio -q -v ON_ERROR_STOP=1 -f "$SCHEMA/mio.sql" \
    -c 'GRANT SELECT ON ALL TABLES IN SCHEMA public TO "<db_user>"'

if ! listening 8025; then
    nohup /usr/bin/python3 -u -m aiosmtpd -n -l 127.0.0.1:8025 >>$LOGS/smtp.log 2>&1 &
    wait_for 8025
fi
