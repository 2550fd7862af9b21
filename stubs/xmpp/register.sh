#!/usr/bin/env bash
# Makes (or re-keys) a chat account on the stand-in server that start.sh started.
# Usage: register.sh DIR USER PASSWORD   (DIR as given to start.sh; the domain is the one it serves)
set -euo pipefail
CFG="$(cd "$1" && pwd)/prosody.cfg.lua"
DOMAIN="$(sed -n 's/^VirtualHost "\(.*\)"/\1/p' "$CFG")"
prosodyctl --config "$CFG" register "$2" "$DOMAIN" "$3"
