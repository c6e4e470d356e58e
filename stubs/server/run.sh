#!/usr/bin/env bash
# The stand-in backend (stubs/server, see src/main/java/backend/Server.java): not the real service.
#   bash stubs/server/run.sh        build if needed, start in the background on $STUB_PORT (8085),
#                                   log to $STUB_LOG (stubs/server/target/server.log), wait until it answers
#   bash stubs/server/run.sh stop   stop the one started on $STUB_PORT
# Other settings: STUB_MQTT_URL, STUB_MQTT_USER, STUB_MQTT_PASS, STUB_FILES, STUB_PLAN_DAYS, STUB_USER_LIMIT,
# STUB_NEARBY_KM, STUB_TEAM_SETTINGS (see Server.java).
set -euo pipefail
cd "$(dirname "$0")"
PORT="${STUB_PORT:-8085}"
export STUB_PORT="$PORT"
LOG="${STUB_LOG:-$PWD/target/server.log}"
PIDFILE="$PWD/target/server-$PORT.pid"
URL="http://127.0.0.1:$PORT/business/services/"

answers() { curl -s -o /dev/null -m 2 -X POST "$URL"; }
running() { [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; }

if [ "${1:-}" = stop ]; then
  if running; then kill "$(cat "$PIDFILE")"; echo "stand-in backend on port $PORT stopped"; fi
  rm -f "$PIDFILE"
  exit 0
fi

if running && answers; then echo "stand-in backend already running at http://127.0.0.1:$PORT/"; exit 0; fi
if answers; then echo "port $PORT is taken by another program" >&2; exit 1; fi

# build when a source or the pom is newer than the compiled classes
if [ ! -f target/classes/backend/Server.class ] || [ ! -f target/classpath.txt ] \
   || [ -n "$(find src pom.xml -newer target/classes/backend/Server.class -type f 2>/dev/null | head -1)" ]; then
  mvn -B -q -o compile || mvn -B -q compile
fi

mkdir -p "$(dirname "$LOG")"
nohup java -cp "target/classes:$(cat target/classpath.txt)" backend.Server >>"$LOG" 2>&1 &
echo $! >"$PIDFILE"
for _ in $(seq 1 60); do
  if answers; then echo "stand-in backend running at http://127.0.0.1:$PORT/ (log: $LOG)"; exit 0; fi
  if ! running; then break; fi
  sleep 0.5
done
echo "stand-in backend did not start; last lines of $LOG:" >&2
tail -n 20 "$LOG" >&2
exit 1
