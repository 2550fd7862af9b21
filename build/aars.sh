#!/usr/bin/env bash
# AAR handling for a plain Maven build (Maven resolves AARs but puts none on a class path).
#   aars.sh unpack <dir with *.aar> <dest>   unpack each AAR to <dest>/<groupId.artifactId>/
#   aars.sh aapt <basedir> <builddir> [extra.package:other.package]
#       generate R.java for the app, the extra packages and every unpacked AAR's package
#       (target/generated-sources/r), and the compiled resources target/resources.ap_ that
#       Robolectric loads (see test_config.properties). Resources of the app come first, then
#       the AARs' res folders as overlays.
# Needs Debian's aapt and android-framework-res (apt-get install aapt android-framework-res).
set -euo pipefail
shopt -s nullglob

unpack() {
    local from=$1 dest=$2
    mkdir -p "$dest"
    for f in "$from"/*.aar; do
        local d="$dest/$(basename "$f" .aar)"
        [ -d "$d" ] && [ "$d" -nt "$f" ] && continue
        rm -rf "$d" && mkdir -p "$d"
        if command -v unzip >/dev/null; then
            unzip -qo "$f" -d "$d"
        else
            (cd "$d" && jar xf "$f")
        fi
    done
}

run_aapt() {
    local base=$1 out=$2 extra=${3:-}
    local framework=/usr/share/android-framework-res/framework-res.apk
    command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
    [ -f "$framework" ] || { echo "$framework missing: apt-get install android-framework-res" >&2; exit 1; }

    local resdirs=(-S "$base/src/main/res")   # the first -S wins a clash
    # the resources that the stand-ins in stubs/ ship (the huahan framework's hh_* views)
    [ -d "$base/stubs/res" ] && resdirs+=(-S "$base/stubs/res")
    local packages=()
    [ -n "$extra" ] && packages+=("$extra")
    for aar in "$out"/aar/*/; do
        aar=${aar%/}
        # androidx.* AARs (e.g. androidx.core, which flexbox 3.0.0 needs) repeat support-compat's
        # resources with other attr formats, which aapt 1 can't merge: only their R is generated
        if [[ "$(basename "$aar")" != androidx.* ]] && [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
            resdirs+=(-S "$aar/res")
        fi
        local pkg
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && packages+=("$pkg")
    done
    local extra_packages
    extra_packages=$(IFS=:; echo "${packages[*]}")

    rm -rf "$out/generated-sources/r"
    mkdir -p "$out/generated-sources/r"
    aapt package -f -m --auto-add-overlay \
        -M "$base/src/main/AndroidManifest.xml" \
        -I "$framework" \
        "${resdirs[@]}" \
        -J "$out/generated-sources/r" \
        -F "$out/resources.ap_" \
        ${extra_packages:+--extra-packages "$extra_packages"}
}

cmd=$1; shift
case "$cmd" in
    unpack) unpack "$@" ;;
    aapt) run_aapt "$@" ;;
    *) echo "usage: aars.sh unpack|aapt ..." >&2; exit 2 ;;
esac
