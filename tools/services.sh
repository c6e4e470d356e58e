#!/usr/bin/env bash
# Starts (or stops) what the app talks to: Debian's mosquitto on the port of STUB_MQTT_URL
# (tcp://127.0.0.1:1883) and the stand-in backend in stubs/server on 127.0.0.1:${STUB_PORT:-8085}.
# "stop" ends only the broker that this script started (its process id is kept in stubs/server/target).
set -euo pipefail
cd "$(dirname "$0")/.."
export PATH=$PATH:/usr/sbin
MQTT_PORT="${STUB_MQTT_URL:-tcp://127.0.0.1:1883}"; MQTT_PORT="${MQTT_PORT##*:}"
BROKER_PID="stubs/server/target/mosquitto-$MQTT_PORT.pid"
case "${1:-start}" in
  start)
    if ! (exec 3<>/dev/tcp/127.0.0.1/"$MQTT_PORT") 2>/dev/null; then
      mkdir -p stubs/server/target
      nohup mosquitto -p "$MQTT_PORT" >stubs/server/target/mosquitto-"$MQTT_PORT".log 2>&1 &
      echo $! >"$BROKER_PID"
      for _ in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/"$MQTT_PORT") 2>/dev/null && break; sleep 0.1; done
    fi
    bash stubs/server/run.sh ;;
  stop)
    bash stubs/server/run.sh stop || true
    if [ -f "$BROKER_PID" ]; then kill "$(cat "$BROKER_PID")" 2>/dev/null || true; rm -f "$BROKER_PID"; fi ;;
esac
