#!/usr/bin/env bash
# The README's test command: starts the MQTT broker (Debian's mosquitto on 127.0.0.1:1883) and the
# stand-in backend (stubs/server, port STUB_PORT, default 8085) when they are not running, then builds
# and runs the tests. Extra arguments go to Maven (e.g. -Dtest=StartTest).
set -euo pipefail
cd "$(dirname "$0")/.."
export PATH=$PATH:/usr/sbin
bash tools/services.sh start
mvn -B test "$@"
