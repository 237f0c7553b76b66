#!/usr/bin/env bash
# Starts the stand-in server and the app under Robolectric (the host), from its launcher, pointed
# at the server; prints each screen the app reaches. usage: build-support/start.sh [port]
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${1:-8321}
[ -d stubs/server/node_modules ] || npm --prefix stubs/server install --no-audit --no-fund >/dev/null
node stubs/server/server.js "$PORT" & SERVER=$!
trap 'kill $SERVER' EXIT
sleep 1
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dgotracker.base_url="http://127.0.0.1:$PORT" -Dstyle.color=never 2>&1 |
  grep -v -e '^\[Robolectric\]' -e '^fcm:'
