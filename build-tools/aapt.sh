#!/bin/bash
# Unpacks the AARs copied by maven-dependency-plugin (classes into the class output dirs, since Maven
# puts no AAR on a class path) and runs Debian's aapt v1 once: R.java for the app and every AAR
# package that has res, and resources.ap_ for Robolectric. Args: basedir buildDir framework-res.apk
set -euo pipefail
base=$1 build=$2 fw=$3
unpack() {  # $1 AAR folder, $2 class output
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$build/aar/$(basename "$aar" .aar)
        stamp=$2/.unpacked-$(basename "$aar" .aar)
        if [ ! -e "$stamp" ] || [ "$aar" -nt "$stamp" ]; then
            rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
            done
            touch "$stamp"
        fi
    done
}
unpack "$build/aars/main" "$build/classes"
unpack "$build/aars/test" "$build/test-classes"
args=() pkgs=()
for aar in "$build"/aars/main/*.aar; do
    dir=$build/aar/$(basename "$aar" .aar)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        args+=(-S "$dir/res")
        pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
[ -d "$base/src/main/res" ] && args=(-S "$base/src/main/res" "${args[@]}")
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")
mkdir -p "$build/generated-sources/aapt"
rm -f "$build/resources.ap_"   # aapt adds to an existing archive but keeps stale assets out
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$fw" \
    "${args[@]}" -J "$build/generated-sources/aapt" -F "$build/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" 2>&1 | { grep -v 'nothing matches overlay file' || true; }
exit "${PIPESTATUS[0]}"
