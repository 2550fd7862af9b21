#!/usr/bin/env bash
# Stand-in chat server: starts Debian's Prosody (apt-get install prosody) on 127.0.0.1 with this
# folder's config and module. Makes DIR (config, data, log, pid), a self-signed certificate for the
# XMPP domain and a Java trust store holding it (kept from an earlier start), then waits for the port.
# Usage: start.sh [DIR] [PORT] [DOMAIN]   (defaults /tmp/xmpp-sx 5222 sx)
# Prints the settings runs and tests use; stop with: kill "$(cat DIR/prosody.pid)"
set -euo pipefail
HERE="$(cd "$(dirname "$0")" && pwd)"
DIR="${1:-/tmp/xmpp-sx}"; PORT="${2:-5222}"; DOMAIN="${3:-sx}"
mkdir -p "$DIR/data" "$DIR/certs"
DIR="$(cd "$DIR" && pwd)"

# a certificate the folder already has stays while it is valid for a day more: a JVM keeps the trust
# store it read first, so a restarted server must show the same one
if ! openssl x509 -checkend 86400 -noout -in "$DIR/certs/server.crt" >/dev/null 2>&1; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj "/CN=$DOMAIN" -addext "subjectAltName=DNS:$DOMAIN" \
        -keyout "$DIR/certs/server.key" -out "$DIR/certs/server.crt" 2>/dev/null
    rm -f "$DIR/truststore.p12"
    keytool -importcert -noprompt -alias "$DOMAIN" -file "$DIR/certs/server.crt" \
        -keystore "$DIR/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi

sed -e "s#@DIR@#$DIR#g" -e "s#@PORT@#$PORT#g" -e "s#@DOMAIN@#$DOMAIN#g" -e "s#@MODULES@#$HERE#g" \
    "$HERE/prosody.cfg.lua.in" > "$DIR/prosody.cfg.lua"

rm -f "$DIR/prosody.pid"
nohup prosody --config "$DIR/prosody.cfg.lua" >"$DIR/console.log" 2>&1 &
for _ in $(seq 1 100); do
    if [ -s "$DIR/prosody.pid" ] && (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; then
        echo "xmpp.host=127.0.0.1 xmpp.port=$PORT xmpp.domain=$DOMAIN"
        echo "javax.net.ssl.trustStore=$DIR/truststore.p12 javax.net.ssl.trustStorePassword=changeit"
        echo "config=$DIR/prosody.cfg.lua pid=$(cat "$DIR/prosody.pid")"
        exit 0
    fi
    sleep 0.1
done
echo "prosody did not start; see $DIR/console.log and $DIR/prosody.log" >&2
exit 1
