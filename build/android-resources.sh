#!/usr/bin/env bash
# Run by the pom in generate-sources, from the project folder, after the dependency plugin has
# copied the AARs to target/aars. Unpacks each AAR into a folder of its own, puts its classes on
# the class path (main AARs in target/classes, test AARs in target/test-aar-classes) and runs
# Debian's aapt to make R for this app and for every AAR with resources, and the resources apk
# that Robolectric reads (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
jar=$1
framework_res=$2
target=$PWD/target

unpack() {
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        dir=${aar%.aar}
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && "$jar" xf "$aar")
        if [ -f "$dir/classes.jar" ]; then
            (cd "$2" && "$jar" xf "$dir/classes.jar")
        fi
    done
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-aar-classes"

res_args=()
packages=()
for dir in "$target"/aars/main/*/; do
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -J "$target/generated-sources/r" \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" \
    -I "$framework_res" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/resources.ap_" \
    -A src/main/assets
