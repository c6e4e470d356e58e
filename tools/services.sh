#!/usr/bin/env bash
# Starts (or stops) what the app talks to: Debian's mosquitto on 127.0.0.1:1883 and the stand-in
# backend in stubs/server on 127.0.0.1:${STUB_PORT:-8085}.
set -euo pipefail
cd "$(dirname "$0")/.."
export PATH=$PATH:/usr/sbin
case "${1:-start}" in
  start)
    if ! (exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null; then
      mosquitto -p 1883 -d
      for _ in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null && break; sleep 0.1; done
    fi
    bash stubs/server/run.sh ;;
  stop)
    bash stubs/server/run.sh stop || true
    pkill -x mosquitto || true ;;
esac
