#!/usr/bin/env bash
# The start: the chat server stand-in (Prosody, stubs/xmpp), then the app from its launcher,
# SplashActivity, under Robolectric, with the backend stand-in in the same process
# (src/test/java/.../start/AppLauncher). For each screen it prints the class, title and visible
# texts and saves a PNG in SCREENS (default target/screens).
# Usage: bash build/start.sh ["step;step;..."]   steps: tap:<id or text>  type:<id>=<text>  back  wait:<ms>
set -euo pipefail
cd "$(dirname "$0")/.."
XMPP_DIR=${XMPP_DIR:-/tmp/xmpp-sx}
SCREENS=${SCREENS:-$PWD/target/screens}
PORT=$(python3 -c 'import socket; s=socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')
bash stubs/xmpp/start.sh "$XMPP_DIR" "$PORT"
trap 'kill "$(cat "$XMPP_DIR/prosody.pid")" 2>/dev/null || true' EXIT
mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false \
    -Dsteps="${1:-}" -Dscreens.dir="$SCREENS" -Dxmpp.dir="$XMPP_DIR" -Dxmpp.host=127.0.0.1 -Dxmpp.port="$PORT" \
    -Djavax.net.ssl.trustStore="$XMPP_DIR/truststore.p12" -Djavax.net.ssl.trustStorePassword=changeit
